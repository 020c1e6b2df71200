/*
 * Caches the product name, total number and money labels plus an edit icon for an invoice product
 * row, each found once from the base's itemView.
 */
package com.dalrerel.cloudcoach.business.invoice.viewholder

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class CreatInvoiceProductViewHolder : BaseViewHolder {
    constructor(itemView: View?) : super(itemView)

    /**
     * Unlike the other fields, checked is never looked up here and stays null until something
     * assigns it.
     */
    var checked : CheckBox?=null
    var productName: TextView? = itemView?.findViewById(R.id.productName)
    var totalNumber: TextView? = itemView?.findViewById(R.id.totalNumber)
    var noMoney: TextView? = itemView?.findViewById(R.id.noMoney)
    var lastMoney: TextView? = itemView?.findViewById(R.id.lastMoney)
    var editeImage: ImageView? = itemView?.findViewById(R.id.editeImage)
}
