/*
 * Binds invoice information entries to list rows, showing each entry's title and a label chosen
 * from its type.
 */
package com.dalrerel.cloudcoach.business.invoice.adapter

import android.content.Context
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.business.invoice.model.InvoiceSelectInformationModel
import com.dalrerel.cloudcoach.business.invoice.viewholder.InvoiceSelectInformationViewHolder
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class InvoiceSelectInformationItemAdapter(context: Context):BaseAdapter<InvoiceSelectInformationModel>(context) {

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return InvoiceSelectInformationViewHolder(itemView)
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_invoice_information_item_layout
    }


    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val viewHolder = holder as InvoiceSelectInformationViewHolder
        val item = if (null != dataList) dataList[position] else null
        viewHolder.titleName?.text = item?.title
        // toString makes this check work whether type is a number or text. A null item or type
        // gives "null", so it falls to the personal label, and only a type of 1 shows the company
        // label.
        if(item?.type.toString() == "1"){
            viewHolder.typeName?.text = "公司"
        }else{
            viewHolder.typeName?.text = "个人"
        }
    }
}
