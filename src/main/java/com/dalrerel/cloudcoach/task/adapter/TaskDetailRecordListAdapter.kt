/*
 * Binds each task log entry to one row of ch_task_detail_record_list_item through
 * TaskDetailRecordListViewHolder. The head goes to the avatar through PhotoManager, opdate goes to
 * the time text and operator goes to the content text.
 */
package com.dalrerel.cloudcoach.task.adapter

import android.content.Context
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.im.manager.PhotoManager
import com.dalrerel.cloudcoach.task.model.TaskDetailEntity
import com.dalrerel.cloudcoach.task.viewholder.TaskDetailRecordListViewHolder

class TaskDetailRecordListAdapter(context: Context) : BaseAdapter<TaskDetailEntity.LogDTO>(context) {
    override fun getLayoutId(): Int {
        return R.layout.ch_task_detail_record_list_item
    }

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return TaskDetailRecordListViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // The cast holds because getViewHolder only makes this holder type. If dataList or the
        // entry is null, both texts are set to null.
        holder as TaskDetailRecordListViewHolder
        val record = dataList?.get(position)
        PhotoManager.setUserHead(context as Context, holder.headerImage, record?.head)
        holder.timeText?.text = record?.opdate
        holder.contentText?.text = record?.operator
    }
}
