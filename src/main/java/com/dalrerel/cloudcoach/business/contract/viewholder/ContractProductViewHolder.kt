/*
 * Keeps a row's name and price text views, found by id once when the holder is created; both are
 * null if itemView is null.
 */
package com.dalrerel.cloudcoach.business.contract.viewholder

import android.view.View
import android.widget.TextView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class ContractProductViewHolder(itemView: View?) : BaseViewHolder(itemView) {
    var txtName: TextView? = null
    var txtPrice: TextView? = null

    init {
        txtName = itemView?.findViewById(R.id.txtName)
        txtPrice = itemView?.findViewById(R.id.txtPrice)
    }
}
