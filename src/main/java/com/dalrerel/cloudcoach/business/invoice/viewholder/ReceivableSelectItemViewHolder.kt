/*
 * Fills one row of a receivable selection list from a ReceivableSelectItemModel. The constructor
 * looks up three text views once, and bindView writes the product name, the returned amount and
 * the uninvoiced amount into them.
 */
package com.dalrerel.cloudcoach.business.invoice.viewholder

import android.view.View
import android.widget.TextView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.business.invoice.model.ReceivableSelectItemModel
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class ReceivableSelectItemViewHolder(itemView: View?) : BaseViewHolder(itemView) {
    var proName: TextView? = null
    var noMoney: TextView? = null
    var goMoney: TextView? = null

    /**
     * The lookups use safe calls, so a null itemView leaves all three fields null and bindView's
     * writes are then skipped.
     */
    init {
        proName = itemView?.findViewById(R.id.proName)
        noMoney = itemView?.findViewById(R.id.noMoney)
        goMoney = itemView?.findViewById(R.id.goMoney)
    }

    fun bindView(itemData: ReceivableSelectItemModel, position: Int) {
        proName?.text = itemData.product_name
        goMoney?.text = "回款额(万):" + itemData.total_price

        // When noinvoice_money is "0" or empty, the uninvoiced label falls back to total_price.
        // For example, noinvoice_money "0" with total_price "12" shows 12 on both labels.
        if (itemData.noinvoice_money.equals("0") || itemData.noinvoice_money.equals("") || itemData.noinvoice_money == null) {
            noMoney?.text = "未开票(万):" + itemData.total_price
        } else {
            noMoney?.text = "未开票(万):" + itemData.noinvoice_money
        }

    }
}
