/*
 * Binds each selectable product to a row showing its name, total amount and uninvoiced amount,
 * with a checkbox that mirrors the model's isChecked flag. A tap flips both the box and the model
 * flag. The selection is therefore kept in the data list rather than in the view, and it survives
 * row recycling because each bind restores the box from the model.
 */
package com.dalrerel.cloudcoach.business.invoice.adapter

import android.content.Context
import android.view.View

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.business.invoice.model.InvoiceSelectProductModel
import com.dalrerel.cloudcoach.business.invoice.viewholder.InvoiceAddProductViewHolder
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class InvoiceAddProductItemAdapter(context: Context) : BaseAdapter<InvoiceSelectProductModel>(context) {
    override fun getViewHolder(itemView: View): BaseViewHolder {
        return InvoiceAddProductViewHolder(itemView)
    }

    override fun getLayoutId(): Int {
       return R.layout.ch_invoice_add_product_item_layout;
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val viewHolder = holder as InvoiceAddProductViewHolder
        val model =  dataList?.get(position)
        viewHolder.productName?.text = model?.product_name
        viewHolder.moreMoney?.text = "总金额(万):" + model?.total_price
        viewHolder.noMoney?.text = "未开票(万):" + model?.noinvoice_money
        // Sets the box to false as well as to true, because a recycled checkbox would otherwise
        // keep the state of the row it showed before.
        if (model?.isChecked == true) {
            viewHolder.checked!!.isChecked = true
        } else {
            viewHolder.checked!!.isChecked = false
        }
        // The listener captures the model from this bind and decides from its flag, not from the
        // box's state, so the box and the model match after each tap.
        viewHolder.checked?.setOnClickListener {
            if (model?.isChecked == true) {
                viewHolder.checked!!.isChecked = false
                model?.isChecked = false
            } else {
                viewHolder.checked!!.isChecked = true
                model?.isChecked = true
            }
        }
    }
}
