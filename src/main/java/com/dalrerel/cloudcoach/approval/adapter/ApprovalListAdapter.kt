/*
 * Binds approval entries to list rows. The base adapter inflates the item layout and wraps it in
 * an ApprovalViewHolder, and each bind fills in the type name, submitter, department and submit
 * time.
 */
package com.dalrerel.cloudcoach.approval.adapter

import android.content.Context
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.approval.model.ApprovalListEntity
import com.dalrerel.cloudcoach.approval.viewholder.ApprovalViewHolder
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class ApprovalListAdapter(context: Context) :
    BaseAdapter<ApprovalListEntity.ListEntity>(context) {
    override fun getViewHolder(itemView: View): BaseViewHolder {
        return ApprovalViewHolder(itemView)
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_approval_list_item_layout
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // Base binding runs first. The cast below relies on getViewHolder always returning an
        // ApprovalViewHolder.
        super.onBindViewHolder(holder, position)
        var approvalViewHolder = holder as ApprovalViewHolder
        // A null list or entry leaves every field null. The type name then shows empty, while each
        // labelled line shows its label followed by "null".
        var data = dataList?.get(position)
        approvalViewHolder.approvalContent?.setText(data?.type_name?:"")
        approvalViewHolder.peopleText?.setText("提交人:"+data?.create_realname)
        approvalViewHolder.depName?.setText("部门:"+data?.dep_name)
        approvalViewHolder.submitTime?.setText("提交时间:"+data?.create_date)
    }

}
