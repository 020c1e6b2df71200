/*
 * Caches the name text, status image and line view of one row, each found by id in the row view
 * when the holder is created.
 */
package com.dalrerel.cloudcoach.business.invoice.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class InvoiceAuditProgressViewHolder(itemView: View?) : BaseViewHolder(itemView) {
    var txtName : TextView? = null
    var imgStatus : ImageView? = null
    var lineView: View? = null

    /**
     * If itemView is null, every field stays null.
     */
    init {
        txtName = itemView?.findViewById(R.id.txtName)
        imgStatus = itemView?.findViewById(R.id.imgStatus)
        lineView = itemView?.findViewById((R.id.lineView))
    }
}
