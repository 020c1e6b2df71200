/*
 * Caches the title and address text views of one selectable address row, looked up by id once;
 * both stay null when itemView is null.
 */
package com.dalrerel.cloudcoach.business.invoice.viewholder

import android.view.View
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class InvoiceSelectAddressViewHolder(itemView: View?) : BaseViewHolder(itemView){
    var titleName: TextView? = null

    var addressName: TextView? = null

    init {
        titleName = itemView?.findViewById(R.id.titleName)
        addressName = itemView?.findViewById(R.id.addressName)
    }
}
