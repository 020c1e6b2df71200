/*
 * Caches four text views of one row (title, person, client and time) by id in init, so an adapter
 * can bind them without repeated lookups; any of them is null if itemView is null or the id is
 * absent.
 */
package com.dalrerel.cloudcoach.business.contract.viewholder

import android.view.View
import android.widget.TextView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class ContractSelectClientViewHolder(itemView: View?) : BaseViewHolder(itemView) {
    var txtTitle: TextView? = null
    var txtPerson: TextView? = null
    var txtClient: TextView? = null
    var txtTime: TextView? = null

    init {
        txtTitle = itemView?.findViewById(R.id.txtTitle)
        txtPerson = itemView?.findViewById(R.id.txtPerson)
        txtClient = itemView?.findViewById(R.id.txtClient)
        txtTime = itemView?.findViewById(R.id.txtTime)
    }
}
