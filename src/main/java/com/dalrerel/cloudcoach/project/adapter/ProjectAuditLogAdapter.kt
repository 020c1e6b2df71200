/*
 * Shows an audit log as a vertical timeline, one row per log entry, filling in the entry's status
 * name, time and checker name. The entry's status decides whether a content line appears. Status
 * "2" shows the content under an approval-comment label, status "3" shows it under a
 * rejection-reason label, and any other status hides it. The connector line is drawn under every
 * row except the last, so the timeline stops at the final entry.
 */
package com.dalrerel.cloudcoach.project.adapter

import android.content.Context
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.project.viewholder.AuditLogViewHolder
import com.dalrerel.cloudcoach.visit.model.ProjectAuditDetailEntity

/**
 * Desc 项目审核
 */
class ProjectAuditLogAdapter(context: Context) :
    BaseAdapter<ProjectAuditDetailEntity.ProjectAuditFlowDTO.LogDTO>(context) {

    override fun getViewHolder(itemView: View): BaseViewHolder? {
        return AuditLogViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val holder = holder as AuditLogViewHolder
        // A null data list gives a null bean, and the safe calls below then leave each text field
        // empty.
        val bean = getDataList()?.get(position)

        holder.apply {
            txtContent?.text = bean?.statusname
            txtTime?.text = bean?.addTimeStr
            txtUser?.text = bean?.checkRealname
            if (bean?.status == "2") {
                txtRefuseContent?.visibility = View.VISIBLE
                txtRefuseContent?.text = "审批意见：" + bean?.content
            } else if (bean?.status == "3") {
                txtRefuseContent?.visibility = View.VISIBLE
                txtRefuseContent?.text = "驳回理由：" + bean?.content
            } else {
                // The content view is hidden explicitly because recycled rows may still show text
                // from an earlier bound entry.
                txtRefuseContent?.visibility = View.GONE
            }
            if (position == itemCount - 1) {
                // INVISIBLE keeps the row's layout space, so the last row has the same height as
                // the others.
                lineView?.visibility = View.INVISIBLE
            } else {
                lineView?.visibility = View.VISIBLE
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_audit_log_item_layout
    }
}
