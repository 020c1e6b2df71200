/*
 * Caches the nine text views of one payment search row, each found once when the holder is built,
 * so an adapter can fill them without repeated lookups. A field is null when the root view is null
 * or lacks that id.
 */
package com.dalrerel.cloudcoach.business.home.viewholder

import android.view.View
import android.widget.TextView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class HomeSearchPaymentViewHolder(itemView: View?) : BaseViewHolder(itemView){
    var moneyType:TextView? = itemView?.findViewById(R.id.moneyType)
    var txtClientName:TextView? = itemView?.findViewById(R.id.txtClientName)
    var txtAmount:TextView? = itemView?.findViewById(R.id.txtAmount)
    var money:TextView? = itemView?.findViewById(R.id.money)
    var txtOwner:TextView? = itemView?.findViewById(R.id.txtOwner)
    var txtStatus:TextView? = itemView?.findViewById(R.id.txtStatus)
    var txtNum:TextView? = itemView?.findViewById(R.id.txtNum)
    var txtDate:TextView? = itemView?.findViewById(R.id.txtDate)
    var txtProname:TextView? = itemView?.findViewById(R.id.txtProname)
}
