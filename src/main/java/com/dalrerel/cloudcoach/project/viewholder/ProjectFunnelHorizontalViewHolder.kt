/*
 * Holds the title and caption TextViews of one horizontal funnel row, looked up once from the item
 * view, and fills them from a FunnelEntity.
 */
package com.dalrerel.cloudcoach.project.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.project.model.ProjectDetailBean

class ProjectFunnelHorizontalViewHolder(itemView: View?) : BaseViewHolder(itemView) {
    var textTitle: TextView? = itemView?.findViewById(R.id.textTitle)
    var textCaption: TextView? = itemView?.findViewById(R.id.textCaption)
    var rootView: ViewGroup? = itemView?.findViewById(io.rong.imkit.R.id.rootView)

    /**
     * position is not read. Both texts are replaced on every bind, so a recycled row keeps no
     * earlier value, and a null entity sets null text.
     */
    fun bindView(itemData: ProjectDetailBean.FunnelEntity?, position: Int) {

        textTitle?.text = itemData?.title

        textCaption?.text = itemData?.value
    }
}
