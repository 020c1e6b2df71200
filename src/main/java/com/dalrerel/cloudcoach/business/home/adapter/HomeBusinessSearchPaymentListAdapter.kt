/*
 * Binds payment search results into one list whose rows are either section headers or payment
 * entries, sharing one layout and view holder. BaseAdapter inflates getLayoutId and wraps it with
 * getViewHolder. onBindViewHolder then uses each model's isHeader flag to pick which child views
 * show and fills them from the model.
 */
package com.dalrerel.cloudcoach.business.home.adapter

import android.content.Context
import android.view.View

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.business.home.model.HomeSearchListModel
import com.dalrerel.cloudcoach.business.home.viewholder.HomeSearchPaymentViewHolder
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class HomeBusinessSearchPaymentListAdapter(context: Context) : BaseAdapter<HomeSearchListModel.PAYMENTDTO>(context) {

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return HomeSearchPaymentViewHolder(itemView)
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_home_search_payment_item_layout;
    }

    /**
     * Calls super first, so the base binding runs before this method sets visibility and text on
     * the same holder.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        (holder as HomeSearchPaymentViewHolder).apply {
            // A null dataList gives a null model, which fails the isHeader check and falls into
            // the entry branch with empty fallback text.
            val model = dataList?.get(position)
            // A header row only shows the section title
            if (model?.isHeader == true) {
                moneyType?.setVisibility(View.GONE)
                txtClientName?.setVisibility(View.GONE)
                txtAmount?.setVisibility(View.GONE)
                money?.setVisibility(View.GONE)
                txtProname?.setVisibility(View.GONE)
                txtStatus?.setVisibility(View.GONE)
                txtOwner?.setVisibility(View.GONE)
                txtDate?.setVisibility(View.GONE)
                txtNum?.text = "回款"

            } else {
                // Every field is shown again because holders are reused: a view hidden while bound
                // as a header would stay hidden on an entry row.
                moneyType?.setVisibility(View.VISIBLE)
                money?.setVisibility(View.VISIBLE)
                txtClientName?.setVisibility(View.VISIBLE)
                txtAmount?.setVisibility(View.VISIBLE)
                txtProname?.setVisibility(View.VISIBLE)
                txtStatus?.setVisibility(View.VISIBLE)
                txtOwner?.setVisibility(View.VISIBLE)
                txtDate?.setVisibility(View.VISIBLE)
                txtNum?.setVisibility(View.VISIBLE)
                txtClientName?.text = model?.name ?: ""
                txtAmount?.text = model?.paymentmoney ?: ""
                txtNum?.text = model?.payment_num
                txtOwner?.text = "负责人：${model?.realname}"
                txtStatus?.text = model?.statusname ?: ""
                txtProname?.text = "项目：${model?.newproname}"
                txtDate?.text = model?.time ?: ""
            }
        }
    }
}
