/*
 * Lists a payment's products as child rows, each showing the product name and its returned money.
 * onBindViewHolder casts the holder made by getViewHolder and reads the item from dataList at that
 * position.
 */
package com.dalrerel.cloudcoach.business.payment.adapter

import android.content.Context
import android.view.View

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.business.payment.model.PaymentOtherDataEntity
import com.dalrerel.cloudcoach.business.payment.viewholder.PaymentProductViewHolder
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class PaymentProductAdapter(context: Context): BaseAdapter<PaymentOtherDataEntity.ProductdataEntity>(context) {
    override fun getLayoutId(): Int {
        return R.layout.ch_payment_product_list_child_item
    }

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return PaymentProductViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val childHolder = holder as PaymentProductViewHolder
        val model = dataList?.get(position)

        // A null item or field falls back to an empty string, so a recycled row is cleared rather
        // than keeping an earlier row's text.
        childHolder.txtName?.text = model?.product_name ?: ""
        childHolder.txtTotal?.text = model?.returned_money ?: ""
    }
}
