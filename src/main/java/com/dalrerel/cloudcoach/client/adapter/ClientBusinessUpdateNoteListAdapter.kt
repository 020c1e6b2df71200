/*
 * Lists the update notes of a business plan, one row per ClientPlanUpteNoteItem. The base adapter
 * holds the data, and getViewHolder supplies the ClientViewHolder whose five text views
 * onBindViewHolder fills, each with a fixed label in front of the value.
 */
package com.dalrerel.cloudcoach.client.adapter

import android.content.Context
import android.view.View
import android.widget.TextView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.model.ClientPlanUpteNoteItem
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class ClientBusinessUpdateNoteListAdapter(context: Context): BaseAdapter<ClientPlanUpteNoteItem>(context) {

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        // Relies on getViewHolder returning ClientViewHolder; another holder type would throw
        // ClassCastException.
        holder as ClientViewHolder
        val entity = dataList?.get(position)

        holder.updateName?.text = "更新说明:" + entity?.update_note
        // The percent sign is appended as a Char, so a process of 40 gives text ending in 40%. A
        // null item or field shows as null before the sign, as Kotlin concatenation does.
        holder.currentUpdateName?.text = "本次更新进度:" + entity?.process + '%'
        holder.longUpdateName?.text = "上次更新进度:" + entity?.last_process + '%'
        holder.updateTime?.text = "更新日期:" + entity?.addtime_str
        holder.creatName?.text = "操作人:" + entity?.realname

    }
    override fun getViewHolder(itemView: View): BaseViewHolder {
        return ClientViewHolder(itemView)
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_client_business_update_note_list_item
    }

    class ClientViewHolder(itemView: View?) : BaseViewHolder(itemView) {
        var updateName: TextView? = itemView?.findViewById(R.id.updateName)
        var currentUpdateName: TextView? = itemView?.findViewById(R.id.currentUpdateName)
        var longUpdateName: TextView? = itemView?.findViewById(R.id.longUpdateName)
        var updateTime: TextView? = itemView?.findViewById(R.id.updateTime)
        var creatName: TextView? = itemView?.findViewById(R.id.creatName)
    }
}
