/*
 * Renders public-pool clue rows: a name line plus labelled lines for return count, last follow-up
 * person, creator, creation time, return time and clue source. The class is open, and its bind
 * runs the base adapter's bind first and then fills the ClueViewHolder fields.
 */
package com.dalrerel.cloudcoach.clue.adapter

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.clue.model.ClueOpenListEntity
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

open class ClueOpenAdapter(context: Context) : BaseAdapter<ClueOpenListEntity.DataDTO.ListDTO>(context) {

    /**
     * 获取具体`ViewHolder`
     */
    override fun getViewHolder(itemView: View): BaseViewHolder {
        return ClueViewHolder(itemView)
    }


    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val viewHolder = holder as ClueViewHolder
        val data = dataList?.get(position)
        // The name has no label, and a null name leaves the text view empty.
        viewHolder.textNameView?.text = data?.name
        // Labels are joined by string concatenation, so a null field shows as the literal text
        // null after the label, for example 退回次数：null.
        viewHolder.backCountView?.text = "退回次数：" + data?.returnTimes

        viewHolder.lastOwnerView?.text = "最近跟进人：" + data?.lastMan
        viewHolder.createView?.text = "创建人：" + data?.addname
        viewHolder.createTimeView?.text = "创建时间：" + data?.addtime
        // Only the return time is blanked when it is missing: a null or empty value clears the
        // line instead of showing the label alone.
        if (!TextUtils.isEmpty(data?.returnTime)) {
            viewHolder.backTimeView?.text = "退回时间：" + data?.returnTime
        } else {
            viewHolder.backTimeView?.text = ""
        }
        viewHolder.groupView?.text = "线索来源：" + data?.sourceName
    }

    /**
     * 获取当前页面布局
     */
    override fun getLayoutId(): Int {
        return R.layout.ch_clue_open_list_item
    }

    /**
     * 具体`ViewHolder`
     */
    class ClueViewHolder(itemView: View?) : BaseViewHolder(itemView) {
        var textNameView: TextView? = itemView?.findViewById(R.id.textNameView)
        var backCountView: TextView? = itemView?.findViewById(R.id.backCountView)
        var lastOwnerView: TextView? = itemView?.findViewById(R.id.lastOwnerView)
        var createView: TextView? = itemView?.findViewById(R.id.createView)
        var createTimeView: TextView? = itemView?.findViewById(R.id.createTimeView)
        var backTimeView: TextView? = itemView?.findViewById(R.id.backTimeView)
        var groupView: TextView? = itemView?.findViewById(R.id.groupView)
    }
}
