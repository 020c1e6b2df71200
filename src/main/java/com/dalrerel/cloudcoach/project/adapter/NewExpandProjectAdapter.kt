/*
 * Lists project parent groups that expand and collapse when tapped. Each bind stamps the adapter's
 * sortField and sortType onto the item, sets a click listener and passes the item to
 * NewProjectListParentViewHolder. Expansion state lives in the item's isExpand flag, not in the
 * holder, so it stays with the data when holders are reused.
 */
package com.dalrerel.cloudcoach.project.adapter

import android.content.Context
import android.view.View
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.ImageView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.project.model.ProjectListParent
import com.dalrerel.cloudcoach.project.viewholder.NewProjectListParentViewHolder

class NewExpandProjectAdapter(context: Context) : BaseAdapter<ProjectListParent>(context) {


    /**
     * Copied onto every item on each bind, so a change shows on items bound afterwards.
     */
    var sortType = "desc"
    var sortField = "edit_date"

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return NewProjectListParentViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val viewHolder = holder as NewProjectListParentViewHolder
        val data = dataList?.get(position)

        data?.field = sortField
        data?.sortType = sortType

        viewHolder.itemView.setOnClickListener {
            // Called before the flag flips, so the arrow animates from the old state.
            expandClick(viewHolder.arrowsImageView, data)
            if (data?.isExpand == true) {
                data.isExpand = false
                viewHolder.hide()
            } else {
                data?.isExpand = true
                viewHolder.show(data)
            }
        }
        viewHolder.bindView(data)
    }

    fun expandClick(imageView: ImageView?, data: ProjectListParent?) {
        // An expanded item rotates the arrow from 0 to 180 degrees, a collapsed one from 180 to
        // 360, both about its centre.
        val animation: RotateAnimation = if (data?.isExpand == true) {
            RotateAnimation(
                0f, 180f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
            )
        } else {
            RotateAnimation(
                180f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
            )
        }
        //动画结束后保持最终状态
        animation.fillAfter = true
        //设置动画的执行时间
        animation.duration = 200
        imageView?.startAnimation(animation)

    }

    override fun getLayoutId(): Int {
        return R.layout.ch_new_expand_project_parent
    }
}
