/*
 * Binds audit history entries to rows showing log text, time and user name. Entries whose status
 * is "3" also get a line showing the rejection reason. That line is shown, blanked or collapsed
 * depending on status and content, and its background is set on every bind so recycled rows do not
 * keep an old colour. The divider is hidden only on the final row, so the list does not end with a
 * separator.
 */
package com.dalrerel.cloudcoach.business.invoice.adapter

import android.content.Context
import android.graphics.Color
import android.view.View

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.business.invoice.model.InvoiceAuditDataEntity
import com.dalrerel.cloudcoach.business.invoice.viewholder.InvoiceAuditLogViewHolder
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class InvoiceAuditLogAdapter (context: Context) : BaseAdapter<InvoiceAuditDataEntity.HistoryEntity> (context){

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return InvoiceAuditLogViewHolder(itemView)
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_audit_log_item_layout;
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val viewHolder = holder as InvoiceAuditLogViewHolder
        val model = dataList?.get(position)
        viewHolder.txtContent?.text = model?.log
        viewHolder.txtTime?.text = model?.add_time
        viewHolder.txtUser?.text = model?.assembly_name
        // Status "3" rows show the content after a rejection-reason label. Any other status clears
        // the text and collapses the view so it takes no space.
        if (model?.status == "3") {
            viewHolder.txtRefuseContent?.visibility = View.VISIBLE
            viewHolder.txtRefuseContent?.text = "驳回理由：" + model?.content
            viewHolder.txtRefuseContent?.setBackgroundColor(Color.parseColor("#f1f1f1"))
        } else {
            viewHolder.txtRefuseContent?.text = ""
            viewHolder.txtRefuseContent?.visibility = View.GONE
            viewHolder.txtRefuseContent?.setBackgroundColor(Color.parseColor("#fafafa"))
        }
        // On status "3" rows this check runs after the status check and overrides its visibility.
        // Empty or null content gives INVISIBLE, which keeps the row height. Other rows keep the
        // GONE set by the status check.
        if (model?.status == "3" && model?.content.isNullOrEmpty()) {
            viewHolder.txtRefuseContent?.visibility = View.INVISIBLE
        } else if (model?.status == "3") {
            viewHolder.txtRefuseContent?.visibility = View.VISIBLE

        }


        // Compares against itemCount at bind time, so a row bound as the last one keeps its
        // divider hidden until it is bound again.
        if (position == itemCount - 1) {
            viewHolder.lineView?.visibility = View.INVISIBLE
        } else {
            viewHolder.lineView?.visibility = View.VISIBLE
        }
    }
}
