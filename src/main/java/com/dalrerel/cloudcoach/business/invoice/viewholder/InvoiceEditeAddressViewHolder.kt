/*
 * Caches the title text, address text and checkbox of one editable address row, with each lookup
 * done once in init.
 */
package com.dalrerel.cloudcoach.business.invoice.viewholder

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class InvoiceEditeAddressViewHolder(itemView: View?) : BaseViewHolder(itemView) {

    var titleName: TextView? = null

    var addressName: TextView? = null

    var checked: CheckBox? = null

    /**
     * A null itemView or a missing id leaves that field null, so readers must use safe calls.
     */
    init {
        titleName = itemView?.findViewById(R.id.titleName)
        addressName = itemView?.findViewById(R.id.addressName)
        checked = itemView?.findViewById(R.id.checked)
    }
}
