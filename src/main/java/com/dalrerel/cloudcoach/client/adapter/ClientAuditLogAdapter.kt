/*
 * Lists the log entries of an audit flow with the shared AuditLogViewHolder and the audit log row
 * layout. Each row shows status, time and checker name, plus a rejection-reason line that shows
 * only when the entry has content.
 */
package com.dalrerel.cloudcoach.client.adapter

import android.content.Context
import android.view.View

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.model.ClientAuditDetailEntity
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.project.viewholder.AuditLogViewHolder

class ClientAuditLogAdapter(context: Context): BaseAdapter<ClientAuditDetailEntity.ProjectAuditFlowDTO.LogDTO>(context) {
    override fun getViewHolder(itemView: View): BaseViewHolder {
        return AuditLogViewHolder(itemView);
    }

    override fun getLayoutId(): Int {
        return  R.layout.ch_audit_log_item_layout;
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val viewHolder: AuditLogViewHolder = holder as AuditLogViewHolder;
        val dto = if (dataList == null) null else dataList!![position]
        viewHolder.txtContent?.setText(dto?.statusname);
        viewHolder.txtTime?.setText(dto?.addTimeStr);
        viewHolder.txtUser?.setText(dto?.checkRealname);
        viewHolder.txtRefuseContent?.setText("驳回理由："+dto?.content)
        // INVISIBLE instead of GONE keeps the space of the reason line, so rows keep the same
        // height whether or not a reason exists.
        if (dto?.content.isNullOrEmpty()) {
            viewHolder.txtRefuseContent?.visibility = View.INVISIBLE
        } else {
            viewHolder.txtRefuseContent?.visibility = View.VISIBLE
        }
        // The connector line is hidden only on the last row; with three entries, position 2 equals
        // itemCount-1 and loses its line.
        if (position == itemCount-1) {
            viewHolder.lineView?.visibility = View.INVISIBLE;
        } else {
            viewHolder.lineView?.visibility = View.VISIBLE;
        }
    }
}
