/*
 * Lists reminder time options by name. A row's check mark is visible only when its item's isChoose
 * is true. No click handling is bound here, so whoever changes isChoose must refresh the adapter
 * for the marks to update.
 */
package com.dalrerel.cloudcoach.schedule.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.schedule.model.ScheduleRemindItem

class ScheduleRemindTimeAdapter(context: Context) : BaseAdapter<ScheduleRemindItem>(context) {

    class ViewHolder(itemView: View?) : BaseViewHolder(itemView) {
        var timeName: TextView? = null
        var chooseButton: ImageView? = null
        var itemLayout: LinearLayout? = null

        init {
            timeName = itemView?.findViewById(R.id.timeName)
            chooseButton = itemView?.findViewById(R.id.chooseButton)
            itemLayout = itemView?.findViewById(R.id.itemLayout)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_schedule_remind_time_item
    }

    override fun getViewHolder(view: View): BaseViewHolder {
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val viewHolder = holder as ViewHolder
        var entity = dataList?.get(position)
        // A null entry or name shows empty text rather than the literal "null".
        viewHolder?.timeName?.text = entity?.name ?: ""
        // A null entry counts as not chosen. Both branches set visibility because recycled rows
        // keep the previous row's state.
        if (entity?.isChoose == true) {
            viewHolder?.chooseButton?.visibility = View.VISIBLE
        } else {
            viewHolder?.chooseButton?.visibility = View.GONE
        }
    }

}
