/*
 * Holds one selectable receivable row and binds a ReceivableSelectItemModel to it. bindView copies
 * payment_num, countmoney and createtime into the texts and syncs the checkbox with the model's
 * isChecked, which keeps the selection state across recycling.
 */
package com.dalrerel.cloudcoach.business.invoice.viewholder

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.business.invoice.model.ReceivableSelectItemModel
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class ReceivableSelectItemParentViewHolder(itemView: View?) : BaseViewHolder(itemView) {

    var titleName: TextView? = null

    var timeText: TextView? = null

    var moreMoney: TextView? = null

    var checked: CheckBox? = null

    init {
        titleName = itemView?.findViewById(R.id.titleName)
        timeText = itemView?.findViewById(R.id.timeText)
        moreMoney = itemView?.findViewById(R.id.moreMoney)
        checked = itemView?.findViewById(R.id.checked)
    }

    fun bindView(itemData: ReceivableSelectItemModel, position: Int) {
        titleName?.text = itemData.payment_num
        moreMoney?.text = itemData.countmoney
        timeText?.text = itemData.createtime
        // Both branches assign a value, since a reused holder would otherwise keep the previous
        // row's check mark.
        if (itemData.isChecked) {
            checked!!.isChecked = true
        } else {
            checked!!.isChecked = false
        }
        // Each bind replaces the listener, so a click flips the current itemData. The new state
        // comes from the model, not from the box.
        checked?.setOnClickListener {
            if (itemData.isChecked) {
                checked!!.isChecked = false
                itemData.isChecked = false
            } else {
                checked!!.isChecked = true
                itemData.isChecked = true
            }
        }
    }
}
