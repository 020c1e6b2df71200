/*
 * Caches a row's head image, date and description views by id at construction; if itemView is
 * null, or the layout lacks an id, that field stays null.
 */
package com.dalrerel.cloudcoach.business.contract.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class ContractLogViewHolder(itemView: View?) : BaseViewHolder(itemView) {
    var imgHead: ImageView? = null
    var txtDate: TextView? = null
    var txtDesc: TextView? = null

    init {
        imgHead = itemView?.findViewById(R.id.imgHead)
        txtDate = itemView?.findViewById(R.id.txtDate)
        txtDesc = itemView?.findViewById(R.id.txtDesc)
    }
}
