/*
 * Lists ProjectListSub items, using MemberProjectViewHolder with the project list child layout.
 * Binding passes each holder and its item to the holder's bindView, and the item count is logged
 * on every call.
 */
package com.dalrerel.cloudcoach.member.adapter

import android.content.Context
import android.util.Log
import android.view.View

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.member.viewholder.MemberProjectViewHolder
import com.dalrerel.cloudcoach.project.model.ProjectListSub

class MemberProjectAdapter(context: Context) : BaseAdapter<ProjectListSub>(context) {

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return MemberProjectViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // The cast assumes dataList is set whenever items are bound, since getItemCount comes from
        // BaseAdapter's data.
        val item = dataList?.get(position) as ProjectListSub

        (holder as MemberProjectViewHolder).run {
            bindView(this,item)
        }
    }

    override fun getItemCount(): Int {
        // Logs the count from BaseAdapter and returns it unchanged.
        Log.d("***************",""+ super.getItemCount())
        return super.getItemCount()
    }
    override fun getLayoutId(): Int = R.layout.ch_project_list_child_item

}
