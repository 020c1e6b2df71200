/*
 * Shows an audit flow as a vertical list of people, each with a name, a connector line and a
 * status icon. It binds through the shared BaseAdapter with AuditProgressViewHolder, then sets the
 * line and icon for each row from its position and status.
 */
package com.dalrerel.cloudcoach.project.adapter

import android.content.Context
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.project.viewholder.AuditProgressViewHolder
import com.dalrerel.cloudcoach.visit.model.ProjectAuditDetailEntity

class ProjectDetailAuditProgressAdapter(context: Context) :
    BaseAdapter<ProjectAuditDetailEntity.ProjectAuditFlowDTO.ChildDTO>(context) {

    var progress = 0

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return AuditProgressViewHolder(itemView)
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_audit_progress_item_layout
    }

    /**
     * The base binding runs first, and the fields set afterwards override anything it set on the
     * same views.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val viewHolder = holder as AuditProgressViewHolder
        val dataBean = dataList?.get(position)
        viewHolder.txtName?.text = dataBean?.userName
        // The last row's connector is made INVISIBLE rather than GONE, so it keeps its space and
        // rows stay aligned.
        if (position == itemCount - 1) {
            viewHolder.lineView?.visibility = View.INVISIBLE
        } else {
            viewHolder.lineView?.visibility = View.VISIBLE
        }
        // Only status "2" and status "3" get an icon, each with its own image; any other or null
        // status hides the icon and frees its space.
        if (dataBean?.status == "2") {
            viewHolder.imgStatus?.setImageResource(R.mipmap.ch_checked_ico)
            viewHolder.imgStatus?.visibility = View.VISIBLE
        } else if (dataBean?.status == "3") {
            viewHolder.imgStatus?.setImageResource(R.mipmap.ch_checked_cw)
            viewHolder.imgStatus?.visibility = View.VISIBLE
        } else {
            viewHolder.imgStatus?.visibility = View.GONE
        }
    }


}
