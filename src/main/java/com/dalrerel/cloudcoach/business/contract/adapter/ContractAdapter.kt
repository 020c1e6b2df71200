/*
 * Fills rows of the contract list: the base adapter holds the items and context, while this
 * subclass names the row layout, wraps each row in a ContractViewHolder and copies one item's
 * fields into its text views.
 */
package com.dalrerel.cloudcoach.business.contract.adapter

import android.content.Context
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.business.contract.model.ContractDataEntity
import com.dalrerel.cloudcoach.business.contract.viewholder.ContractViewHolder
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class ContractAdapter(context: Context) :
    BaseAdapter<ContractDataEntity.ListEntity>(context) {

    override fun getLayoutId(): Int {
        return R.layout.ch_contract_item_layout
    }

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return ContractViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        // The cast holds because getViewHolder returns only ContractViewHolder instances.
        var contractVH = holder as ContractViewHolder
        var contractModel = dataList?.get(position)

        contractVH.txtTitle?.text = contractModel?.contracttitle
        // txtClient shows the contract number and txtCode the client name, each behind a fixed
        // Chinese label.
        contractVH.txtClient?.text = "合同编号：${contractModel?.contractnum}"
        contractVH.txtMoney?.text = contractModel?.contractamount
        contractVH.txtCode?.text = "客户:${contractModel?.clientname}"
        contractVH.txtStatus?.text = contractModel?.status
    }
}
