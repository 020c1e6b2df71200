/*
 * Lists a contract's products as rows of name and total price, one row per entry in the base
 * adapter's list.
 */
package com.dalrerel.cloudcoach.business.contract.adapter

import android.content.Context
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.business.contract.model.ContractOtherDataEntity
import com.dalrerel.cloudcoach.business.contract.viewholder.ContractProductViewHolder
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class ContractProductAdapter(context: Context) :
    BaseAdapter<ContractOtherDataEntity.ProductdataEntity>(context) {

    override fun getLayoutId(): Int {
        return R.layout.ch_contract_product_list_child_item
    }

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return ContractProductViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        var contractVH = holder as ContractProductViewHolder
        var productModel = dataList?.get(position)
        contractVH.txtName?.text = productModel?.product_name
        // The price is shown in units of ten thousand yuan, so a total_price of 12.5 renders as
        // "12.5万元"; a null price appears as "null万元" because Kotlin string templates print null
        // that way.
        contractVH.txtPrice?.text = "${productModel?.total_price}万元"

    }
}
