/*
 * Lists ProjectListSub items in the project list child layout, binding each one through
 * ProjectListChildViewHolder. getViewHolder creates the holder, and onBindViewHolder casts it back
 * to that type before calling bindView.
 */
package com.dalrerel.cloudcoach.member.adapter

import android.content.Context
import android.view.View

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.project.model.ProjectListSub
import com.dalrerel.cloudcoach.project.viewholder.ProjectListChildViewHolder

class MemberProjetAdapter(context: Context) : BaseAdapter<ProjectListSub>(context) {

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return ProjectListChildViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // The holder cast matches only because getViewHolder always creates
        // ProjectListChildViewHolder.
        val item = dataList?.get(position) as ProjectListSub

        (holder as ProjectListChildViewHolder).run {
            bindView(this,item)
        }
    }

    override fun getLayoutId(): Int = R.layout.ch_project_list_child_item

}
