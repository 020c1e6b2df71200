/*
 * Product row for building an invoice: a section title and add button, the same name, guigeName,
 * unit, num, rate, price and invoice-amount labels as the detail row, and edit and delete buttons.
 * All eleven views are TextViews found once from the base's itemView at construction; any id
 * missing from the layout leaves its field null.
 */
package com.dalrerel.cloudcoach.business.invoice.viewholder

import android.view.View
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class CreatMakeInvoiceProductViewHolder : BaseViewHolder {
    constructor(itemView: View?) : super(itemView)

    var sectionTitle: TextView? = itemView?.findViewById(R.id.sectionTitle)
    var addButton: TextView? = itemView?.findViewById(R.id.addButton)
    var productName: TextView? = itemView?.findViewById(R.id.productName)
    var guigeName: TextView? = itemView?.findViewById(R.id.guigeName)
    var unit: TextView? = itemView?.findViewById(R.id.unit)
    var num: TextView? = itemView?.findViewById(R.id.num)
    var rate: TextView? = itemView?.findViewById(R.id.rate)
    var price: TextView? = itemView?.findViewById(R.id.price)
    var invoiceMoney: TextView? = itemView?.findViewById(R.id.invoiceMoney)
    var editeButton: TextView? = itemView?.findViewById(R.id.editeButton)
    var deleteButton: TextView? = itemView?.findViewById(R.id.deleteButton)
}
