/*
 * Shows TaskListEntity.ListEntity rows for the task list screens using ch_task_list_child_item,
 * and leaves all field binding to TaskListChildViewHolder.
 */
package com.dalrerel.cloudcoach.task.adapter

import android.content.Context
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.task.model.TaskListEntity
import com.dalrerel.cloudcoach.task.viewholder.TaskListChildViewHolder

class TaskListAdapter(context: Context) : BaseAdapter<TaskListEntity.ListEntity>(context) {

    override fun getLayoutId(): Int {
        return R.layout.ch_task_list_child_item
    }

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return TaskListChildViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        holder as TaskListChildViewHolder
        val mData = dataList?.get(position)
        // The holder binds itself, and mData may be null here when dataList is unset.
        holder.bindView(holder, mData)
    }

}
