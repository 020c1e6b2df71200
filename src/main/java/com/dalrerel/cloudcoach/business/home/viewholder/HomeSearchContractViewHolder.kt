/*
 * Caches the six text views of one contract search row, each found once at construction; a field
 * is null when the root view is null or has no view with that id.
 */
package com.dalrerel.cloudcoach.business.home.viewholder

import android.view.View
import android.widget.TextView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class HomeSearchContractViewHolder(itemView: View?) : BaseViewHolder(itemView){
    var txtTitle:TextView? = itemView?.findViewById(R.id.txtTitle)
    var money:TextView? = itemView?.findViewById(R.id.money)
    var txtMoney:TextView? = itemView?.findViewById(R.id.txtMoney)
    var txtClient:TextView? = itemView?.findViewById(R.id.txtClient)
    var txtStatus:TextView? = itemView?.findViewById(R.id.txtStatus)
    var txtCode:TextView? = itemView?.findViewById(R.id.txtCode)
}
