/*
 * Binds ProjectDetailBean.LogicSituationEntity items into rows of the
 * ch_project_process_edit_new_item layout. Each row shows the entry's title with a trailing colon,
 * and its name as a caption. The base adapter supplies dataList and calls getViewHolder to wrap
 * each inflated row.
 */
package com.dalrerel.cloudcoach.project.adapter

import android.content.Context
import android.view.View
import android.widget.TextView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.project.model.ProjectDetailBean

class ProjectProcessEditAdapter(context: Context) :
        BaseAdapter<ProjectDetailBean.LogicSituationEntity>(context) {

    override fun getLayoutId(): Int {
        return R.layout.ch_project_process_edit_new_item
    }

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        holder as ViewHolder
        val dataList = dataList
        val process  =dataList?.get(position)
        // A null entity or title still prints: title "Stage" gives "Stage:", and a null title
        // gives "null:".
        holder.textTitle?.text = "${process?.title}:"
        holder.textCaption?.text = process?.name
    }

    class ViewHolder(itemView: View?) : BaseViewHolder(itemView) {
        var textTitle: TextView? = itemView?.findViewById(R.id.textTitle)
        var textCaption: TextView? = itemView?.findViewById(R.id.textCaption)
    }

}
