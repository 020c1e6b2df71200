/*
 * Holds the views of one audit log entry: user, time, content, refusal text and a divider line.
 */
package com.dalrerel.cloudcoach.business.invoice.viewholder

import android.view.View
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class InvoiceAuditLogViewHolder : BaseViewHolder {
    var txtUser: TextView? = null
    var txtTime: TextView? = null
    var txtContent: TextView? = null
    var txtRefuseContent: TextView? = null
    var lineView: View? = null
    /**
     * Unlike the sibling holders, the fields start null and are filled in the constructor body
     * from the itemView parameter, so a null argument leaves all five null.
     */
    constructor(itemView: View?) : super(itemView) {
        txtUser = itemView?.findViewById(R.id.txtUser)
        txtTime = itemView?.findViewById(R.id.txtTime)
        txtContent = itemView?.findViewById(R.id.txtContent)
        txtRefuseContent = itemView?.findViewById(R.id.txtRefuseContent)
        lineView = itemView?.findViewById(R.id.lineView)
    }
}
