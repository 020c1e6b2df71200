/*
 * Caches five text views of one row (title, money, client, status and code) by id when the holder
 * is built, so an adapter can write each field without searching the view tree; lookups yield null
 * if itemView is null.
 */
package com.dalrerel.cloudcoach.business.contract.viewholder

import android.view.View
import android.widget.TextView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class ContractViewHolder(itemView: View?) : BaseViewHolder(itemView) {
    var txtTitle: TextView? = null
    var txtMoney: TextView? = null
    var txtClient: TextView? = null
    var txtStatus: TextView? = null
    var txtCode: TextView? = null

    init {
        txtTitle = itemView?.findViewById(R.id.txtTitle)
        txtMoney = itemView?.findViewById(R.id.txtMoney)
        txtClient = itemView?.findViewById(R.id.txtClient)
        txtStatus = itemView?.findViewById(R.id.txtStatus)
        txtCode = itemView?.findViewById(R.id.txtCode)
    }
}
