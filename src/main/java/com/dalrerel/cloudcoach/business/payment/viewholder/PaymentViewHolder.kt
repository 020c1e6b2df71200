/*
 * Resolves seven text views from the item view when the holder is constructed and exposes them as
 * public mutable nullable fields. Callers should expect any of them to be null.
 */
package com.dalrerel.cloudcoach.business.payment.viewholder

import android.view.View
import android.widget.TextView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class PaymentViewHolder(itemView: View?) : BaseViewHolder(itemView) {
    var txtClientName: TextView? = null
    var txtAmount: TextView? = null
    var txtOwner: TextView? = null
    var txtStatus: TextView? = null
    var txtNum: TextView? = null
    var txtDate: TextView? = null
    var txtProname: TextView? = null
    /**
     * Every lookup runs once here, and a null itemView leaves all seven fields null.
     */
    init {
        txtClientName = itemView?.findViewById(R.id.txtClientName)
        txtAmount = itemView?.findViewById(R.id.txtAmount)
        txtOwner = itemView?.findViewById(R.id.txtOwner)
        txtStatus = itemView?.findViewById(R.id.txtStatus)
        txtNum = itemView?.findViewById(R.id.txtNum)
        txtDate = itemView?.findViewById(R.id.txtDate)
        txtProname = itemView?.findViewById(R.id.txtProname)
    }
}
