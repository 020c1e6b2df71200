/*
 * Binds a list of InvoiceAuditDataEntity.SingleListEntity rows into InvoiceAuditProgressViewHolder
 * items. Each row shows the user name, a status icon chosen from the status string, and a
 * connector line that is hidden on the last row. Rows come from the base adapter's dataList, and
 * this class supplies only the holder type, the layout and the per-row binding.
 */
package com.dalrerel.cloudcoach.business.invoice.adapter

import android.content.Context
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.business.invoice.model.InvoiceAuditDataEntity
import com.dalrerel.cloudcoach.business.invoice.viewholder.InvoiceAuditProgressViewHolder
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class InvoiceAuditProgressAdapter(context: Context) : BaseAdapter<InvoiceAuditDataEntity.SingleListEntity>(context) {

    var progress : Int = 0

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return InvoiceAuditProgressViewHolder(itemView)
    }

    /**
     * Every branch sets the visible and the hidden state because holders are recycled. For
     * example, a holder that last showed the final row, with its line invisible, must have the
     * line made visible again when it is reused for an earlier row.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val tempViewHolder: InvoiceAuditProgressViewHolder = holder as InvoiceAuditProgressViewHolder
        val data: InvoiceAuditDataEntity.SingleListEntity? = dataList?.get(position)
        tempViewHolder.txtName?.text = data?.username
        // The line is hidden only at position itemCount - 1, so with three rows, positions 0 and 1
        // show it and position 2 does not.
        if (position == itemCount - 1) {
            tempViewHolder.lineView?.visibility = View.INVISIBLE
        } else {
            tempViewHolder.lineView?.visibility = View.VISIBLE
        }
        // Status "2" and status "3" each pick their own icon. Any other value, including null data
        // or a null status, removes the icon with GONE so it takes no space.
        if (data?.status == "2") {
            tempViewHolder.imgStatus?.setImageResource(R.mipmap.ch_checked_ico)
            tempViewHolder.imgStatus?.visibility = View.VISIBLE
        } else if (data?.status == "3") {
            tempViewHolder.imgStatus?.setImageResource(R.mipmap.ch_checked_cw)
            tempViewHolder.imgStatus?.visibility = View.VISIBLE
        } else {
            tempViewHolder.imgStatus?.visibility = View.GONE
        }

    }
    override fun getLayoutId(): Int {
        return R.layout.ch_audit_progress_item_layout
    }



}
