/*
 * Caches four child views of one item view, found by id in the initializer: three text views and a
 * check box.
 */
package com.dalrerel.cloudcoach.business.payment.viewholder

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class PaymentEditeProductViewHolder(itemView: View?) : BaseViewHolder(itemView) {

    var productName: TextView? = null
    var noMoney: TextView? = null
    var lastMoney: TextView? = null
    var checked: CheckBox? = null

    /**
     * Holds the one editable input of this holder; it stays null like the others when the layout
     * lacks that id.
     */
    var editPrice: EditText? = null

    init {
        productName = itemView?.findViewById(R.id.productName)
        noMoney = itemView?.findViewById(R.id.noMoney)
        lastMoney = itemView?.findViewById(R.id.lastMoney)
        checked = itemView?.findViewById(R.id.checked)
        editPrice = itemView?.findViewById(R.id.editPrice)
    }

}
