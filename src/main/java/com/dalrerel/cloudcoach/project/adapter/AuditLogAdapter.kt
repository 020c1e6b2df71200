/*
 * Fills each audit-history row with the entry's log text, time and user, plus a remark line whose
 * prefix and visibility depend on the entry's status. The connector line is hidden on the last
 * row.
 */
package com.dalrerel.cloudcoach.project.adapter

import android.content.Context
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.project.model.ProjectCheckDetailEntity
import com.dalrerel.cloudcoach.project.viewholder.AuditLogViewHolder

class AuditLogAdapter(context: Context) : BaseAdapter<ProjectCheckDetailEntity.HistoryEntity>(context) {
	override fun getViewHolder(itemView: View): BaseViewHolder {
		return AuditLogViewHolder(itemView)
	}

	override fun onBindViewHolder(holder:BaseViewHolder, position:Int) {
		super.onBindViewHolder(holder,position)
		var viewHolder = holder as AuditLogViewHolder
		// If dataList is null, data is null and the text fields are set to empty.
		var data = dataList?.get(position)
		viewHolder.txtContent?.text = data?.log
		viewHolder.txtTime?.text = data?.add_time
		viewHolder.txtUser?.text = data?.username
		viewHolder.txtRefuseContent?.text = "驳回理由：" + data?.content
		// Status "2" shows the remark with one prefix and "3" with the other; any other status,
		// including null, hides it.
		if (data?.status == "2") {
			viewHolder.txtRefuseContent?.visibility = View.VISIBLE
			viewHolder.txtRefuseContent?.text = "审批意见：" + data?.content
		} else if(data?.status == "3"){
			viewHolder.txtRefuseContent?.visibility = View.VISIBLE
			viewHolder.txtRefuseContent?.text = "驳回理由：" + data?.content
		}else {
			viewHolder.txtRefuseContent?.visibility = View.GONE
		}


		// Example: with 4 items only position 3 hides its line. INVISIBLE keeps its space, and
		// each branch resets the state because holders are reused.
		if (position == itemCount - 1) {
			viewHolder.lineView?.visibility = View.INVISIBLE
		} else {
			viewHolder.lineView?.visibility = View.VISIBLE
		}
	}

	override fun getLayoutId(): Int {
		return R.layout.ch_audit_log_item_layout
	}
}
