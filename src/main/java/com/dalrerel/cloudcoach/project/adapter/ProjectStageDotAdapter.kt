/*
 * Draws the numbered dot for each project stage in a list, using the stage's progress to pick its
 * look. The base adapter supplies data and context and builds rows, and onBindViewHolder labels
 * and sizes the one TextView in each DotViewHolder.
 */
package com.dalrerel.cloudcoach.project.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.project.model.ProjectDetailStageEntity

class ProjectStageDotAdapter : BaseAdapter<ProjectDetailStageEntity.StageLeftDotListEntity> {
    var statusBarHeight: Int = 0;
    constructor(context: Context) : super(context) {}

    override fun getLayoutId(): Int {
        return R.layout.ch_project_stage_dot_layout
    }

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return DotViewHolder(itemView)
    }

    class DotViewHolder(itemView: View?) : BaseViewHolder(itemView) {
        var leftDotView: TextView? = itemView?.findViewById(R.id.leftDotView)

    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val dotViewHolder = holder as DotViewHolder
        val entity = dataList?.get(position)
        // Dots are numbered from one, so the stage at position 0 shows 1.
        dotViewHolder.leftDotView?.setText("${position + 1}")
        // Finished stages get a larger green dot
        if (entity?.process == 100) {
            dotViewHolder.leftDotView?.setBackgroundResource(R.drawable.gray_circle_green)
            // Size is written into the existing layout params; both branches set it so a recycled
            // dot never keeps the other state's size.
            val params = dotViewHolder.leftDotView?.getLayoutParams()
            if (params != null) {
                params.width = context!!.resources.getDimension(R.dimen.x20).toInt()
                params.height = context!!.resources.getDimension(R.dimen.x20).toInt()
            }
        } else {
            // Any process other than exactly 100, including a null entity, gets the smaller gray
            // dot.
            dotViewHolder.leftDotView?.setBackgroundResource(R.drawable.gray_circle)
            val params = dotViewHolder.leftDotView?.getLayoutParams()
            if (params != null) {
                params.width = context!!.resources.getDimension(R.dimen.x15).toInt()
                params.height = context!!.resources.getDimension(R.dimen.x15).toInt()
            }
        }
    }

}
