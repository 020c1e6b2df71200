/*
 * Caches the title and type text views of one selectable information row, found by id once; a null
 * itemView leaves both null.
 */
package com.dalrerel.cloudcoach.business.invoice.viewholder

import android.view.View
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class InvoiceSelectInformationViewHolder(itemView: View?) : BaseViewHolder(itemView) {
    var titleName: TextView? = null

    var typeName: TextView? = null

    init {
        titleName = itemView?.findViewById(R.id.titleName)
        typeName = itemView?.findViewById(R.id.typeName)
    }

}
