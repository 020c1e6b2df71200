/*
 * Shows one row per person in a visit-activity summary. Each row pairs department and name with
 * four follow-up counts: visit records, visited clients, phone records and phoned clients. Each
 * value is prefixed with a fixed Chinese label and written to the matching text view of
 * VisitActivityViewHolder.
 */
package com.dalrerel.cloudcoach.visit.adapter

import android.content.Context
import android.view.View

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.visit.model.VisitActivityListDataEntity
import com.dalrerel.cloudcoach.visit.viewholder.VisitActivityViewHolder

class VisitActivityListAdapter(context: Context) :
    BaseAdapter<VisitActivityListDataEntity.DataDTO.ListEntity>(context) {
    override fun getViewHolder(itemView: View): BaseViewHolder {
        return VisitActivityViewHolder(itemView)
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_visit_activity_list_item_layout
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        // The cast holds because getViewHolder returns only VisitActivityViewHolder instances.
        val viewHolder = holder as VisitActivityViewHolder
        val itemEntity = dataList?.get(position)
        viewHolder.depText?.text = "部门:" + itemEntity?.dep_name
        viewHolder.peopleText?.text = "人员:" + itemEntity?.real_name
        // Counts are appended as they stand, so a follow_visit_count of 3 shows 拜访记录数:3.
        viewHolder.visitRecordText?.text = "拜访记录数:" + itemEntity?.follow_visit_count
        viewHolder.visitClientText?.text = "拜访客户数:" + itemEntity?.follow_visit_client_count
        viewHolder.phoneRecordText?.text = "电话记录数:" + itemEntity?.follow_phone_count
        viewHolder.phoneClientText?.text = "电话客户数:" + itemEntity?.follow_phone_client_count
    }
}
