/*
 * Binds invoice log rows, reusing the contract log holder and layout. Each row shows an avatar
 * loaded by PhotoManager from the entry's head value, the operation date, and a description made
 * of two operator fields.
 */
package com.dalrerel.cloudcoach.business.invoice.adapter

import android.content.Context
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.business.contract.viewholder.ContractLogViewHolder
import com.dalrerel.cloudcoach.business.invoice.model.InvoiceLogDataEntity
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.im.manager.PhotoManager

class InvoiceLogAdapter(context:Context) : BaseAdapter<InvoiceLogDataEntity.DataEntity>(context)  {

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return ContractLogViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val viewHolder = holder as ContractLogViewHolder
        val data = dataList?.get(position)
        // The context is cast to a non-null Context and imgHead is asserted non-null before the
        // head is loaded.
        PhotoManager.setUserHead(context as Context,viewHolder.imgHead!!,data?.head)
        viewHolder.txtDate?.text = data?.opdate
        // The two fields are joined by a single space; a null field appears as the text "null".
        viewHolder.txtDesc?.text = data?.operatorname+" "+data?.operator
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_contract_log_item_layout
    }
}
