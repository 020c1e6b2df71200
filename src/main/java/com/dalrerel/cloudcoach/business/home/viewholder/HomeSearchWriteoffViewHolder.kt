/*
 * Caches the eight text views of one search result row, each found once at construction for an
 * adapter to fill; a field is null when the root view is null or has no view with that id.
 */
package com.dalrerel.cloudcoach.business.home.viewholder

import android.view.View
import android.widget.TextView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class HomeSearchWriteoffViewHolder(itemView: View?) : BaseViewHolder(itemView){
    var payNum:TextView? = itemView?.findViewById(R.id.payNum)
    var moneyType:TextView? = itemView?.findViewById(R.id.moneyType)
    var txtClientName:TextView? = itemView?.findViewById(R.id.txtClientName)
    var txtAmount:TextView? = itemView?.findViewById(R.id.txtAmount)
    var money:TextView? = itemView?.findViewById(R.id.money)
    var txtOwner:TextView? = itemView?.findViewById(R.id.txtOwner)
    var txtNum:TextView? = itemView?.findViewById(R.id.txtNum)
    var txtDate:TextView? = itemView?.findViewById(R.id.txtDate)
}
