/*
 * Keeps three text views found by id in the item view at construction, each null when itemView is
 * null or the id is missing.
 */
package com.dalrerel.cloudcoach.business.payment.viewholder

import android.view.View
import android.widget.TextView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class PaymentSelectProductViewHolder (itemView: View?) : BaseViewHolder(itemView) {

    var productName: TextView? = null
    var noMoney: TextView? = null
    var lastMoney: TextView? = null

    init {
        productName = itemView?.findViewById(R.id.productName)
        noMoney = itemView?.findViewById(R.id.noMoney)
        lastMoney = itemView?.findViewById(R.id.lastMoney)
    }
}
