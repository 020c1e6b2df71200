/*
 * Binds InvoiceSelectSendModel rows into a selectable address list. Each row shows the client
 * name, a joined address and a check control that mirrors and toggles the model's isChecked flag.
 * The model holds the selection rather than the view, so rebinding restores it.
 */
package com.dalrerel.cloudcoach.business.invoice.adapter

import android.content.Context
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.business.invoice.model.InvoiceSelectSendModel
import com.dalrerel.cloudcoach.business.invoice.viewholder.InvoiceEditeAddressViewHolder
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class InvoiceEditeAddressItemAdapter(context: Context) : BaseAdapter<InvoiceSelectSendModel>(context) {

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return InvoiceEditeAddressViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val tempViewHolder: InvoiceEditeAddressViewHolder = holder as InvoiceEditeAddressViewHolder
        val data: InvoiceSelectSendModel? = dataList?.get(position)
        tempViewHolder.titleName?.text = data?.clientname
        // The province, area and detail parts are joined with no separator, and any null part is
        // inserted as the text "null".
        tempViewHolder.addressName?.text = "${data?.provincename}${data?.areaname}${data?.addrmsg}"
        // This is set on every bind so that a recycled holder does not keep another row's check
        // state. The layout must supply the check view, because !! throws if it is null.
        if (data?.isChecked == true) {
            tempViewHolder.checked!!.isChecked = true
        } else {
            tempViewHolder.checked!!.isChecked = false
        }
        // A new listener replaces the old one on each bind and captures this row's data. A click
        // flips only this row's flag, so several rows can be checked at once. With null data, the
        // control is still set to checked, but nothing is stored.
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
        return R.layout.ch_invoice_edite_address_item_layout
    }

}
