/*
 * Holds the one text view of a chart member row. It is looked up once, when the holder is created.
 */
package com.dalrerel.cloudcoach.client.viewholder

import android.view.View
import android.widget.TextView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class ClientChartMemberViewHolder(itemView: View?) : BaseViewHolder(itemView) {
    var txtUser: TextView? =null
    init {
        // Stays null if itemView is null or has no view with R.id.itemTV.
        txtUser = itemView?.findViewById(R.id.itemTV)
    }
}
