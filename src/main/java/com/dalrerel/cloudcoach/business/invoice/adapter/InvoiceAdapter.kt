/*
 * Binds each invoice entry to one row showing client name, amount, invoice number, owner and
 * status. The status text turns blue when it equals "已开票" and grey otherwise. Both branches set a
 * colour, so a recycled row never keeps the previous row's colour.
 */
package com.dalrerel.cloudcoach.business.invoice.adapter

import android.content.Context
import android.graphics.Color
import android.view.View

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.business.invoice.model.InvoiceDataEntity
import com.dalrerel.cloudcoach.business.invoice.viewholder.InvoiceViewHolder
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class InvoiceAdapter  (context: Context)  : BaseAdapter<InvoiceDataEntity.ListEntity>(context) {


    override fun getViewHolder(itemView: View): BaseViewHolder {
        return InvoiceViewHolder(itemView)
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_invoice_list_item_layout;
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val viewHolder = holder as InvoiceViewHolder
        val model = dataList?.get(position)

        viewHolder.txtClientName?.text = model?.clientname ?: ""
        viewHolder.txtAmount?.text = model?.iamount ?: ""
        viewHolder.txtInvoiceNum?.text = model?.name
        // The other fields fall back to empty text when null, but this line is built by
        // concatenation, so a null creator name prints as "null".
        viewHolder.txtOwner?.text = "负责人：" + model?.createusername
        viewHolder.txtStatus?.text = model?.kpstatus ?: ""

        if (model?.kpstatus == "已开票") {
            viewHolder.txtStatus?.setTextColor(Color.BLUE)
        } else {
            viewHolder.txtStatus?.setTextColor(Color.parseColor("#a9a9a9"))
        }
    }
}
