/*
 * Fills rows of a contract's payment plan. Each row gets an ordinal title chosen from its
 * position, plus the item's share percentage, amount, expected collection time and reminder time,
 * each behind a fixed Chinese label.
 */
package com.dalrerel.cloudcoach.business.contract.adapter

import android.content.Context
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.business.contract.model.ContractPaymentPlanEntity
import com.dalrerel.cloudcoach.business.contract.viewholder.ContractPaymentPlanViewHolder
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class ContractPaymentPlanAdapter(context: Context) :
    BaseAdapter<ContractPaymentPlanEntity>(context) {

    override fun getLayoutId(): Int {
        return R.layout.ch_contract_paymentplan_item_layout
    }

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return ContractPaymentPlanViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        // The title depends on the position, not on the item, so reordering the list renames the
        // rows.
        var contractVH = holder as ContractPaymentPlanViewHolder

        var paymentPlanModel = dataList?.get(position)

        // Titles exist only for positions 0 to 4 (first to fifth payment); later positions get
        // an empty planTitle in this bind.
        when (position) {
            0 -> {
                contractVH.planTitle?.text = "首次回款"
            }
            1 -> {
                contractVH.planTitle?.text = "二次回款"
            }
            2 -> {
                contractVH.planTitle?.text = "三次回款"

            }
            3 -> {
                contractVH.planTitle?.text = "四次回款"
            }
            4 -> {
                contractVH.planTitle?.text = "五次回款"
            }
            else -> {
                contractVH.planTitle?.text = ""
            }
        }
        // Leading spaces pad the label, and the percent sign is appended here, so a scale of 30
        // renders as "   比例: 30%".
        contractVH.scaleCount?.text = "   比例: ${paymentPlanModel?.scale}%"
        contractVH.txtAmount?.text = paymentPlanModel?.gamount
        // gtime fills the expected collection time and gtime_notice fills the reminder line.
        contractVH.startTime?.text = "预计收款时间: ${paymentPlanModel?.gtime}"
        contractVH.endTime?.text = "预计提醒: ${paymentPlanModel?.gtime_notice}"

    }
}
