/*
 * Caches five text views of one project row: txtTitle, txtClientContent, txtTime, txtphaseContent
 * and txtbelongContent. Each is looked up by id once when the holder is built, and all of them
 * stay null if itemView is null.
 */
package com.dalrerel.cloudcoach.business.invoice.viewholder

import android.view.View
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class InvoiceSelectProjectViewHolder(itemView: View?) : BaseViewHolder(itemView) {
    var txtTitle : TextView? = null
    var txtClientContent : TextView? = null
    var txtTime : TextView? = null
    var txtphaseContent : TextView? = null
    var txtbelongContent : TextView? = null

    init{
        txtTitle = itemView?.findViewById(R.id.txtTitle)
        txtClientContent = itemView?.findViewById(R.id.txtClientContent)
        txtTime = itemView?.findViewById(R.id.txtTime)
        txtphaseContent = itemView?.findViewById(R.id.txtphaseContent)
        txtbelongContent = itemView?.findViewById(R.id.txtbelongContent)
    }
}
