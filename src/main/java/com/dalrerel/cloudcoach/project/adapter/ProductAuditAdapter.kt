/*
 * Shows industry names as single-select text items, marking the item at mSelectedIndex as selected
 * and passing taps to the adapter's item listener.
 */
package com.dalrerel.cloudcoach.project.adapter

import android.content.Context
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.model.IndustryItem
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.project.viewholder.AuditTopViewHolder

class ProductAuditAdapter(context: Context) : BaseAdapter<IndustryItem>(context) {
    
    /**
     * Starts at 0, so the first item shows as selected until a tap changes it.
     */
    private var mSelectedIndex: Int = 0

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return AuditTopViewHolder(itemView)
    }

    var parentId: String? = null

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val viewHolder = holder as AuditTopViewHolder
        val data = dataList?.get(position)
        viewHolder.txtUser?.text = data?.name
        viewHolder.txtUser?.isSelected = position == mSelectedIndex
        viewHolder.txtUser?.setOnClickListener {
            // Stores the holder's current adapter position; items show the new selected state only
            // when they are bound again.
            mSelectedIndex = viewHolder.adapterPosition
            listener?.onItemClick(it, position)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.item_product_text_layout
    }
}
