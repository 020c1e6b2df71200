/*
 * Binds editable product rows for a payment, letting the user type the current payment amount for
 * each product and tick the product. A TextWatcher writes text typed into editPrice straight back
 * into that item's returned_money, and the checkbox flips isChecked, so dataList carries the
 * edits. Because rows are recycled, each bind detaches the previous watcher kept in the EditText's
 * tag before setting the new text, then attaches a fresh one.
 */
package com.dalrerel.cloudcoach.business.payment.adapter

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.business.invoice.model.InvoiceSelectProductModel
import com.dalrerel.cloudcoach.business.payment.viewholder.PaymentEditeProductViewHolder
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class PaymentEditeProductItemAdapter (context: Context) :
    BaseAdapter<InvoiceSelectProductModel?>(context) {

    override fun getLayoutId(): Int {
        return R.layout.ch_payment_edite_product_item_layout
    }

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return PaymentEditeProductViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val viewHolder = holder as PaymentEditeProductViewHolder
        val bean = dataList?.get(position)
        viewHolder.productName?.text = bean?.product_name
        viewHolder.noMoney?.text = "未回款(万):" + bean?.noreturned_money
        // Removing the old watcher before setText matters: otherwise loading this item's amount
        // would fire the watcher bound to the row's previous item and overwrite that item's
        // returned_money.
        if (viewHolder.editPrice?.tag is TextWatcher) {
            viewHolder.editPrice?.removeTextChangedListener(viewHolder.editPrice?.tag as TextWatcher)
        }
        viewHolder.editPrice?.setText(bean?.returned_money)
        // The keyboard action moves focus to the next focusable view below, such as the next row's
        // amount field; returning true consumes the action.
        viewHolder.editPrice?.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (null != view) {
                    val editTextNext = view.focusSearch(View.FOCUS_DOWN)
                    editTextNext?.requestFocus(View.FOCUS_DOWN)
                }
                return true
            }
        })


        //edittext 编辑监听
        var editPriceWatcher: TextWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(e: Editable) {
                // Changes made while the field is disabled are not written to the model.
                if (!viewHolder.editPrice!!.isEnabled) {
                    return
                }
                // An emptied field stores "0", so clearing a value of "1.5" leaves returned_money
                // as "0" rather than empty.
                if (viewHolder.editPrice?.text.toString().length > 0) {
                    bean?.returned_money = viewHolder.editPrice?.text.toString()
                } else {
                    bean?.returned_money = "0"
                }
            }
        }
        viewHolder.editPrice?.addTextChangedListener(editPriceWatcher)
        // The tag keeps this watcher so the next bind of this holder can remove it.
        viewHolder.editPrice?.tag = editPriceWatcher

        // The checkbox state comes from the model on each bind, and the click handler keeps the
        // model and the box in step.
        if (bean != null && bean.isChecked){
            viewHolder.checked!!.isChecked = true
        }else{
            viewHolder.checked!!.isChecked = false
        }
        viewHolder.checked?.setOnClickListener {
            if (bean != null && bean.isChecked){
                viewHolder.checked!!.isChecked = false
                bean?.isChecked = false
            }else{
                viewHolder.checked!!.isChecked = true
                bean?.isChecked = true
            }
        }
    }

}
