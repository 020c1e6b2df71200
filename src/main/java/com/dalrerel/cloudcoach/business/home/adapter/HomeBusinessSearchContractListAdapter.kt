/*
 * Binds contract search results, where each CONTRACTDTO is either a section header or a contract
 * row, into HomeSearchContractViewHolder. A header keeps only the code text, set to a fixed
 * contract label. Other rows fill in the title, number, amount, client and status. Rows come from
 * the base adapter's dataList, looked up by position.
 */
package com.dalrerel.cloudcoach.business.home.adapter

import android.content.Context
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.business.home.model.HomeSearchListModel
import com.dalrerel.cloudcoach.business.home.viewholder.HomeSearchContractViewHolder
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class HomeBusinessSearchContractListAdapter(context: Context) :
    BaseAdapter<HomeSearchListModel.CONTRACTDTO>(context) {
    override fun getViewHolder(itemView: View): BaseViewHolder? {
        return HomeSearchContractViewHolder(itemView)
    }

    override fun onBindViewHolder(
        holder: BaseViewHolder,
        position: Int
    ) {
        super.onBindViewHolder(holder, position)
        // The cast holds because getViewHolder always creates this holder type.
        val holders = holder as HomeSearchContractViewHolder
        val value =dataList
        val data=value?.get(position)
        // Header rows hide the detail views. The other branch shows them again
        // because holders are reused across both kinds of row.
        if (data?.isHeader==true)
        {
            holders?.txtTitle?.visibility= View.GONE
            holders?.txtMoney?.visibility= View.GONE
            holders?.txtClient?.visibility= View.GONE
            holders?.txtStatus?.visibility= View.GONE
            holders?.money?.visibility= View.GONE
            // txtCode serves as the header label and is overwritten with the contract number on
            // normal rows.
            holders?.txtCode?.text="合同"
        }else{
            holders?.money?.visibility= View.VISIBLE
            holders?.txtTitle?.visibility= View.VISIBLE
            holders?.txtMoney?.visibility= View.VISIBLE
            holders?.txtClient?.visibility= View.VISIBLE
            holders?.txtStatus?.visibility= View.VISIBLE
            holders?.txtTitle?.visibility= View.VISIBLE
            holders?.txtTitle?.visibility= View.VISIBLE
            // toString on a nullable field turns a missing value into the text "null" rather than
            // failing.
            holders?.txtTitle?.text= data?.contracttitle.toString()
            holders?.txtCode?.text= data?.contractnum.toString()
            holders?.txtMoney?.text= data?.contractamount.toString()
            // The client name gets a fixed prefix, so a client "A" shows as "客户:A".
            holders?.txtClient?.text= "客户:"+data?.name
            holders?.txtStatus?.text= data?.statusname.toString()
        }

    }

    /**
     * The inflated layout is read through the contract holder's view fields.
     */
    override fun getLayoutId(): Int = R.layout.ch_home_search_contract_item_layout
}
