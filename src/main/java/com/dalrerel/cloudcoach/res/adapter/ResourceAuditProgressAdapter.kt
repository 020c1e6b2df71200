package com.dalrerel.cloudcoach.res.adapter

import android.content.Context
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.project.viewholder.AuditProgressViewHolder
import com.dalrerel.cloudcoach.res.entity.ResourceAuditDetailEntity

/**
 * Binds approval-process steps to rows that show the user's name and a status icon, and hides the
 * connector line under the last step.
 */
class ResourceAuditProgressAdapter(context: Context) :
    BaseAdapter<ResourceAuditDetailEntity.ApprovalProcessDTO>(context) {
    var progress: Int = 0
    override fun getViewHolder(itemView: View): BaseViewHolder {
        return AuditProgressViewHolder(itemView)
    }

    override fun getLayoutId(): Int = R.layout.ch_resource_audit_progress_item_layout

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val mHolder = holder as AuditProgressViewHolder
        val item = dataList?.get(position)
        mHolder.txtName?.text = item?.user_name
        // itemCount comes from the base adapter; with a single step, position 0 is also the last,
        // so no line is drawn.
        if (position == itemCount - 1) {
            mHolder.lineView?.visibility = View.INVISIBLE
        } else {
            mHolder.lineView?.visibility = View.VISIBLE
        }
        // Status is compared as a string: "2" shows the checked icon, "3" shows the other icon,
        // and any other value or null removes the icon with GONE so it takes no space.
        if (item?.status == "2") {
            mHolder.imgStatus?.setImageResource(R.mipmap.ch_checked_ico)
            mHolder.imgStatus?.visibility = View.VISIBLE
        } else if (item?.status == "3") {
            mHolder.imgStatus?.setImageResource(R.mipmap.ch_checked_cw)
            mHolder.imgStatus?.visibility = View.VISIBLE
        } else {
            mHolder.imgStatus?.visibility = View.GONE
        }

    }
}
