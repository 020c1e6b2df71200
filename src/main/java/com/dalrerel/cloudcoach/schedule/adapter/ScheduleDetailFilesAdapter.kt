/*
 * Shows each document entry as a row with its file name. Tapping a name posts an OnClickFilesName
 * event with that entry on the default EventBus, so an EventBus subscriber decides what to do with
 * the file.
 */
package com.dalrerel.cloudcoach.schedule.adapter

import android.content.Context
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.schedule.model.ScheduleDetailFjModel
import com.dalrerel.cloudcoach.schedule.viewHolder.ScheduleDetailFilesViewHolder
import org.greenrobot.eventbus.EventBus

class ScheduleDetailFilesAdapter(context: Context) : BaseAdapter<ScheduleDetailFjModel.DocumentsEntity>(context) {

    override fun getLayoutId(): Int {
        return R.layout.ch_schedule_detail_files_item_layout
    }

    override fun getViewHolder(view: View): BaseViewHolder {
        return ScheduleDetailFilesViewHolder(view)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        var viewHolder = holder as ScheduleDetailFilesViewHolder
        var entity = dataList?.get(position)
        // A null file_name is turned into the text "null" by toString, so the row never stays
        // blank.
        viewHolder.fileName?.text = entity?.file_name.toString()
        viewHolder.fileName?.setOnClickListener {
            // The entry captured at bind time is sent, and it may be null if dataList has no item
            // at this position.
            EventBus.getDefault().post(Event.OnClickFilesName(entity))
        }
    }

}
