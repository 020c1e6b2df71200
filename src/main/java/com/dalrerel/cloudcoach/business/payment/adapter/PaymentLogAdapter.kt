/*
 * Binds contract log entries into list rows for the payment screens, reusing the contract log row
 * layout and ContractLogViewHolder. getLayoutId and getViewHolder give the base adapter its row
 * layout and holder type. onBindViewHolder then fills each holder from the dataList entry at that
 * position.
 */
package com.dalrerel.cloudcoach.business.payment.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.business.contract.model.ContractLogDataEntity
import com.dalrerel.cloudcoach.business.contract.viewholder.ContractLogViewHolder
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.im.manager.PhotoManager

class PaymentLogAdapter(context: Context): BaseAdapter<ContractLogDataEntity.DataEntity>(context) {
    override fun getLayoutId(): Int {
        return R.layout.ch_contract_log_item_layout
    }

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return ContractLogViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        // The cast holds only while getViewHolder keeps returning ContractLogViewHolder; any other
        // holder type throws ClassCastException here.
        val logHolder = holder as ContractLogViewHolder
        val  item =  dataList?.get(position)
        PhotoManager.setUserHead(context as Context, logHolder.imgHead as ImageView, item?.head)
        logHolder.txtDate?.text = item?.opdate
        logHolder.txtDesc?.text = "${item?.operatorname} ${item?.operator}"
    }
}
