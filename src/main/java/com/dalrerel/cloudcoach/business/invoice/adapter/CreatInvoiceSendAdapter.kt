/*
 * Binds the delivery section of an invoice form: a list whose rows are either a header titled with
 * the delivery label or a client address entry, sharing one view holder. A row is treated as a
 * header when its model is null or sets isSendHeader. Detail rows show the client name and a
 * joined address, while the header shows a bold title and an add or edit icon chosen by isAddSend.
 */
package com.dalrerel.cloudcoach.business.invoice.adapter

import android.content.Context
import android.graphics.Color
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.business.invoice.model.InvoiceSelectSendModel
import com.dalrerel.cloudcoach.business.invoice.viewholder.CreatInvoiceSendViewHolder
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class CreatInvoiceSendAdapter(context: Context) : BaseAdapter<InvoiceSelectSendModel>(context) {

    override fun getLayoutId(): Int {
        return R.layout.ch_creat_invoice_send_list_layout
    }

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return CreatInvoiceSendViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        // A null dataList or a null entry gives a null model, which is drawn as a header.
        var model: InvoiceSelectSendModel? = dataList?.get(position)
        if (model != null && !model.isSendHeader) {
            (holder as CreatInvoiceSendViewHolder).let {
                it?.clientName?.let { it.visibility = View.VISIBLE }
                it?.addressText?.let { it.visibility = View.VISIBLE }
                it?.editeImage?.let { it.visibility = View.GONE }

                it?.clientName?.paint?.isFakeBoldText = false
                it?.clientName?.let { it.text = model!!.clientname }
                // Joins province, area and address detail with no separator between them. With a
                // null model the header branch runs, so this line is never reached.
                it?.addressText?.let { it.text = model!!.provincename + model!!.areaname + model?.addrmsg }
                // Each branch resets the background and the visibility of every view, so a reused
                // holder does not keep the other row kind's styling.
                it.itemView.setBackgroundColor(Color.parseColor("#ffffff"))
            }
        } else {
            // Section header row: title with an add/edit icon
            (holder as CreatInvoiceSendViewHolder).let {
                it?.clientName?.let { it.visibility = View.VISIBLE }
                it?.clientName?.let { it.text = "寄送信息" }
                it?.clientName?.paint?.isFakeBoldText = true
                it?.addressText?.let { it.visibility = View.GONE }
                it?.editeImage?.let { it.visibility = View.VISIBLE }
                // The add icon needs a non-null model with isAddSend set. Every other case,
                // including a null model, shows the edit icon.
                if (model != null && model.isAddSend) {
                    it?.editeImage?.let { it.setImageResource(R.mipmap.model_add_normal) }
                } else {
                    it?.editeImage?.let { it.setImageResource(R.mipmap.ch_contact_edit) }
                }
                it.itemView.setBackgroundColor(Color.parseColor("#f2f2f2"))
            }
        }
    }
}
