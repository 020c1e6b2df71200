/*
 * Fills each sign-off row with the signer's name, a status icon and a connector line that is
 * hidden on the last row.
 */
package com.dalrerel.cloudcoach.project.adapter

import android.content.Context
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.project.model.ProjectCheckDetailEntity
import com.dalrerel.cloudcoach.project.viewholder.AuditProgressViewHolder

class AuditProgressAdapter(context: Context) : BaseAdapter<ProjectCheckDetailEntity.SingListEntity>(context) {

	var progress:Int = 0

	override fun getViewHolder(itemView: View): BaseViewHolder {
		return AuditProgressViewHolder(itemView)
	}

	override fun onBindViewHolder(holder:BaseViewHolder, position:Int) {
		super.onBindViewHolder(holder,position)
		var viewHolder = holder as AuditProgressViewHolder
		var data = dataList?.get(position)
		viewHolder.txtName?.text = data?.user_name
		// With 3 items, position 2 gets INVISIBLE, which keeps the layout space; other rows are
		// reset to VISIBLE because holders are reused.
		if (position == itemCount - 1) {
			viewHolder.lineView?.visibility = View.INVISIBLE
		} else
			viewHolder.lineView?.visibility = View.VISIBLE

		// Status "2" and "3" each pick a different icon and make it visible; any other status,
		// including null, removes it with GONE.
		if (data?.status == "2") {
			viewHolder.imgStatus?.setImageResource(R.mipmap.ch_checked_ico)
			viewHolder.imgStatus?.visibility = View.VISIBLE
		} else if (data?.status == "3") {
			viewHolder.imgStatus?.setImageResource(R.mipmap.ch_checked_cw)
			viewHolder.imgStatus?.visibility = View.VISIBLE
		} else
			viewHolder.imgStatus?.visibility = View.GONE
	}

	override fun getLayoutId(): Int {
		return R.layout.ch_audit_progress_item_layout
	}
}
