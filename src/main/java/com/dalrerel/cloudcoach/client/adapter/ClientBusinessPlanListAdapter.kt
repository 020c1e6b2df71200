/*
 * Shows one row per business plan. The base adapter holds the list, getViewHolder wraps each row
 * in a ClientViewHolder, and onBindViewHolder fills the plan name, a creator label and the
 * creation time from the item at that position.
 */
package com.dalrerel.cloudcoach.client.adapter

import android.content.Context
import android.view.View
import android.widget.TextView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.model.ClientBusinessPlanItem
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class ClientBusinessPlanListAdapter(context: Context): BaseAdapter<ClientBusinessPlanItem>(context) {

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        // Works only because getViewHolder always returns a ClientViewHolder; any other holder
        // type would throw ClassCastException here.
        holder as ClientViewHolder

        val entity = dataList?.get(position)

        holder.planName?.text = entity?.name
        // A null item or realname still shows the label followed by the text null, because Kotlin
        // string concatenation renders null that way.
        holder.createName?.text = "创建人：" + entity?.realname
        holder.createTime?.text = entity?.addtime_str

    }

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return ClientViewHolder(itemView)
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_client_business_plan_list_item
    }

    class ClientViewHolder(itemView: View?) : BaseViewHolder(itemView) {
        var planName: TextView? = itemView?.findViewById(R.id.planName)
        var createName: TextView? = itemView?.findViewById(R.id.createName)
        var createTime: TextView? = itemView?.findViewById(R.id.creatTime)
    }

}
