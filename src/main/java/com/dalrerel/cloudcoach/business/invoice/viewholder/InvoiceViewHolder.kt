/*
 * Caches the six text views of one invoice list row: client name, amount, owner, status, invoice
 * number and date. The lookups run once in init. The holder sets no text itself, so the code using
 * it must fill each field.
 */
package com.dalrerel.cloudcoach.business.invoice.viewholder

import android.view.View
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class InvoiceViewHolder(itemView: View?) : BaseViewHolder(itemView){
    var txtClientName : TextView? = null
    var txtAmount: TextView? = null
    var txtOwner: TextView? = null
    var txtStatus: TextView? = null
    var txtInvoiceNum: TextView? = null
    var txtDate: TextView? = null

    init{
        txtClientName = itemView?.findViewById(R.id.txtClientName)
        txtAmount = itemView?.findViewById(R.id.txtAmount)
        txtOwner = itemView?.findViewById(R.id.txtOwner)
        txtStatus = itemView?.findViewById(R.id.txtStatus)
        txtInvoiceNum = itemView?.findViewById(R.id.txtInvoiceNum)
        txtDate = itemView?.findViewById(R.id.txtDate)
    }
}
