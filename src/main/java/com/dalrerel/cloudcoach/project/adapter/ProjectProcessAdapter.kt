/*
 * Shows a project's logic-situation entries as rows, each pairing a title followed by a colon with
 * a short name.
 */
package com.dalrerel.cloudcoach.project.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.project.model.ProjectDetailBean

class ProjectProcessAdapter(context: Context) : BaseAdapter<ProjectDetailBean.LogicSituationEntity>(context) {
    override fun getLayoutId(): Int {
        return R.layout.ch_project_process_item
    }

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val viewHolder = holder as ViewHolder
        val item = dataList?.get(position)
        // The string template turns a null item or title into the text "null:", not an empty
        // string.
        viewHolder.textTitle?.text = "${item?.title}:"
        viewHolder.textCaption?.text = item?.shortname
    }

    /**
     * Looks up the title and caption views once per holder; a missing id leaves the field null,
     * and binding then skips it.
     */
    class ViewHolder(itemView: View?) : BaseViewHolder(itemView) {
        var textTitle: TextView? = itemView?.findViewById(R.id.textTitle)
        var textCaption: TextView? = itemView?.findViewById(R.id.textCaption)
    }
}
