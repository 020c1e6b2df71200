/*
 * Binds the rows of a product/service list for building an invoice, where each item is either a
 * section header or a product line with money amounts. A row counts as a header when its model is
 * null or flags itself as a header, and both kinds share one view holder and one layout. Detail
 * rows show the product name and three amounts rounded to two decimals, falling back to the total
 * price when a field is empty. The screen must set moreMoney and isReceivable before binding,
 * because onBindViewHolder reads them directly.
 */
package com.dalrerel.cloudcoach.business.invoice.adapter

import android.content.Context
import android.graphics.Color
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.business.invoice.model.InvoiceSelectProductModel
import com.dalrerel.cloudcoach.business.invoice.viewholder.CreatInvoiceProductViewHolder
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class CreatInvoiceProductAdapter(context: Context) : BaseAdapter<InvoiceSelectProductModel>(context) {
    /**
     * Put into the header title exactly as stored, so 12.5f shows as "12.5" and a null value shows
     * as "null".
     */
    var moreMoney: Float? = 0.0f
    /**
     * Only the value true switches detail rows to receivable labels. False and null both keep the
     * invoice labels.
     */
    var isReceivable: Boolean? = false

    override fun getLayoutId(): Int {
        return R.layout.ch_creat_invoice_product_list_layout
    }

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return CreatInvoiceProductViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        // A null dataList or a null entry gives a null model, which takes the header branch below.
        var model: InvoiceSelectProductModel? = dataList?.get(position)
        if (model != null && !model.isProductHeader) {
            (holder as CreatInvoiceProductViewHolder).let {
                it?.productName?.let { it.visibility = View.VISIBLE }
                it?.totalNumber?.let { it.visibility = View.VISIBLE }
                it?.noMoney?.let { it.visibility = View.VISIBLE }
                it?.lastMoney?.let { it.visibility = View.VISIBLE }
                it?.editeImage?.let { it.visibility = View.GONE }

                it?.productName?.paint?.isFakeBoldText = false
                it?.productName?.let { it.text = model!!.product_name }

                if (model!!.product_id == "") {
                    it?.totalNumber?.let { it.text = "总金额(万):0" }
                } else {
                    it?.totalNumber?.let {
                        // Rounds to two decimals by scaling, rounding to a Long and scaling back.
                        // For example, 12.345 becomes 1234.5, then 1235, then 12.35, while 12.3
                        // prints as "12.3" with no padding.
                        it.text = "总金额(万):" + (Math.round(model!!.total_price!!.toDouble() * 100) / 100.toDouble()).toString()
                    }
                }

                // When the uninvoiced amount is "0", empty or null, the total price is shown
                // instead.
                if ("0".equals(model!!.noinvoice_money) || "".equals(model!!.noinvoice_money) || model!!.noinvoice_money == null) {
                    it?.noMoney?.let {
                        it.text = "未开票(万):" + (Math.round(model!!.total_price?.toDouble()!! * 100) / 100.toDouble()).toString()
                    }
                } else {
                    it?.noMoney?.let {
                        it.text = "未开票(万):" + (Math.round(model!!.noinvoice_money!!.toDouble() * 100) / 100.toDouble()).toString()
                    }
                }

                // When the actual invoiced amount is "0", empty or null, the total price is shown
                // instead.
                if ("0".equals(model!!.input_money) || "".equals(model!!.input_money) || model!!.input_money == null) {
                    it?.lastMoney?.let {
                        it.text = "实际开票(万)" + (Math.round(model!!.total_price!!.toDouble() * 100) / 100.toDouble()).toString()
                    }
                } else {
                    it?.lastMoney?.let {
                        it.text = "实际开票(万)" + (Math.round(model!!.input_money!!.toDouble() * 100) / 100.toDouble()).toString()
                    }
                }

                // Changes the first line's label to the received amount but keeps total_price as
                // its value. The two lines below are then computed again with the same fallback
                // rules.
                if (isReceivable == true) {
                    it?.totalNumber?.let {
                        it.text = "已回款(万):" + (Math.round(model!!.total_price!!.toDouble() * 100) / 100.toDouble()).toString()
                    }

                    if ("0".equals(model!!.noinvoice_money) || "".equals(model!!.noinvoice_money) || model!!.noinvoice_money == null) {
                        it?.noMoney?.let {
                            it.text = "未开票(万):" + (Math.round(model!!.total_price!!.toDouble() * 100) / 100.toDouble()).toString()
                        }
                    } else {
                        it?.noMoney?.let {
                            it.text = "未开票(万):" + (Math.round(model!!.noinvoice_money!!.toDouble() * 100) / 100.toDouble()).toString()
                        }
                    }

                    if ("0".equals(model!!.input_money) || "".equals(model!!.input_money) || model!!.input_money == null) {
                        it?.lastMoney?.let {
                            it.text = "实际开票(万)" + (Math.round(model!!.total_price!!.toDouble() * 100) / 100.toDouble()).toString()
                        }
                    } else {
                        it?.lastMoney?.let {
                            it.text = "实际开票(万)" + (Math.round(model!!.input_money!!.toDouble() * 100) / 100.toDouble()).toString()
                        }
                    }
                }
                it.itemView.setBackgroundColor(Color.parseColor("#ffffff"))
            }
        } else {
            // Section header row: title with the total amount and an add/edit icon
            (holder as CreatInvoiceProductViewHolder).let {
                it?.productName?.let { it.visibility = View.VISIBLE }
                // The title embeds moreMoney, so a change to that field shows only after this
                // header row is bound again.
                it?.productName?.let { it.text = "产品/服务（" + moreMoney + "万元)" }
                it?.productName?.paint?.isFakeBoldText = true
                it?.totalNumber?.let { it.visibility = View.GONE }
                it?.noMoney?.let { it.visibility = View.GONE }
                it?.lastMoney?.let { it.visibility = View.GONE }
                it?.editeImage?.let { it.visibility = View.VISIBLE }
                // A null model has no flags, so it gets the edit icon, not the add icon.
                if (model != null && model.isAddProduct) {
                    it?.editeImage?.let { it.setImageResource(R.mipmap.model_add_normal) }
                } else {
                    it?.editeImage?.let { it.setImageResource(R.mipmap.ch_contact_edit) }
                }
                it.itemView.setBackgroundColor(Color.parseColor("#f2f2f2"))
            }
        }
    }
}
