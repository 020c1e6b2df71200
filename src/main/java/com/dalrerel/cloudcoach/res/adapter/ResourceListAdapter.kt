package com.dalrerel.cloudcoach.res.adapter

import android.content.Context
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.res.entity.ResourceReviewEntity
import com.dalrerel.cloudcoach.res.viewHolder.ResourceReviewListChildViewHolder

/**
 * Adapts resource review list entries and leaves all row binding to
 * ResourceReviewListChildViewHolder.bindView.
 */
class ResourceListAdapter(context: Context) : BaseAdapter<ResourceReviewEntity.ListEntity>(context) {

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return ResourceReviewListChildViewHolder(itemView)
    }

    override fun getLayoutId(): Int = R.layout.ch_resource_list_child_item

    /**
     * Unlike the sibling adapters this does not call super.onBindViewHolder, so the base bind step
     * is skipped; the holder is passed to its own bindView with an item that may be null.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val mHolder = holder as ResourceReviewListChildViewHolder
        val item = dataList?.get(position)
        mHolder.bindView(mHolder, item)
    }

}
