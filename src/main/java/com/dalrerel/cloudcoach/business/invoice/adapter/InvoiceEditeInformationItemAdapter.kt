/*
 * Binds InvoiceSelectInformationModel rows into a selectable list of titles. Each row shows the
 * title, a type label and a check control tied to the model's isChecked flag. It follows the same
 * bind-and-toggle pattern as the address list adapter, with the selection kept in the model.
 */
package com.dalrerel.cloudcoach.business.invoice.adapter

import android.content.Context
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.business.invoice.model.InvoiceSelectInformationModel
import com.dalrerel.cloudcoach.business.invoice.viewholder.InvoiceEditeInformationViewHolder
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class InvoiceEditeInformationItemAdapter(context: Context) : BaseAdapter<InvoiceSelectInformationModel>(context) {

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return InvoiceEditeInformationViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val tempViewHolder: InvoiceEditeInformationViewHolder = holder as InvoiceEditeInformationViewHolder
        val data: InvoiceSelectInformationModel? = dataList?.get(position)
        tempViewHolder.titleName?.text = data?.title
        // Only type "1" gets the company label. Every other value, including a null type or null
        // data, gets the personal label. Because there are no braces, the else covers just the
        // next line.
        if (data?.type=="1"){
            tempViewHolder.typeName?.text = "公司"
        }else
            tempViewHolder.typeName?.text = "个人"

        // This is reset on every bind because holders are recycled. The check view must exist,
        // since !! throws if it is null.
        if (data?.isChecked == true) {
            tempViewHolder.checked!!.isChecked = true
        } else {
            tempViewHolder.checked!!.isChecked = false
        }
        // The listener is replaced on each bind and bound to this row's data. Reading the model
        // before flipping keeps the control and the flag in step. A click never clears other rows,
        // so more than one title can be checked.
        tempViewHolder.checked?.setOnClickListener {
            if (data?.isChecked == true) {
                tempViewHolder.checked!!.isChecked = false
                data.isChecked = false
            } else {
                tempViewHolder.checked!!.isChecked = true
                data?.isChecked = true
            }
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.ch_invoice_edite_information_item_layout
    }

}
