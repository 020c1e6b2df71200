/*
 * Binds a group header row of the client list, showing the group's realname and its count followed
 * by the 个 suffix.
 */
package com.dalrerel.cloudcoach.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.model.ClientList
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class ClientListParentViewHolder(itemView: View?) : BaseViewHolder(itemView) {

    var stageText: TextView? = itemView?.findViewById(R.id.stageText)
    var arrowsImageView: ImageView? = itemView?.findViewById(R.id.arrowsImageView)
    var totalText: TextView? = itemView?.findViewById(R.id.totalText)
    /**
     * rootView is looked up with an id from io.rong.imkit's resources; neither it nor
     * arrowsImageView is set by bindView.
     */
    var rootView: ViewGroup? = itemView?.findViewById(io.rong.imkit.R.id.rootView)
    fun bindView(
        itemData: ClientList,
        position: Int) {
        stageText?.text = itemData.realname
        totalText?.text = "${itemData.count}个"

    }
}
