/*
 * Binds invoice product entries to list rows, filling the product name and three amounts, each
 * shown in units of ten thousand, from the base adapter's data list.
 */
package com.dalrerel.cloudcoach.business.invoice.adapter

import android.content.Context
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.business.invoice.model.InvoiceSelectProductModel
import com.dalrerel.cloudcoach.business.invoice.viewholder.InvoiceSelectProductViewHolder
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class InvoiceSelectProductItemAdapter(context: Context):BaseAdapter<InvoiceSelectProductModel>(context) {

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return InvoiceSelectProductViewHolder(itemView)
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_invoice_product_item_layout
    }


    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val viewHolder = holder as InvoiceSelectProductViewHolder
        val item = if (null != dataList) dataList[position] else null
        viewHolder.productName?.text = item?.product_name
        // Each amount is appended to its label by string concatenation, so a total_price of 12.5
        // shows as 总金额(万):12.5 and a null value shows the word null.
        viewHolder.moreMoney?.text = "总金额(万):" + item?.total_price
        viewHolder.noMoney?.text = "未开票(万):" + item?.noinvoice_money
        viewHolder.lastMoney?.text = "实际开票(万):" + item?.input_money
    }
}
