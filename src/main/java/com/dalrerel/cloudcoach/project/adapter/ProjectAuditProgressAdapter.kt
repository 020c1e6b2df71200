/*
 * Lists the people in an audit chain by user name and marks the first `progress` rows with a
 * status image, showing how far the audit has got. Set `progress` before the rows are bound,
 * because the marking is decided only inside onBindViewHolder.
 */
package com.dalrerel.cloudcoach.project.adapter

import android.content.Context
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.project.model.ProjectCheckDetailEntity
import com.dalrerel.cloudcoach.project.viewholder.AuditProgressViewHolder

/**
 * Desc 项目审核
 */
class ProjectAuditProgressAdapter(context: Context) :
    BaseAdapter<ProjectCheckDetailEntity.SingListEntity>(context) {

    /**
     * Number of leading rows to mark. Zero or less marks none, and a value at or above the item
     * count marks every row.
     */
    var progress: Int = 0

    override fun getViewHolder(itemView: View): BaseViewHolder? {
        return AuditProgressViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val holder = holder as AuditProgressViewHolder
        val bean = getDataList()?.get(position)

        holder.apply {
            txtName?.text = bean?.user_name

            if (position == itemCount - 1) {
                // The line under the last row is hidden so the chain visibly ends there.
                lineView?.visibility = View.INVISIBLE
            } else {
                lineView?.visibility = View.VISIBLE
            }
            // For example, with progress 2 the rows at positions 0 and 1 show the image and every
            // later row hides it.
            if (position <= progress - 1) {
                imgStatus?.visibility = View.VISIBLE
            } else {
                imgStatus?.visibility = View.INVISIBLE
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_audit_progress_item_layout
    }
}
