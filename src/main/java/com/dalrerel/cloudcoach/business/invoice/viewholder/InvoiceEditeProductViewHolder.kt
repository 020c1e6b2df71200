/*
 * Caches the views of one editable product row: the product name, three amount texts, a checkbox
 * and a price input field. All six are looked up by id once in init. None is given text or
 * listeners here, so that work falls to the code using the holder.
 */
package com.dalrerel.cloudcoach.business.invoice.viewholder

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class InvoiceEditeProductViewHolder(itemView: View?) : BaseViewHolder(itemView) {

    var productName: TextView? = null

    var totalMoney: TextView? = null

    var noMoney: TextView? = null

    var lastMoney: TextView? = null

    var checked: CheckBox? = null

    var editPrice: EditText? = null

    init {
        productName = itemView?.findViewById(R.id.productName)
        totalMoney = itemView?.findViewById(R.id.totalMoney)
        noMoney = itemView?.findViewById(R.id.noMoney)
        lastMoney = itemView?.findViewById(R.id.lastMoney)
        checked = itemView?.findViewById(R.id.checked)
        editPrice = itemView?.findViewById(R.id.editPrice)
    }
}
