/*
 * Caches one row's CheckBox and seven text views by id. Five are set by property initializers and
 * three in init. Kotlin runs both in declaration order, so the initializers finish before init
 * runs.
 */
package com.dalrerel.cloudcoach.business.contract.viewholder

import android.view.View
import android.widget.CheckBox
import android.widget.TextView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class CreatContactProductNewViewHolder(itemView: View?) : BaseViewHolder(itemView) {
    var checked: CheckBox? = null
    var productNum: TextView? = null//商品数量
    var totalMoney: TextView? = null//商品金额

    /**
     * The explicit type argument makes each of these a nullable TextView without a declared type.
     */
    var typeName = itemView?.findViewById<TextView>(R.id.typeName)
    var creatTime = itemView?.findViewById<TextView>(R.id.creatTime)
    var reviewTime = itemView?.findViewById<TextView>(R.id.reviewTime)
    var creatPeople = itemView?.findViewById<TextView>(R.id.creatPeople)
    var productMoney = itemView?.findViewById<TextView>(R.id.productMoney)

    init {
        checked = itemView?.findViewById(R.id.checked)
        productNum = itemView?.findViewById(R.id.productNum)
        totalMoney = itemView?.findViewById(R.id.totalMoney)
    }
}
