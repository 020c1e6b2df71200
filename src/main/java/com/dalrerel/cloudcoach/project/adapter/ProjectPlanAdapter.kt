/*
 * Fills each plan row with the entry's date, time, person, action target and style name, plus one
 * of two fixed status labels chosen by is_achieve.
 */
package com.dalrerel.cloudcoach.project.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.project.model.ProjectPlanItemBean

class ProjectPlanAdapter(context: Context) : BaseAdapter<ProjectPlanItemBean>(context) {
    override fun getLayoutId(): Int {
        return R.layout.ch_project_plan_list_item
    }

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return CoachViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val viewHolder = holder as CoachViewHolder
        val item = dataList?.get(position)
        viewHolder.textDate?.text = item?.date_d
        viewHolder.textTime?.text = item?.date_n
        viewHolder.textName?.text = item?.people_name
        viewHolder.textContent?.text = item?.action_target
        viewHolder.textType?.text = item?.action_style_name
        // is_achieve is compared as a string: "1" picks the first label, while "0", any other
        // value or a null item picks the second.
        val isAchieved = item?.is_achieve == "1"
        val status = if (isAchieved) {
            "\u5df2\u5b8c\u6210"
        } else {
            "\u672a\u5b8c\u6210"
        }
        viewHolder.textStatus?.text = status
    }


    /**
     * Caches the six text views looked up from the row layout; any id missing from the layout
     * leaves its field null, and the binding above skips it.
     */
    class CoachViewHolder(itemView: View?) : BaseViewHolder(itemView) {
        var textDate: TextView? = itemView?.findViewById(R.id.textDate)
        var textTime: TextView? = itemView?.findViewById(R.id.textTime)
        var textName: TextView? = itemView?.findViewById(R.id.textName)
        var textType: TextView? = itemView?.findViewById(R.id.textType)
        var textContent: TextView? = itemView?.findViewById(R.id.textContent)
        var textStatus: TextView? = itemView?.findViewById(R.id.textStatus)

    }
}
