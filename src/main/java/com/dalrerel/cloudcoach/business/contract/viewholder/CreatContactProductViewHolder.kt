/*
 * Keeps the name, total count, total money and edit-image views of one product row, looked up once
 * from the row view; each is null when itemView is null or the layout lacks that id.
 */
package com.dalrerel.cloudcoach.business.contract.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class CreatContactProductViewHolder(itemView: View?) : BaseViewHolder(itemView) {
    var productName = itemView?.findViewById<TextView>(R.id.productName)
    var totalNumber = itemView?.findViewById<TextView>(R.id.totalNumber)
    var totalMoney = itemView?.findViewById<TextView>(R.id.totalMoney)
    var editeImage = itemView?.findViewById<ImageView>(R.id.editeImage)

}
