/*
 * Caches one row's five text views by id at construction, so binding can fill them without
 * searching the view tree.
 */
package com.dalrerel.cloudcoach.business.contract.viewholder

import android.view.View
import android.widget.TextView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class ContractPaymentPlanViewHolder(itemView: View?) : BaseViewHolder(itemView) {
    var planTitle: TextView? = null//title
    var scaleCount: TextView? = null//分配比例
    var txtAmount: TextView? = null//总金额
    var startTime:TextView? = null
    var endTime:TextView? = null

    /**
     * Each lookup returns null when itemView is null or the id is missing, so callers need safe
     * calls on every field.
     */
    init {
        planTitle = itemView?.findViewById(R.id.planTitle)
        scaleCount = itemView?.findViewById(R.id.scaleCount)
        txtAmount = itemView?.findViewById(R.id.txtAmount)
        startTime = itemView?.findViewById(R.id.startTime)
        endTime = itemView?.findViewById(R.id.endTime)
    }
}
