/*
 * Looks up two text views by id once at construction and keeps them as public nullable fields,
 * both null if itemView is null.
 */
package com.dalrerel.cloudcoach.business.payment.viewholder

import android.view.View
import android.widget.TextView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class PaymentProductViewHolder(itemView: View?) : BaseViewHolder(itemView) {
    var txtName: TextView? = null
    var txtTotal: TextView? = null

    init {
        txtName = itemView?.findViewById(R.id.txtName)
        txtTotal = itemView?.findViewById(R.id.txtTotal)
    }

}
