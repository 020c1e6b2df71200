/*
 * Binds invoice search results into the same holder type as the contract list, but with an invoice
 * layout. Each INVOICEDTO is either a section header, which keeps only the code text set to a
 * fixed invoice label, or an invoice row. An invoice row shows its name, number, amount,
 * responsible person and status.
 */
package com.dalrerel.cloudcoach.business.home.adapter

import android.content.Context
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.business.home.model.HomeSearchListModel
import com.dalrerel.cloudcoach.business.home.viewholder.HomeSearchContractViewHolder
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class HomeBusinessSearchInvoiceListAdapter(context: Context) :
    BaseAdapter<HomeSearchListModel.INVOICEDTO>(context) {
    /**
     * The contract holder is reused here, so the invoice layout is read through its view fields.
     */
    override fun getViewHolder(itemView: View): BaseViewHolder? {
        return HomeSearchContractViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val holders = holder as HomeSearchContractViewHolder
        val value =dataList
        val data=value?.get(position)
        // Headers hide the detail views. The other branch shows them again because a
        // holder may be reused for either kind of row.
        if (data?.isHeader==true)
        {
            holders?.txtTitle?.visibility= View.GONE
            holders?.txtMoney?.visibility= View.GONE
            holders?.txtClient?.visibility= View.GONE
            holders?.txtStatus?.visibility= View.GONE
            holders?.money?.visibility= View.GONE
            // txtCode holds the header label and is overwritten with the invoice number on normal
            // rows.
            holders?.txtCode?.text="发票"
        }else{
            holders?.money?.visibility= View.VISIBLE
            holders?.txtTitle?.visibility= View.VISIBLE
            holders?.txtMoney?.visibility= View.VISIBLE
            holders?.txtClient?.visibility= View.VISIBLE
            holders?.txtStatus?.visibility= View.VISIBLE
            holders?.txtTitle?.visibility= View.VISIBLE
            holders?.txtTitle?.visibility= View.VISIBLE
            // The title field shows the invoice's name; toString makes a missing value read
            // "null".
            holders?.txtTitle?.text= data?.name.toString()
            holders?.txtCode?.text= data?.invoicenum.toString()
            holders?.txtMoney?.text= data?.iamount.toString()
            // The responsible person gets a fixed prefix, so "B" shows as "负责人:B".
            holders?.txtClient?.text= "负责人:"+data?.realname
            holders?.txtStatus?.text= data?.statusname.toString()
        }

    }

    override fun getLayoutId(): Int = R.layout.ch_home_search_invoice_item_layout
}
