/*
 * Shows each project-check list entry in the ch_project_list_child_item row layout and hands the
 * entry, or null when no data list is present, to CheckProjectListChildViewHolder to fill.
 */
package com.dalrerel.cloudcoach.project.adapter

import android.content.Context
import android.view.View

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.project.model.ProjectCheckEntity
import com.dalrerel.cloudcoach.project.viewholder.CheckProjectListChildViewHolder

class ProjectCheckAdapter(context: Context) : BaseAdapter<ProjectCheckEntity.ListEntity>(context) {
    override fun getLayoutId(): Int {
        return R.layout.ch_project_list_child_item
    }

    override fun getViewHolder(itemView: View): BaseViewHolder {

        return CheckProjectListChildViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // getViewHolder returns only this holder type; if it returned another type, this cast
        // would throw ClassCastException.
        val bholder: CheckProjectListChildViewHolder = holder as CheckProjectListChildViewHolder
        bholder.bindView(bholder,
                dataList?.get(position)
        )
    }
}
