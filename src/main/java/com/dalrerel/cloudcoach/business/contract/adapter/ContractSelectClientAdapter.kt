/*
 * Fills each client-selection row with the client's trade name, area, person in charge and
 * creation time, putting a fixed label before the area and the person.
 */
package com.dalrerel.cloudcoach.business.contract.adapter

import android.content.Context
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.business.contract.model.ContractSelectClientEntity
import com.dalrerel.cloudcoach.business.contract.viewholder.ContractSelectClientViewHolder
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class ContractSelectClientAdapter(context: Context) :
    BaseAdapter<ContractSelectClientEntity.ListEntity>(context) {
    override fun getViewHolder(itemView: View): BaseViewHolder {
        return ContractSelectClientViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val viewHolder = holder as ContractSelectClientViewHolder
        val item = dataList?.get(position)
        viewHolder.txtTitle?.text = item?.trade_name
        // String concatenation turns a null area or item into the label followed by the text null,
        // not an empty field.
        viewHolder.txtClient?.text = "地址:" + item?.area
        viewHolder.txtPerson?.text = "负责人:" + item?.realname
        viewHolder.txtTime?.text = item?.addtimestr
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_contract_selectclient_item_layout
    }
}
