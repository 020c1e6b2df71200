/*
 * Binds AddInvoiceProductModel rows for an invoice detail list. A row flagged isProductHeader acts
 * as a section header, and every other row shows one invoice product's fields. Binding also writes
 * the row's position into the model, so each item records where it was last shown.
 */
package com.dalrerel.cloudcoach.business.invoice.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.business.invoice.model.AddInvoiceProductModel
import com.dalrerel.cloudcoach.business.invoice.viewholder.CreatMakeInvoiceDetailProductViewHolder
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class InvoiceDetailInvoiceProductAdapter(context: Context) : BaseAdapter<AddInvoiceProductModel>(context) {

    var itemSelectIndex = 0
    var isEdite = false
    var moreMoney: String? = "0"
    var chooseMap: HashMap<String, AddInvoiceProductModel> = HashMap()

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return CreatMakeInvoiceDetailProductViewHolder(itemView)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val tempViewHolder: CreatMakeInvoiceDetailProductViewHolder = holder as CreatMakeInvoiceDetailProductViewHolder
        val data: AddInvoiceProductModel? = dataList?.get(position)
        // This is refreshed on every bind, so positonIndex follows the current position after the
        // list changes. It is skipped when data is null.
        data?.positonIndex = position

        // Header rows show only the fixed section title on a grey background. Product rows hide
        // the title and show seven labelled fields on white.
        if (data?.isProductHeader == true) {
            tempViewHolder.sectionTitle?.visibility = View.VISIBLE
            tempViewHolder.sectionTitle?.text = "开票项目"
            tempViewHolder.productName?.visibility = View.GONE
            tempViewHolder.guigeName?.visibility = View.GONE
            tempViewHolder.unit?.visibility = View.GONE
            tempViewHolder.num?.visibility = View.GONE
            tempViewHolder.price?.visibility = View.GONE
            tempViewHolder.invoiceMoney?.visibility = View.GONE
            tempViewHolder.rate?.visibility = View.GONE
            tempViewHolder.itemView.setBackgroundColor(Color.parseColor("#f2f2f2"))
        } else {
            // Each branch sets every field's visibility and the background explicitly, because a
            // recycled holder may last have been used for the other kind of row.
            tempViewHolder.sectionTitle?.visibility = View.GONE
            tempViewHolder.productName?.visibility = View.VISIBLE
            tempViewHolder.guigeName?.visibility = View.VISIBLE
            tempViewHolder.unit?.visibility = View.VISIBLE
            tempViewHolder.num?.visibility = View.VISIBLE
            tempViewHolder.price?.visibility = View.VISIBLE
            tempViewHolder.invoiceMoney?.visibility = View.VISIBLE
            tempViewHolder.rate?.visibility = View.VISIBLE
            // Each text is a fixed caption followed by the value. Kotlin string concatenation
            // turns null into the text "null", so a missing field, or a null data item, shows as
            // the caption followed by null.
            tempViewHolder.productName?.text = "开票项目:" + data?.name
            tempViewHolder.guigeName?.text = "规格:" + data?.guige
            tempViewHolder.unit?.text = "单位:" + data?.unit
            tempViewHolder.num?.text = "数量:" + data?.num
            tempViewHolder.price?.text = "价格:" + data?.price
            // The amount caption marks the figure as being in units of ten thousand. The value is
            // shown as stored, and no scaling happens here.
            tempViewHolder.invoiceMoney?.text = "开票金额(万):" + data?.amount
            tempViewHolder.rate?.text = "税率:" + data?.rate
            tempViewHolder.itemView.setBackgroundColor(Color.parseColor("#ffffff"))
        }


    }

    override fun getLayoutId(): Int {
        return R.layout.ch_make_invoice_detail_product_list_layout
    }

}
