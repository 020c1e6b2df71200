/*
 * Lists invoice products for selection in a payment. Each row shows the product name, its
 * unreceived amount and an actual invoiced amount, both labelled in units of ten thousand. Rows
 * are PaymentSelectProductViewHolder instances built by getViewHolder and filled in
 * onBindViewHolder.
 */
package com.dalrerel.cloudcoach.business.payment.adapter

import android.content.Context
import android.view.View

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.business.invoice.model.InvoiceSelectProductModel
import com.dalrerel.cloudcoach.business.payment.viewholder.PaymentSelectProductViewHolder
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class PaymentSelectProductItemAdapter(context: Context) : BaseAdapter<InvoiceSelectProductModel>(context) {
    override fun getLayoutId(): Int {
        return R.layout.ch_payment_product_item_layout
    }

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return PaymentSelectProductViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val selectHolder = holder as PaymentSelectProductViewHolder
        val item: InvoiceSelectProductModel? = dataList?.get(position)

        selectHolder.productName?.text = item?.product_name
        selectHolder.noMoney?.text = "未回款(万):${item?.noreturned_money}"
        // This is an exact string match. A returned_money of "0" shows noreturned_money instead,
        // so a noreturned_money of "3.5" gives "实际开票(万):3.5". Values such as "0.00" or "12" take
        // the false branch and show returned_money.
        when(item?.returned_money == "0") {
            true -> selectHolder.lastMoney?.text = "实际开票(万):${item?.noreturned_money}"
            false -> selectHolder.lastMoney?.text = "实际开票(万):${item?.returned_money}"
        }
    }
}
