/*
 * Lists the addresses to choose from. Each row shows the client name above a single address line.
 */
package com.dalrerel.cloudcoach.business.invoice.adapter

import android.content.Context
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.business.invoice.model.InvoiceSelectSendModel
import com.dalrerel.cloudcoach.business.invoice.viewholder.InvoiceSelectAddressViewHolder
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class InvoiceSelectAddressItemAdapter(context: Context) :
    BaseAdapter<InvoiceSelectSendModel>(context) {

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return InvoiceSelectAddressViewHolder(itemView)
    }

    override fun onBindViewHolder(
        holder: BaseViewHolder,
        position: Int
    ) {
        super.onBindViewHolder(holder, position)
        val viewHolder = holder as InvoiceSelectAddressViewHolder
        val data = dataList?.get(position)
        viewHolder.titleName?.text = data?.clientname
        // Province, area and street detail are joined with no separator; a null part appears as
        // "null" in the text.
        viewHolder.addressName?.text = "${data?.provincename}${data?.areaname}${data?.addrmsg}"
    }

    override fun getLayoutId(): Int = R.layout.ch_invoice_address_item_layout
}
