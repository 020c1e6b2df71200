package com.dalrerel.cloudcoach.project.adapter

import android.content.Context
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.project.model.ProjectListEntity
import com.dalrerel.cloudcoach.project.viewholder.NewProjectListChildViewHolder

/**
 * Lists child project entries, binding each through NewProjectListChildViewHolder and, in
 * selection mode, reporting taps to the adapter's item listener.
 */
open class NewSubProjectAdapter(context: Context) : BaseAdapter<ProjectListEntity.DataDTO.ListDTO>(context) {
    /**
     * Copied into each holder when it is created, so it must be set before holders exist; later
     * changes reach only the click handling in onBindViewHolder.
     */
    var isSelect = false

    override fun getViewHolder(itemView: View): BaseViewHolder {
        val viewHolder = NewProjectListChildViewHolder(itemView)
        viewHolder.isSelect = isSelect
        return viewHolder
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val viewHolder = holder as NewProjectListChildViewHolder
        dataList?.get(position)?.let {
            viewHolder.bindView(viewHolder, it)
        }
        // Without selection mode no click listener is set here on the row.
        if(isSelect) viewHolder.itemView.setOnClickListener {
            listener?.onItemClick(viewHolder.itemView, position)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_project_list_child_item
    }
}
