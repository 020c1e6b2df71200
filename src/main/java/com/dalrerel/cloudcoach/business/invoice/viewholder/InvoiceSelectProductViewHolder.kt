/*
 * Caches the product name and three money text views of one selectable product row. Unlike the
 * editable product row, it has no checkbox or price input. All lookups run once in init.
 */
package com.dalrerel.cloudcoach.business.invoice.viewholder

import android.view.View
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class InvoiceSelectProductViewHolder(itemView: View?) : BaseViewHolder(itemView) {

    var productName: TextView? = null

    var moreMoney: TextView? = null

    var noMoney: TextView? = null

    var lastMoney: TextView? = null

    init {
        productName = itemView?.findViewById(R.id.productName)
        moreMoney = itemView?.findViewById(R.id.moreMoney)
        noMoney = itemView?.findViewById(R.id.noMoney)
        lastMoney = itemView?.findViewById(R.id.lastMoney)
    }
}
