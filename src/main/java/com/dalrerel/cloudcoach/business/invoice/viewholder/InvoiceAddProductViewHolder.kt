/*
 * Holds a product choice row used when adding products to an invoice: a name, two money labels and
 * a check box, each found once from itemView and null if absent.
 */
package com.dalrerel.cloudcoach.business.invoice.viewholder

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class InvoiceAddProductViewHolder : BaseViewHolder {
    constructor(itemView: View?) : super(itemView)

    var productName: TextView? = itemView?.findViewById(R.id.productName)
    var moreMoney: TextView? = itemView?.findViewById(R.id.moreMoney)
    var noMoney: TextView? = itemView?.findViewById(R.id.noMoney)
    var checked: CheckBox? = itemView?.findViewById(R.id.checked)
}
