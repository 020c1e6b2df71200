/*
 * Caches seven text views of one contract row: txtTitle, txtMoney, txtCode, btText, startTime,
 * departTxt and endTime. Each is looked up by id once in init and stays null if itemView is null
 * or lacks that id.
 */
package com.dalrerel.cloudcoach.business.invoice.viewholder

import android.view.View
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class InvoiceSelectContractViewHolder(itemView: View?) : BaseViewHolder(itemView) {
    var txtTitle: TextView? = null
    var txtMoney: TextView? = null
    var txtCode: TextView? = null
    var btText: TextView? = null

    var startTime : TextView? = null
    var departTxt : TextView? = null
    var endTime : TextView? = null

    init {
        txtTitle = itemView?.findViewById(R.id.txtTitle)
        txtMoney = itemView?.findViewById(R.id.txtMoney)
        txtCode = itemView?.findViewById(R.id.txtCode)
        btText = itemView?.findViewById(R.id.btText)
        startTime = itemView?.findViewById(R.id.startTime)
        departTxt = itemView?.findViewById(R.id.departTxt)
        endTime = itemView?.findViewById(R.id.endTime)
    }
}
