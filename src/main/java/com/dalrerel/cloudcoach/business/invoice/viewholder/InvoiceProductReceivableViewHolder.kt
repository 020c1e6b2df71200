/*
 * Caches the productName and txtKpTotal text views of one product row, found by id when the holder
 * is built; both stay null if itemView is null.
 */
package com.dalrerel.cloudcoach.business.invoice.viewholder

import android.view.View
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class InvoiceProductReceivableViewHolder(itemView: View?) : BaseViewHolder(itemView) {
    var productName : TextView? = null;
    var txtKpTotal : TextView? = null

    init {
        productName = itemView?.findViewById(R.id.productName)
        txtKpTotal = itemView?.findViewById(R.id.txtKpTotal)
    }
}
