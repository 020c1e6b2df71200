/*
 * Binds write-off search results, where each row is either a section header or a write-off entry
 * sharing one layout and holder. The model's isHeader flag decides which views show and what text
 * fills them, as in the payment adapter but with a separate payNum view.
 */
package com.dalrerel.cloudcoach.business.home.adapter

import android.content.Context
import android.view.View

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.business.home.model.HomeSearchListModel
import com.dalrerel.cloudcoach.business.home.viewholder.HomeSearchWriteoffViewHolder
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class HomeBusinessSearchWriteoffListAdapter(context: Context) : BaseAdapter<HomeSearchListModel.CANCELDTO>(context) {

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return HomeSearchWriteoffViewHolder(itemView)
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_home_search_writeoff_item_layout;
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        (holder as HomeSearchWriteoffViewHolder).apply {
            val model = dataList?.get(position)
            // A header row only shows the section title
            if (model?.isHeader == true) {
                moneyType?.setVisibility(View.GONE)
                txtClientName?.setVisibility(View.GONE)
                txtAmount?.setVisibility(View.GONE)
                money?.setVisibility(View.GONE)
                txtOwner?.setVisibility(View.GONE)
                txtDate?.setVisibility(View.GONE)
                payNum?.visibility = View.GONE


                // txtNum is not hidden in this branch, so the title appears in the one text view
                // left on screen.
                txtNum?.text = "核销"
            } else {
                // All fields are shown again because a recycled holder may still carry the
                // visibility set for a header row.
                moneyType?.setVisibility(View.VISIBLE)
                payNum?.visibility = View.VISIBLE
                money?.setVisibility(View.VISIBLE)
                txtClientName?.setVisibility(View.VISIBLE)
                txtAmount?.setVisibility(View.VISIBLE)
                txtOwner?.setVisibility(View.VISIBLE)
                txtDate?.setVisibility(View.VISIBLE)
                txtNum?.setVisibility(View.VISIBLE)
                txtClientName?.text = model?.name ?: ""
                // payNum takes the payment number, so txtNum is free for the invoice number below.
                payNum?.text = model?.payment_num?:""
                txtAmount?.text = model?.paymentmoney ?: ""
                // Entry rows use txtNum for the labelled invoice number, not the payment number
                // the payment adapter puts there.
                txtNum?.text = "发票号:${model?.kpnum}"
                txtOwner?.text = "负责人：${model?.realname}"
                txtDate?.text = model?.time ?: ""
            }
        }
    }
}
