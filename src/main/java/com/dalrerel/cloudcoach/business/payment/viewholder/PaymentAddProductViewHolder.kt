/*
 * Resolves three text views and a check box from the item view once at construction and stores
 * them in public nullable fields for later binding.
 */
package com.dalrerel.cloudcoach.business.payment.viewholder

import android.view.View
import android.widget.CheckBox
import android.widget.TextView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class PaymentAddProductViewHolder(itemView: View?): BaseViewHolder(itemView) {

    var productName: TextView? = null
    var currentMoney: TextView? = null
    var noMoney: TextView? = null
    var checked: CheckBox? = null

    /**
     * A null itemView or a missing id leaves the matching field null rather than failing.
     */
    init {
        productName = itemView?.findViewById(R.id.productName)
        currentMoney = itemView?.findViewById(R.id.currentMoney)
        noMoney = itemView?.findViewById(R.id.noMoney)
        checked = itemView?.findViewById(R.id.checked)
    }

}
