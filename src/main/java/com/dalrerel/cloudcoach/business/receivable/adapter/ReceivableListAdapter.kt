/*
 * Binds receivable list entries to rows inflated from a single item layout, and every row is
 * handled by the same child view holder type.
 */
package com.dalrerel.cloudcoach.business.receivable.adapter

import android.content.Context
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.business.receivable.model.ReceivableDataListEntity
import com.dalrerel.cloudcoach.business.receivable.viewholder.ReceivableListChildViewHolder
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class ReceivableListAdapter(context: Context) : BaseAdapter<ReceivableDataListEntity.ListEntity>(context) {
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // The cast holds because getViewHolder returns only this holder type. A null dataList
        // passes null to bindView.
        val childHolder = holder as ReceivableListChildViewHolder
        childHolder.bindView(childHolder, dataList?.get(position))
    }

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return ReceivableListChildViewHolder(itemView)
    }

    override fun getLayoutId(): Int = R.layout.ch_receivable_list_child_item
}
