/*
 * Shows clue sub-entries by passing each ClueListSub item and its holder to
 * ClueListChildViewHolder.bindView, which fills the row.
 */
package com.dalrerel.cloudcoach.clue.adapter

import android.content.Context
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.clue.ClueListChildViewHolder
import com.dalrerel.cloudcoach.clue.model.ClueListSub
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class ClueOtherAdapter(context: Context) : BaseAdapter<ClueListSub>(context) {

    /**
     * 获取具体`ViewHolder`
     */
    override fun getViewHolder(itemView: View): BaseViewHolder {
        return ClueListChildViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // The cast requires dataList to be set and the element to be non-null; otherwise binding
        // throws.
        val bean = this.dataList?.get(position) as ClueListSub
        (holder as ClueListChildViewHolder).bindView(holder, bean)
    }

    /**
     * 获取当前页面布局
     */
    override fun getLayoutId(): Int {
        return R.layout.ch_clue_list_child_item
    }

}
