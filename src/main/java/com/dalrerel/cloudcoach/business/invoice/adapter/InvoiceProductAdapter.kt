/*
 * Shows a read-only list of an invoice's products. Each row gives the product name, the product's
 * total price and the actual invoiced amount, each amount after a fixed label. The item type is
 * nullable, so the list may hold null entries.
 */
package com.dalrerel.cloudcoach.business.invoice.adapter

import android.content.Context
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.business.invoice.model.InvoiceOtherDataEntity
import com.dalrerel.cloudcoach.business.invoice.viewholder.InvoiceProductViewHolder
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class InvoiceProductAdapter(context: Context) :
    BaseAdapter<InvoiceOtherDataEntity.ProductdataEntity?>(context) {

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return InvoiceProductViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val viewHolder: InvoiceProductViewHolder = holder as InvoiceProductViewHolder
        val data = dataList?.get(position)
        // A missing name shows as empty text. The two amount lines below have no fallback, so a
        // null amount shows as "null" after its label.
        viewHolder.txtName?.text = data?.product_name ?:""
        viewHolder.txtTotal?.text = "产品总价（万元）："+data?.total_price
        viewHolder.txtKpTotal?.text = "实际开票价（万元）："+data?.invoice_money
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_invoice_product_list_child_item
    }
}
