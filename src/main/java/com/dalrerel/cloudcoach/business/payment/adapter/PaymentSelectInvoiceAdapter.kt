/*
 * Shows invoices to pick from when entering a payment, with each row giving the invoice's project
 * name, invoice number, amount, client and creation time. The base adapter takes the layout and
 * holder type from the two overrides. onBindViewHolder fills the PaymentSelectInvoiceViewHolder
 * for the dataList item at that position.
 */
package com.dalrerel.cloudcoach.business.payment.adapter

import android.content.Context
import android.view.View

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.business.invoice.model.InvoiceDataEntity
import com.dalrerel.cloudcoach.business.payment.viewholder.PaymentSelectInvoiceViewHolder
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class PaymentSelectInvoiceAdapter(context: Context): BaseAdapter<InvoiceDataEntity.ListEntity>(context) {
    override fun getLayoutId(): Int {
        return R.layout.ch_payment_select_invoice_item_layout
    }

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return PaymentSelectInvoiceViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val selectHolder = holder as PaymentSelectInvoiceViewHolder
        val item = dataList?.get(position)
        selectHolder.txtTitle?.text = item?.proname
        selectHolder.txtCode?.text = item?.kpnum
        selectHolder.txtMoney?.text = item?.iamount
        // Prefixes the client name with the label for client, so clientname ABC gives "客户:ABC".
        selectHolder.btText?.text = "客户:${item?.clientname}"
        selectHolder.startTime?.text = item?.create_time
    }
}
