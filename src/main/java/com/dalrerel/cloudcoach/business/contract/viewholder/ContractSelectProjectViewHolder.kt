/*
 * Caches seven text views of one row by id at construction, so binding fills them directly; each
 * is null when itemView is null or the layout lacks that id.
 */
package com.dalrerel.cloudcoach.business.contract.viewholder

import android.view.View
import android.widget.TextView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class ContractSelectProjectViewHolder(itemView: View?) : BaseViewHolder(itemView) {
    var txtTitle: TextView? = null
    var txtMoney: TextView? = null
    var txtClient: TextView? = null
    var txtCode: TextView? = null
    var txtTime: TextView? = null

    /**
     * Declared apart from the five above but looked up the same way in init, after them.
     */
    var txtphase: TextView? = null
    var txtbelong: TextView? = null

    init {
        txtTitle = itemView?.findViewById(R.id.txtTitle)
        txtMoney = itemView?.findViewById(R.id.txtMoney)
        txtClient = itemView?.findViewById(R.id.txtClient)
        txtCode = itemView?.findViewById(R.id.txtCode)
        txtTime = itemView?.findViewById(R.id.txtTime)
        txtphase = itemView?.findViewById(R.id.txtphase)
        txtbelong = itemView?.findViewById(R.id.txtbelong)
    }
}
