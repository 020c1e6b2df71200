/*
 * Shows child industry items in the same way as ProjectSelectedTradeAdapter but with the child
 * item layout. A caption is enabled when isChecked is true and disabled otherwise.
 */
package com.dalrerel.cloudcoach.project.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.model.IndustryItem
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class ProjectSelectedTradeChildAdapter(context: Context) : BaseAdapter<IndustryItem>(context) {
    override fun getViewHolder(itemView: View): BaseViewHolder {
        return GroupViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val viewHolder = holder as GroupViewHolder
        val dataList = dataList
        val item = dataList?.get(position)

        viewHolder.caption?.text = item?.name

        // The state is written on both branches, so a recycled row never keeps its earlier item's
        // state.
        if(item?.isChecked as Boolean) {
            viewHolder.caption?.isEnabled = true
        }else {
            viewHolder.caption?.isEnabled = false
        }
    }


    /**
     * This layout is the only difference from the group adapter, and it must contain a TextView
     * with id caption.
     */
    override fun getLayoutId(): Int = R.layout.ch_project_selector_trade_child_item

    class GroupViewHolder(view: View) : BaseViewHolder(view) {
        var caption: TextView? = null

        init {
            caption = view.findViewById(R.id.caption)
        }
    }
}
