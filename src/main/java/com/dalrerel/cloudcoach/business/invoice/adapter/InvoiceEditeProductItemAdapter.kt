/*
 * Binds each row of an editable product list: the product name, its total and not-yet-invoiced
 * amounts, an amount field the user can type into, and a check box. Both the typed amount and the
 * check state are written straight into that row's model object in dataList, so the list holds the
 * user's input and can be read back later. getViewHolder and getLayoutId supply the holder class
 * and layout resource that BaseAdapter asks for.
 */
package com.dalrerel.cloudcoach.business.invoice.adapter

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.business.invoice.model.InvoiceSelectProductModel
import com.dalrerel.cloudcoach.business.invoice.viewholder.InvoiceEditeProductViewHolder
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class InvoiceEditeProductItemAdapter(context: Context) :
    BaseAdapter<InvoiceSelectProductModel>(context) {

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return InvoiceEditeProductViewHolder(itemView)
    }

    /**
     * The order matters here. The old watcher is removed before setText, so loading this row's
     * value cannot fire a watcher that writes into another row's model. The new watcher is added
     * only after setText, so loading the value never writes back.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val viewHolder = holder as InvoiceEditeProductViewHolder
        val model = dataList?.get(position)
        viewHolder.productName?.text = model?.product_name
        viewHolder.totalMoney?.text = "总金额(万):" + model?.total_price
        viewHolder.noMoney?.text = "未开票(万):" + model?.noinvoice_money
        // A recycled view still carries the watcher of its previous item
        if (viewHolder.editPrice?.tag is TextWatcher) {
            viewHolder.editPrice?.removeTextChangedListener(viewHolder.editPrice?.tag as TextWatcher)
        }
        viewHolder.editPrice?.setText(model?.input_money)
        // Move focus to the next field below
        viewHolder.editPrice?.setOnEditorActionListener { v, _, _ ->
            v?.focusSearch(View.FOCUS_DOWN)?.requestFocus(View.FOCUS_DOWN)
            // Returning true marks the editor action as handled.
            true
        }
        val editPriceWatcher: TextWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                // Text reaches the model only while the field is enabled, and an empty field is
                // stored as "0": clearing "12.5" stores "0", not "".
                if (viewHolder.editPrice?.isEnabled as Boolean) {
                    model?.input_money =
                        if (viewHolder.editPrice?.text.toString().isNotEmpty()) viewHolder.editPrice?.text.toString() else 0.toString()
                }
            }
        }
        viewHolder.editPrice?.addTextChangedListener(editPriceWatcher)
        // The view's tag keeps this watcher so the next bind of this recycled view can find it and
        // remove it.
        viewHolder.editPrice?.tag = editPriceWatcher
        // The box is set from the model on every bind because a recycled view keeps the last row's
        // state. A null or false flag shows as unchecked.
        viewHolder.checked!!.isChecked = model?.isChecked == true
        viewHolder.checked?.setOnClickListener {
            // The new state comes from the model's flag, not from the box, and both are then set
            // to it, so view and model stay equal.
            val isChecked =!(model?.isChecked == true)
            viewHolder.checked!!.isChecked = isChecked
            model?.isChecked = isChecked
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_invoice_edite_product_item_layout
    }

}
