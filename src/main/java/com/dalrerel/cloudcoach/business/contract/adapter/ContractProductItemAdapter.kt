/*
 * Lists products chosen for a contract, with the name and total price on each row. When
 * editeProduct is true, each row also shows a checkbox whose state lives in the item's isChecked
 * flag, so the ticked state is kept in the data list itself. When editeProduct is false or null,
 * the checkbox is hidden.
 */
package com.dalrerel.cloudcoach.business.contract.adapter

import android.content.Context
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.business.contract.model.DetailProjectModel
import com.dalrerel.cloudcoach.business.contract.viewholder.ContractSelectProductViewHolder
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class ContractProductItemAdapter(context: Context) : BaseAdapter<DetailProjectModel>(context) {

    /**
     * Set this before binding or refreshing; rows already bound keep their checkbox visibility
     * until they are rebound.
     */
    var editeProduct: Boolean? = false

    override fun getLayoutId(): Int {
        return R.layout.ch_contract_product_item_layout
    }

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return ContractSelectProductViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        var contractVH = holder as ContractSelectProductViewHolder

        var productModel = dataList?.get(position)
        if (editeProduct == true) {
            contractVH.checked?.visibility = View.VISIBLE

            // 模型中记录checked，防止checkbox复用
            if (productModel?.isChecked == true) {
                contractVH.checked!!.isChecked = true
                productModel?.isChecked = true
            } else {
                contractVH.checked!!.isChecked = false
                productModel?.isChecked = false
            }

            // A CheckBox toggles itself before this listener runs. The listener then flips
            // isChecked and sets the box from it, so the view and the model end in the same state.
            contractVH.checked?.setOnClickListener {
                if (productModel?.isChecked == true) {
                    contractVH.checked!!.isChecked = false
                    productModel?.isChecked = false
                } else {
                    contractVH.checked!!.isChecked = true
                    productModel?.isChecked = true
                }
            }
        } else {
            contractVH.checked?.visibility = View.GONE
        }
        contractVH.productName?.text = productModel?.product_name
        contractVH.totalMoney?.text =
            "总价:${productModel?.count_price}万元"
    }
}
