/*
 * Read-only product row for invoice details: a section title plus name, guigeName, unit, num,
 * rate, price and invoice-amount labels, all TextViews found once from itemView. It matches
 * CreatMakeInvoiceProductViewHolder without the add, edit and delete buttons.
 */
package com.dalrerel.cloudcoach.business.invoice.viewholder

import android.view.View
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class CreatMakeInvoiceDetailProductViewHolder : BaseViewHolder {
    constructor(itemView: View?) : super(itemView)

    var sectionTitle: TextView? = itemView?.findViewById(R.id.sectionTitle)
    var productName: TextView? = itemView?.findViewById(R.id.productName)
    var guigeName: TextView? = itemView?.findViewById(R.id.guigeName)
    var unit: TextView? = itemView?.findViewById(R.id.unit)
    var num: TextView? = itemView?.findViewById(R.id.num)
    var rate: TextView? = itemView?.findViewById(R.id.rate)
    var price: TextView? = itemView?.findViewById(R.id.price)
    var invoiceMoney: TextView? = itemView?.findViewById(R.id.invoiceMoney)
}
