/*
 * Lists candidate clients for merging. Each row has a checkbox icon, and tapping the row opens
 * that client's detail. The ticked client ids are kept in checkedData, and at most two can be
 * ticked at once. Ticking a third drops the earliest one, and the whole list is redrawn so the
 * dropped row's icon updates too.
 */
package com.dalrerel.cloudcoach.client.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.model.ClientMergeModel
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.manager.AppManager

/**
 * 客户合并列表适配器
 */
class ClientMergeAdapter(context: Context) : BaseAdapter<ClientMergeModel.ListEntity>(context) {

    /**
     * Holds client ids in the order they were ticked. The first element is the oldest and is the
     * one removed when the list is full.
     */
    var checkedData = arrayListOf<String>()

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val holder = holder as ViewHolder
        val item = dataList?.get(position)

        holder.textName?.text = item?.name
        holder.textAddress?.text = item?.dir
        holder.textCreateTime?.text = item?.addtime_str
        holder.definition?.text = item?.definition

        // The icon is set on every bind because holders are recycled and would otherwise keep an
        // earlier row's state.
        if (checkedData.contains(item?.id)) {
            holder.checkbox?.setImageResource(R.mipmap.ch_clientdetail_contact_choice_ico)
        } else {
            holder.checkbox?.setImageResource(R.mipmap.ch_clientdetail_contact_normal_ico)
        }
        holder.checkbox?.setOnClickListener {
            // A null id is stored as "", so all rows without an id count as one selection.
            val id = item?.id ?: ""
            if (checkedData.contains(id)) {
                checkedData.remove(id)
            } else {
                // Example: with [a, b] ticked, tapping c removes a and gives [b, c].
                if (checkedData.size == 2) {
                    checkedData.remove(checkedData.first())
                }
                checkedData.add(id)
            }

            // A full-list refresh is used because removing the oldest id changes a row other than
            // the one tapped.
            notifyDataSetChanged()
        }

        holder.itemView.setOnClickListener {
            // A tap on the row outside the checkbox opens that client's detail and does not change
            // the selection.
            AppManager.gotoClientDetail(item?.id)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_client_merge_list_item
    }

    class ViewHolder(itemView: View?) : BaseViewHolder(itemView) {

        var textName: TextView? = itemView?.findViewById(R.id.textName)
        var textAddress: TextView? = itemView?.findViewById(R.id.textAddress)
        var textCreateTime: TextView? = itemView?.findViewById(R.id.textCreateTime)
        var definition: TextView? = itemView?.findViewById(R.id.definition)
        var checkbox: ImageView? = itemView?.findViewById(R.id.checkbox)

    }
}
