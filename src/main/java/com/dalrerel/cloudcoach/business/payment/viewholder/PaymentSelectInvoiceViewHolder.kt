/*
 * Finds five text views in the item view once at construction and holds them in public nullable
 * fields.
 */
package com.dalrerel.cloudcoach.business.payment.viewholder

import android.view.View
import android.widget.TextView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class PaymentSelectInvoiceViewHolder (itemView: View?) : BaseViewHolder(itemView) {
    var txtTitle: TextView? = null
    var txtMoney: TextView? = null
    var txtCode: TextView? = null
    var startTime: TextView? = null
    var btText: TextView? = null

    init {
        txtTitle = itemView?.findViewById(R.id.txtTitle)
        txtMoney = itemView?.findViewById(R.id.txtMoney)
        txtCode = itemView?.findViewById(R.id.txtCode)
        // Each lookup is independent of the others, so the order of these assignments does not
        // matter.
        btText = itemView?.findViewById(R.id.btText)
        startTime = itemView?.findViewById(R.id.startTime)
    }
}
