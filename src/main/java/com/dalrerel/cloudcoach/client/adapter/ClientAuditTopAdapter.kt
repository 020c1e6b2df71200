/*
 * Shows the audit flows as a row of name labels, with the label at mSelectedIndex drawn in the
 * selected state. A tap on a label stores its adapter position as the selection and passes the
 * click to the base adapter's listener.
 */
package com.dalrerel.cloudcoach.client.adapter

import android.content.Context
import android.view.View

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.model.ClientAuditDetailEntity
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.project.viewholder.AuditTopViewHolder

class ClientAuditTopAdapter(context: Context) : BaseAdapter<ClientAuditDetailEntity.ProjectAuditFlowDTO>(context) {
    override fun getViewHolder(itemView: View): BaseViewHolder {
        return AuditTopViewHolder(itemView)
    }
    override fun getLayoutId(): Int {
        return R.layout.item_simple_text_layout
    }

    /**
     * This starts at 0, so the first flow shows as selected before any tap.
     */
    private var mSelectedIndex = 0;
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val viewHolder: AuditTopViewHolder = holder as AuditTopViewHolder
        val dto = if (dataList == null) null else dataList!![position]
        viewHolder.txtUser?.text = dto?.name
        viewHolder.txtUser?.isSelected = position == mSelectedIndex
        // The selection is read from adapterPosition at click time, but the listener gets the
        // position captured when the row was bound.
        viewHolder.txtUser?.setOnClickListener {
            mSelectedIndex = holder.adapterPosition
            listener?.onItemClick(it, position)
        }
    }
}
