/*
 * Caches the name, txtKpTotal and total text views of one product row, each looked up by id once
 * in init; a null itemView leaves all three null.
 */
package com.dalrerel.cloudcoach.business.invoice.viewholder

import android.view.View
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class InvoiceProductViewHolder(itemView: View?) : BaseViewHolder(itemView) {
    var txtName : TextView? = null
    var txtKpTotal : TextView? = null
    var txtTotal : TextView? = null

    init {
        txtName = itemView?.findViewById(R.id.txtName)
        txtKpTotal = itemView?.findViewById(R.id.txtKpTotal)
        txtTotal = itemView?.findViewById(R.id.txtTotal)
    }
}
