/*
 * Shows the approvers of one audit flow step as a list with AuditProgressViewHolder. Each row has
 * a user name, a connector line that is hidden on the last row, and a status icon chosen from the
 * item's status string.
 */
package com.dalrerel.cloudcoach.client.adapter

import android.content.Context
import android.view.View

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.model.ClientAuditDetailEntity
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.project.viewholder.AuditProgressViewHolder

class ClientAuditProgressAdapter(context: Context): BaseAdapter<ClientAuditDetailEntity.ProjectAuditFlowDTO.ChildDTO>(context) {


    var progress: Int = 0
    override fun getViewHolder(itemView: View): BaseViewHolder {
        return AuditProgressViewHolder(itemView);
    }

    override fun getLayoutId(): Int {
        return  R.layout.ch_audit_progress_item_layout;
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val viewHolder: AuditProgressViewHolder = holder as AuditProgressViewHolder;
        val dto = if (dataList == null) null else dataList!![position]
        viewHolder.txtName?.setText(dto?.userName);
        // This is the same last-row rule as the log list: with one item, position 0 is the last
        // row, so no line is shown.
        if (position == itemCount-1) {
            viewHolder.lineView?.visibility = View.INVISIBLE;
        } else {
            viewHolder.lineView?.visibility = View.VISIBLE;
        }
        // Status is compared as a string: "2" shows the checked icon, "3" shows the other icon,
        // and any other value or a null dto hides the icon with GONE so it takes no space.
        if (dto?.status == "2") {
            viewHolder.imgStatus?.setImageResource(R.mipmap.ch_checked_ico);
            viewHolder.imgStatus?.visibility = View.VISIBLE;
        } else if (dto?.status == "3") {
            viewHolder.imgStatus?.setImageResource(R.mipmap.ch_checked_cw);
            viewHolder.imgStatus?.visibility = View.VISIBLE;
        } else {
            viewHolder.imgStatus?.visibility = View.GONE;
        }

    }
}
