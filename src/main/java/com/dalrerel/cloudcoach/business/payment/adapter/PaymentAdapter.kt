/*
 * Binds each payment list entry to its row, filling client, amount, number, creator, write-off
 * status, project and date from the PaymentDataEntity.ListEntity at that position. BaseAdapter
 * supplies dataList and builds rows from getLayoutId and getViewHolder, which must return
 * PaymentViewHolder for the cast in onBindViewHolder to succeed.
 */
package com.dalrerel.cloudcoach.business.payment.adapter

import android.content.Context
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.business.payment.model.PaymentDataEntity
import com.dalrerel.cloudcoach.business.payment.viewholder.PaymentViewHolder
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class PaymentAdapter(context: Context) :
    BaseAdapter<PaymentDataEntity.ListEntity?>(context) {
    override fun getLayoutId(): Int {
        return R.layout.ch_payment_list_item_layout
    }

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return PaymentViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val viewHolder = holder as PaymentViewHolder
        val bean = dataList?.get(position)
        // The elvis fallbacks leave a field blank instead of showing "null" when the entry or its
        // value is null.
        viewHolder.txtClientName?.text = bean?.clientname?:""
        viewHolder.txtAmount?.text = bean?.returned_money?:""
        viewHolder.txtNum?.text = bean?.payment_num
        viewHolder.txtOwner?.text = "创建人：" + bean?.principalname
        viewHolder.txtStatus?.text = bean?.writeoff?:""
        // A null proname leaves only the 项目： label.
        if (bean?.proname == null) {
            viewHolder.txtProname?.text = "项目："
        } else {
            viewHolder.txtProname?.text = "项目：" + bean.proname
        }
        viewHolder.txtDate?.text = bean?.payment_date?:""
    }

}
