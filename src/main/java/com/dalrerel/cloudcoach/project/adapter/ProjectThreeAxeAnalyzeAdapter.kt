/*
 * Draws contact avatars for the analysis screen. Each row shows the contact's name and a round
 * badge holding the name's first character, tinted with the item's circle_color. When that colour
 * cannot be parsed, binding keeps a fixed default, so the row still renders.
 */
package com.dalrerel.cloudcoach.project.adapter

import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.project.model.ProjectAnalysisContacts

/**
 * @description :三轴分析客户的头像
 */
class ProjectThreeAxeAnalyzeAdapter(context: Context) :
    BaseAdapter<ProjectAnalysisContacts>(context) {
    override fun getLayoutId(): Int {
        return R.layout.ch_project_three_axe_analyze_item
    }

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        var viewHolder = holder as ViewHolder
        var item = getDataList()?.get(position)
        // A null or empty name passes through unchanged, which keeps substring(0, 1) from
        // throwing. A three-letter name shows only its first letter.
        if (item?.name.isNullOrEmpty()) {
            viewHolder.head?.text = item?.name
        } else {
            viewHolder.head?.text = item?.name?.substring(0, 1)
        }
        viewHolder.name?.text = item?.name

        var color = Color.parseColor("#119f5e")
        // Any exception from parsing, including one from a missing value, leaves the default
        // colour in place and only logs the message.
        try {
            color = Color.parseColor(item?.circle_color)
        } catch (e: Exception) {
            e.message?.let {
                Log.d("***********", it)
            }
        }
        // Tints the badge image with the chosen colour.
        viewHolder.headBack?.setColorFilter(color)
    }

    class ViewHolder(itemView: View?) : BaseViewHolder(itemView) {

        var head: TextView? = null
        var name: TextView? = null
        var headBack: ImageView? = null

        init {
            head = itemView?.findViewById(R.id.head)
            name = itemView?.findViewById(io.rong.callkit.R.id.name)
            headBack = itemView?.findViewById(R.id.headBack)
        }
    }
}
