/*
 * Lists sub-projects with the child-item layout. Each row is drawn by
 * ProjectListChildViewHolder.bindView, which receives the holder and the item at the bound
 * position.
 */
package com.dalrerel.cloudcoach.project.adapter

import android.content.Context
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.project.model.ProjectListSub
import com.dalrerel.cloudcoach.project.viewholder.ProjectListChildViewHolder

open class SubProjectAdapter(context: Context) : BaseAdapter<ProjectListSub>(context) {

    override fun getLayoutId(): Int {
        return R.layout.ch_project_list_child_item
    }

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return ProjectListChildViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        if(getDataList()!=null){
            // A null item leaves the row unbound, so the recycled view keeps whatever it last
            // showed.
            getDataList()!![position]?.let {
                (holder as ProjectListChildViewHolder).bindView(holder, it)
            }
        }
    }
}
