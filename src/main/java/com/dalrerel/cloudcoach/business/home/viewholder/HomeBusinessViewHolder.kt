/*
 * Caches the five text views and three image views of one home business row, each found once when
 * the holder is built, so binding code can set them directly. A field is null when the root view
 * is null or has no view with that id.
 */
package com.dalrerel.cloudcoach.business.home.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class HomeBusinessViewHolder(itemView: View?) : BaseViewHolder(itemView){
    var txtTitle:TextView? = itemView?.findViewById(R.id.txtTitle)
    var txtMoney:TextView? = itemView?.findViewById(R.id.txtMoney)
    var txtReceivable:TextView? = itemView?.findViewById(R.id.txtReceivable)
    var timeText:TextView? = itemView?.findViewById(R.id.timeText)
    var txtCode:TextView? = itemView?.findViewById(R.id.txtCode)
    /**
     * Looked up under the id headImage, not headerImage.
     */
    var headerImage:ImageView? = itemView?.findViewById(R.id.headImage)
    var actionImage:ImageView? = itemView?.findViewById(R.id.actionImage)
    var rightImage:ImageView? = itemView?.findViewById(R.id.rightImage)
}
