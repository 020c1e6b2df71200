/*
 * Binds a stage group header row whose child projects sit in an embedded SubProjectListView.
 * bindView fills the stage name and totals and collapses the sub-list when the group is not
 * expanded; show makes the sub-list visible and starts its loading. bindView never makes the
 * sub-list visible, so an expanded group relies on a call to show.
 */
package com.dalrerel.cloudcoach.project.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.project.model.ProjectListParent
import com.dalrerel.cloudcoach.project.widget.SubProjectListView

class NewProjectListParentViewHolder(itemView: View?) : BaseViewHolder(itemView) {
    var arrowsImageView = itemView?.findViewById<ImageView>(R.id.arrowsImageView)
    var stageText = itemView?.findViewById<TextView>(R.id.stageText)
    var totalText = itemView?.findViewById<TextView>(R.id.totalText)
    var rootView = itemView?.findViewById<ViewGroup>(io.rong.imkit.R.id.rootView)
    var subProjectListView = itemView?.findViewById<SubProjectListView>(R.id.subProjectListView)

    fun bindView(itemData: ProjectListParent?) {
        stageText?.text = itemData?.name
        // For example, amount 12.5 and total 3 give "12.5万/3个".
        totalText?.text = itemData?.amount.toString() + "万/" + itemData?.total + "个"

        itemData?.run {
            if (!itemData.isExpand) {
                hide()
            }
        }
    }

    fun hide() {
        subProjectListView?.visibility = View.GONE
    }

    fun show(itemData: ProjectListParent?) {
        subProjectListView?.visibility = View.VISIBLE
        subProjectListView?.run {
            // The sort settings are assigned before loadData so the load uses them. When the item
            // or a field is null, the defaults are "edit_date" and "desc".
            sortField = itemData?.field ?: "edit_date"
            sortType = itemData?.sortType ?: "desc"
            loadData(itemData?.ids)
        }
    }

}
