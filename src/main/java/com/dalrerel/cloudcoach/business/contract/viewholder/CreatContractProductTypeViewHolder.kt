/*
 * Caches the checkbox and the number, type name, creator, total money, creation time, audit time
 * and product money text views of one product-type row, each found once when the holder is built.
 */
package com.dalrerel.cloudcoach.business.contract.viewholder

import android.view.View
import android.widget.CheckBox
import android.widget.TextView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class CreatContractProductTypeViewHolder(itemView: View?) : BaseViewHolder(itemView) {

    /**
     * Like every field here, this is null when itemView is null or the layout has no such id, so
     * callers need safe calls.
     */
    var checked = itemView?.findViewById<CheckBox>(R.id.checked)
    var numberText = itemView?.findViewById<TextView>(R.id.numberText)
    var typeName = itemView?.findViewById<TextView>(R.id.typeName)
    var creatPeopleText = itemView?.findViewById<TextView>(R.id.creatPeopleText)
    var totalMoney = itemView?.findViewById<TextView>(R.id.totalMoney)
    var creatTimeText = itemView?.findViewById<TextView>(R.id.creatTimeText)
    var auditTimeText = itemView?.findViewById<TextView>(R.id.auditTimeText)
    var productMoney = itemView?.findViewById<TextView>(R.id.productMoney)

}
