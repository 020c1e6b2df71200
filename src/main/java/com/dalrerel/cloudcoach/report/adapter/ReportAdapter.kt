/*
 * Binds each ReportListModel to a ch_report_item_layout cell through ReportViewHolder, setting the
 * icon resource, the title and the subtitle; ReportListActivity uses two instances of it.
 */
package com.dalrerel.cloudcoach.report.adapter

import android.content.Context
import android.view.View

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.report.model.ReportListModel
import com.dalrerel.cloudcoach.report.viewHolder.ReportViewHolder

class ReportAdapter(context: Context) : BaseAdapter<ReportListModel>(context) {

    override fun getLayoutId(): Int = R.layout.ch_report_item_layout

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return ReportViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val h = holder as ReportViewHolder

        val model = dataList?.get(position)
        // The entry and its icon must both be present; a null entry or icon makes the non-null
        // assertion throw.
        h.imageIcon?.setImageResource(model?.icon!!)
        h.txtTitle?.text = model?.title
        h.txtContent?.text = model?.subTitle
    }
}
