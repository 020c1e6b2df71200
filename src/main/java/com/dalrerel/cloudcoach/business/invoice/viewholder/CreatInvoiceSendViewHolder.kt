/*
 * Caches the client name, address and edit icon views of an invoice delivery row, looked up once
 * from the base's itemView and null when an id is absent.
 */
package com.dalrerel.cloudcoach.business.invoice.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class CreatInvoiceSendViewHolder : BaseViewHolder {
    constructor(itemView: View?) : super(itemView)

    var clientName: TextView? = itemView?.findViewById(R.id.clientName)
    var addressText: TextView? = itemView?.findViewById(R.id.addressText)
    var editeImage: ImageView? = itemView?.findViewById(R.id.editeImage)
}
