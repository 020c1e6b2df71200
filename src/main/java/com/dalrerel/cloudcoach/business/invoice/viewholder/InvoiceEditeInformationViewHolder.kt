/*
 * Caches the title text, type text and checkbox of one editable information row, each found by id
 * once when the holder is built.
 */
package com.dalrerel.cloudcoach.business.invoice.viewholder

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class InvoiceEditeInformationViewHolder(itemView: View?) : BaseViewHolder(itemView) {

    var titleName: TextView? = null

    var typeName: TextView? = null

    var checked: CheckBox? = null

    /**
     * Fields stay null when itemView is null or lacks the id.
     */
    init {
        titleName = itemView?.findViewById(R.id.titleName)
        typeName = itemView?.findViewById(R.id.typeName)
        checked = itemView?.findViewById(R.id.checked)
    }

}
