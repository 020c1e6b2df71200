/*
 * Fills each project-selection row with name, client, amount, code, creation time and stage,
 * putting fixed labels before the client, stage and belongs-to fields.
 */
package com.dalrerel.cloudcoach.business.contract.adapter

import android.content.Context
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.business.contract.model.ContractSelectProjectEntity
import com.dalrerel.cloudcoach.business.contract.viewholder.ContractSelectProjectViewHolder
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class ContractSelectProjectAdapter(context: Context) :
    BaseAdapter<ContractSelectProjectEntity.ListEntity>(context) {
    override fun getViewHolder(itemView: View): BaseViewHolder {
        return ContractSelectProjectViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val viewHolder = holder as ContractSelectProjectViewHolder
        val item = dataList?.get(position)
        viewHolder.txtTitle?.text = item?.name
        // Both this field and txtbelong show client_name under different labels; a null value
        // prints as the word null after the label.
        viewHolder.txtClient?.text = "客户:" + item?.client_name
        // Amount, code and time are set without labels, so a null leaves those views empty.
        viewHolder.txtMoney?.text = item?.amount
        viewHolder.txtCode?.text = item?.code
        viewHolder.txtTime?.text = item?.create_time
        viewHolder.txtphase?.text = "阶段:" + item?.stagename
        viewHolder.txtbelong?.text = "属于:" + item?.client_name
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_contract_select_project_item_layout
    }
}
