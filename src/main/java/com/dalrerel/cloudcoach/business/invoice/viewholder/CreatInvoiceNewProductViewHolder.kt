/*
 * Holds the views of one product row in the new-invoice form: a check box, product, type and count
 * labels, several money labels and one editable amount field. Each property is looked up once,
 * from the itemView that the base constructor has already set, and stays null if the layout lacks
 * the id.
 */
package com.dalrerel.cloudcoach.business.invoice.viewholder

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class CreatInvoiceNewProductViewHolder : BaseViewHolder {
    constructor(itemView: View?) : super(itemView)

    var checked: CheckBox? = itemView?.findViewById(R.id.checked)
    var productName: TextView? = itemView?.findViewById(R.id.productName)
    var typeName: TextView? = itemView?.findViewById(R.id.typeName)
    var proNum: TextView? = itemView?.findViewById(R.id.proNum)
    var totalMoney: TextView? = itemView?.findViewById(R.id.totalMoney)
    var haveMoney: TextView? = itemView?.findViewById(R.id.haveMoney)
    var noHaveMoney: TextView? = itemView?.findViewById(R.id.noHaveMoney)
    var currentMoney: TextView? = itemView?.findViewById(R.id.currentMoney)
    /**
     * Only field typed as EditText; every other text field here is declared as a plain TextView.
     */
    var editeMoney: EditText? = itemView?.findViewById(R.id.editeMoney)
    var productMoney: TextView? = itemView?.findViewById(R.id.productMoney)
}
