/*
 * Caches a row's name and total text views plus a CheckBox by id at construction.
 */
package com.dalrerel.cloudcoach.business.contract.viewholder

import android.view.View
import android.widget.CheckBox
import android.widget.TextView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class ContractSelectProductViewHolder(itemView : View?): BaseViewHolder(itemView) {
    var productName : TextView? = null
    var totalMoney : TextView? = null
    /**
     * Only a view reference; the holder keeps no checked state of its own.
     */
    var checked : CheckBox? = null


    init {
        productName= itemView?.findViewById(R.id.productName)
        totalMoney= itemView?.findViewById(R.id.totalMoney)
        checked= itemView?.findViewById(R.id.checked)
    }
}
