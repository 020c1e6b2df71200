/*
 * Lists business plans with a title, a level name and a checkbox each, held by ClientViewHolder.
 * On bind the checkbox takes each item's isSelect flag, and a tap on it goes to the base adapter's
 * listener with the row position. This adapter never changes isSelect, so a tick set by a tap
 * lasts only until the row is bound again unless isSelect is updated.
 */
package com.dalrerel.cloudcoach.client.adapter

import android.content.Context
import android.view.View
import android.widget.CheckBox
import android.widget.TextView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.model.ClientBusinessAddPlanListModel
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class ClientBusinessAddPlanListAdapter(context: Context) : BaseAdapter<ClientBusinessAddPlanListModel.ListEntity>(context) {
    override fun getViewHolder(itemView: View): BaseViewHolder {
        return ClientViewHolder(itemView)
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_client_business_add_plan_list_item
    }

    class ClientViewHolder(itemView: View?) : BaseViewHolder(itemView) {
        var planTitle: TextView? = null
        var contentLevel //商机等级
                : TextView? = null
        var checked: CheckBox? = null

        init {
            planTitle = itemView?.findViewById(R.id.planTitle)
            contentLevel = itemView?.findViewById(R.id.contentLevel)
            checked = itemView?.findViewById(R.id.checked)
        }
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val clientHolder = holder as ClientViewHolder
        val dto = if (dataList == null) null else dataList!![position]
        clientHolder.planTitle?.text = dto?.name
        clientHolder.contentLevel?.text = dto?.client_level_name
        // The check state is set on every bind because recycled rows keep the previous item's
        // state; the comparison isSelect == true also treats a null flag as unchecked.
        if (dto != null && dto.isSelect==true) {
            clientHolder.checked?.setChecked(true)
        } else {
            clientHolder.checked?.setChecked(false)
        }
        clientHolder.checked?.setOnClickListener{
            listener?.onItemClick(it, position)
        }
    }
}
