/*
 * Finds ten child views of the given item view by id, once at construction, and keeps them in
 * public nullable fields so later code can set or read them without searching the view tree again.
 * The check box and the editable amount field are kept alongside eight text views.
 */
package com.dalrerel.cloudcoach.business.payment.viewholder

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class CreatPaymentNewProductViewHolder(itemView: View?) : BaseViewHolder(itemView) {

    var checked: CheckBox? = null
    var productName: TextView? = null
    var typeName: TextView? = null
    var proNum: TextView? = null
    var totalMoney: TextView? = null
    var haveMoney: TextView? = null
    var noHaveMoney: TextView? = null
    var currentMoney: TextView? = null
    var editeMoney: EditText? = null
    var productMoney: TextView? = null

    init {

        // With a null itemView the safe calls leave every field null, and an id absent from the
        // layout also yields null, so callers must null-check each field before use.
        checked = itemView?.findViewById(R.id.checked)
        productName = itemView?.findViewById(R.id.productName)
        typeName = itemView?.findViewById(R.id.typeName)
        proNum = itemView?.findViewById(R.id.proNum)
        totalMoney = itemView?.findViewById(R.id.totalMoney)
        haveMoney = itemView?.findViewById(R.id.haveMoney)
        noHaveMoney = itemView?.findViewById(R.id.noHaveMoney)
        currentMoney = itemView?.findViewById(R.id.currentMoney)
        editeMoney = itemView?.findViewById(R.id.editeMoney)
        productMoney = itemView?.findViewById(R.id.productMoney)

    }

}
