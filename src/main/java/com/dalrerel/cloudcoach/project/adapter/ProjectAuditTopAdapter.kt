/*
 * Shows audit flows as a row of selectable names. The row whose position equals mSelectedIndex is
 * drawn as selected. A tap stores the tapped row's position as the new selection and passes the
 * tap to the item-click listener.
 */
package com.dalrerel.cloudcoach.project.adapter

import android.content.Context
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.project.viewholder.AuditTopViewHolder
import com.dalrerel.cloudcoach.visit.model.ProjectAuditDetailEntity

/**
 * Desc 项目审核
 */
class ProjectAuditTopAdapter(context: Context) :
    BaseAdapter<ProjectAuditDetailEntity.ProjectAuditFlowDTO>(context) {

    /**
     * Index of the highlighted flow. It starts at 0, so the first flow is selected before any tap.
     */
    private var mSelectedIndex = 0
    override fun getViewHolder(itemView: View): BaseViewHolder? {
        return AuditTopViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val holder = holder as AuditTopViewHolder
        val bean = getDataList()?.get(position)

        holder.apply {
            txtUser?.text = bean?.name
            // setSelected lets the item layout's selector drawables style the chosen row.
            txtUser?.setSelected(if (position == mSelectedIndex) true else false)
            txtUser?.setOnClickListener{
                // Only the stored index changes here, so other rows show the new selection state
                // the next time they are bound.
                mSelectedIndex = holder?.adapterPosition
                listener?.onItemClick(it, position)
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.item_simple_text_layout
    }
}
