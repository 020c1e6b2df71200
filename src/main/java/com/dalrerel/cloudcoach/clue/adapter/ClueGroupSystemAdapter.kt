/*
 * Shows clue groups as a single-choice list: each row shows a group name and a check icon that is
 * visible only while that item's isChoose is true. Tapping a row clears isChoose on every other
 * item, flips it on the tapped one, and redraws the whole list. At most one group with a distinct
 * id stays chosen, and tapping the chosen group again leaves none chosen.
 */
package com.dalrerel.cloudcoach.clue.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.clue.model.ClueGroupItem
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class ClueGroupSystemAdapter(context: Context) : BaseAdapter<ClueGroupItem>(context) {

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val viewHolder = holder as ViewHolder
        val clueGroup: ClueGroupItem? = dataList?.get(position)
        viewHolder.groupName?.text = clueGroup?.name ?: ""
        if (clueGroup?.isChoose == true) {
            viewHolder.chooseButton?.visibility = View.VISIBLE
        } else {
            viewHolder.chooseButton?.visibility = View.GONE
        }
        // For example, with A chosen and B tapped, A becomes false and B true; items sharing B's
        // id are not cleared by the loop.
        viewHolder.itemLayout?.setOnClickListener {
            dataList?.forEach() {
                if (it.id != clueGroup?.id) it.isChoose = false
            }
            clueGroup?.apply {
                isChoose = !isChoose
            }
            notifyDataSetChanged()
        }
    }

    /**
     * 获取当前页面布局
     */
    override fun getLayoutId(): Int {
        return R.layout.ch_clue_group_item
    }

    /**
     * 具体`ViewHolder`
     */
    override fun getViewHolder(itemView: View): BaseViewHolder {
        return ViewHolder(itemView)
    }

    /**
     * `ViewHolder`
     */
    class ViewHolder(itemView: View?) : BaseViewHolder(itemView) {
        var groupName: TextView? = itemView?.findViewById(R.id.groupName)
        var chooseButton: ImageView? = itemView?.findViewById(R.id.chooseButton)
        var itemLayout: LinearLayout? = itemView?.findViewById(R.id.itemLayout)
    }
}
