/*
 * Binds selectable product rows for adding products to a payment, showing each product's name,
 * current and unpaid amounts and a checkbox. A checkbox click flips isChecked on the item's
 * InvoiceSelectProductModel, so the selection lives in the model objects of dataList rather than
 * in the recycled views.
 */
package com.dalrerel.cloudcoach.business.payment.adapter

import android.content.Context
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.business.invoice.model.InvoiceSelectProductModel
import com.dalrerel.cloudcoach.business.payment.viewholder.PaymentAddProductViewHolder
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class PaymentAddProductItemAdapter (context: Context) :
    BaseAdapter<InvoiceSelectProductModel?>(context) {

    override fun getLayoutId(): Int {
        return R.layout.ch_payment_add_product_item_layout
    }

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return PaymentAddProductViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val viewHolder = holder as PaymentAddProductViewHolder
        val bean = dataList?.get(position)
        viewHolder.productName?.text = bean?.product_name
        // Only the exact string "0" switches to the unpaid amount: with returned_money "0" and
        // noreturned_money "2" the row shows 本次回款(万):2.
        if (bean?.returned_money== "0") {
            viewHolder.currentMoney?.text = "本次回款(万):" + bean?.noreturned_money
        } else {
            viewHolder.currentMoney?.text = "本次回款(万):" + bean?.returned_money
        }
        viewHolder.noMoney?.text = "未回款(万):" + bean?.noreturned_money
        // The box is set from the model on every bind because a recycled row would otherwise keep
        // the previous item's tick.
        if (bean != null && bean.isChecked){
            viewHolder.checked!!.isChecked = true
        }else{
            viewHolder.checked!!.isChecked = false
        }
        // The listener is replaced on each bind, so it always updates the item currently shown in
        // this row.
        viewHolder.checked?.setOnClickListener {
            if (bean != null && bean.isChecked){
                viewHolder.checked!!.isChecked = false
                bean?.isChecked = false
            }else{
                viewHolder.checked!!.isChecked = true
                bean?.isChecked = true
            }
        }
    }

}
