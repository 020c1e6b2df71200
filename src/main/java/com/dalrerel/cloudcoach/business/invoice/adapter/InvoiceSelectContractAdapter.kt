/*
 * Binds the rows of a contract list to choose from for an invoice. Each row shows the client name,
 * the contract number and the amount as plain values, then the title, start time, department and
 * end time, each after a fixed label.
 */
package com.dalrerel.cloudcoach.business.invoice.adapter

import android.content.Context
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.business.invoice.model.InvoiceSelectContractEntity
import com.dalrerel.cloudcoach.business.invoice.viewholder.InvoiceSelectContractViewHolder
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class InvoiceSelectContractAdapter(context: Context) :
    BaseAdapter<InvoiceSelectContractEntity.ListEntity>(context) {

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return InvoiceSelectContractViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val viewHolder = holder as InvoiceSelectContractViewHolder
        val data = dataList?.get(position)
        viewHolder.txtTitle?.text = data?.clientname
        viewHolder.txtCode?.text = data?.contractnum
        // The amount is set as received, with no label or number formatting.
        viewHolder.txtMoney?.text = data?.contractamount
        // The labelled fields use string concatenation, so a null value shows as "null" after its
        // label.
        viewHolder.btText?.text = "标题:"+data?.contracttitle
        viewHolder.startTime?.text = "开始时间:"+data?.begintime
        viewHolder.departTxt?.text = "部门:"+data?.department
        viewHolder.endTime?.text = "截止时间:"+data?.endtime


    }

    override fun getLayoutId(): Int {
        return R.layout.ch_invoice_select_contract_item_layout
    }
}
