package com.dalrerel.cloudcoach.res.adapter

import android.content.Context
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.project.viewholder.AuditLogViewHolder
import com.dalrerel.cloudcoach.res.entity.ResourceAuditDetailEntity

/**
 * Shows a list of audit records where each row gets the log text, the time string, the checker's
 * real name and a rejection reason that is visible only when present, and the connecting line is
 * hidden on the last row.
 */
class ResourceAuditLogAdapter(context: Context) : BaseAdapter<ResourceAuditDetailEntity.ApprovalRecordsDTO>(context) {

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return AuditLogViewHolder(itemView)
    }

    override fun getLayoutId(): Int = R.layout.ch_resource_audit_log_item_layout

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val mHolder = holder as AuditLogViewHolder
        val item = dataList?.get(position)
        mHolder.txtContent?.text = item?.log
        mHolder.txtTime?.text = item?.add_time_str
        mHolder.txtUser?.text = item?.check_realname
        // The label prefix is always added, so null content still produces text; the visibility
        // check below is what hides rows without a reason, and INVISIBLE keeps the row height
        // unchanged.
        mHolder.txtRefuseContent?.text = "驳回理由："+item?.content
        if (item?.content.isNullOrEmpty()){
            mHolder.txtRefuseContent?.visibility = View.INVISIBLE
        }else{
            mHolder.txtRefuseContent?.visibility = View.VISIBLE
        }
        // Example: with 3 records, position 2 hides the divider so the timeline ends at the final
        // entry.
        if (position== itemCount -1){
            mHolder.lineView?.visibility = View.INVISIBLE
        }else{
            mHolder.lineView?.visibility = View.VISIBLE
        }
    }
}
