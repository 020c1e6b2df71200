/*
 * Shows product rows grouped under header rows. An item whose isHeader is true renders as a
 * header, and any other item renders as a product, both in the same holder and layout. Because a
 * recycled holder can switch between the two kinds, each branch sets the text and the bold state
 * of both views.
 */
package com.dalrerel.cloudcoach.business.invoice.adapter

import android.content.Context
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.business.invoice.model.InvoiceOtherReceivableDataEntity
import com.dalrerel.cloudcoach.business.invoice.viewholder.InvoiceProductReceivableViewHolder
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class InvoiceProductReceivableAdapter(context: Context) :
    BaseAdapter<InvoiceOtherReceivableDataEntity.ProductdataDTO.ProductDTO>(context) {

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return InvoiceProductReceivableViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val viewHolder: InvoiceProductReceivableViewHolder = holder as InvoiceProductReceivableViewHolder
        val data = dataList?.get(position)
        if (data?.isHeader == true){
            // A header row puts countmoney in the amount slot and a fixed caption in the name
            // slot, both in bold.
            viewHolder.txtKpTotal?.text = "实际开票价(万元):"+data?.countmoney
            viewHolder.productName?.text = "回款编号"
            viewHolder.txtKpTotal?.paint?.isFakeBoldText=true
            viewHolder.productName?.paint?.isFakeBoldText=true
        }else{
            // Bold is cleared because the holder may last have shown a header; without this,
            // product rows could stay bold.
            viewHolder.txtKpTotal?.paint?.isFakeBoldText=false
            viewHolder.productName?.paint?.isFakeBoldText=false
            viewHolder.productName?.text = data?.product_name ?:""
            // Both amounts share one line, separated by three spaces, each after its own label.
            viewHolder.txtKpTotal?.text = "回款额(万):"+data?.total_price + "   实际开票价(万元):"+data?.invoice_money
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_invoice_receivable_product_list_child_item
    }
}
