/*
 * Binds clue rows to their name, status text and company name, and paints the status in a fixed
 * orange-yellow colour. A tap opens the clue detail screen unless disableClick is set, and in
 * either case it reports the tap to the item click listener.
 */
package com.dalrerel.cloudcoach.clue.adapter

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.clue.model.ClueItemEntity
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.manager.AppManager

class ClueItemListAdapter(context: Context): BaseAdapter<ClueItemEntity.ListEntity>(context) {
    var checkedData = HashSet<String>()
    /**
     * When true, taps stop opening the detail screen but are still passed to the listener.
     */
    var disableClick:Boolean = false
    override fun getViewHolder(itemView: View): BaseViewHolder {
        return ClueItemListAdapter.ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val viewHolder = holder as ViewHolder
        val bean = this.dataList?.get(position)

        viewHolder.clueName?.text = bean?.name ?: ""
        viewHolder.status?.text = bean?.status_str
        viewHolder.companyName?.text = bean?.corp_name
        viewHolder.status?.setTextColor(Color.rgb(244, 176, 81))

        // The position is captured at bind time, so the listener gets the index the row had when
        // it was last bound.
        viewHolder.itemView?.setOnClickListener {
            if (disableClick == false) {
                AppManager.gotoClueDetail(bean?.id)
            }
            this.listener?.onItemClick(viewHolder.itemView, position)
        }
    }

    /**
     * 获取当前页面布局
     */
    override fun getLayoutId(): Int {
        return R.layout.ch_clue_table_list_item
    }

    class ViewHolder(itemView: View?) : BaseViewHolder(itemView) {
        var clueName: TextView? = itemView?.findViewById(R.id.clueName)
        var status: TextView? = itemView?.findViewById(R.id.status)
        var companyName: TextView? = itemView?.findViewById(R.id.companyName)
    }
}
