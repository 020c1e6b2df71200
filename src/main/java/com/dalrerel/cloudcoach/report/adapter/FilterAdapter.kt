/*
 * Binds each ReportFilterModel to a ch_report_filter_select_layout row through
 * ReportFilterViewHolder, putting the caption in the title and the hint and content in the content
 * field.
 */
package com.dalrerel.cloudcoach.report.adapter

import android.content.Context
import android.view.View

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.report.model.ReportFilterModel
import com.dalrerel.cloudcoach.report.viewHolder.ReportFilterViewHolder

class FilterAdapter(context: Context) : BaseAdapter<ReportFilterModel>(context) {

    override fun getLayoutId(): Int = R.layout.ch_report_filter_select_layout

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return ReportFilterViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        // This cast holds because getViewHolder always creates a ReportFilterViewHolder.
        val h = holder as ReportFilterViewHolder

        val model = dataList?.get(position)
        h.txtTitle?.text = model?.caption
        // TextView shows the hint only while the content text is empty, so a null or empty content
        // leaves the hint visible.
        h.txtContent?.hint = model?.hint
        h.txtContent?.text = model?.content
    }

}
