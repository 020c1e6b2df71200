/*
 * Holds the name text view of a client list row, looked up once by R.id.textName. It stays null if
 * itemView is null or has no view with that id.
 */
package com.dalrerel.cloudcoach.client.viewholder

import android.view.View
import android.widget.TextView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

/**
 * Description : 客户item ViewHolder
 */
class ClientViewHolder(itemView: View?) : BaseViewHolder(itemView) {
    var textName: TextView? = null
    init {
        textName = itemView?.findViewById(R.id.textName)
    }
}
