/*
 * Caches the five child views of one audit-log row, found once by id when the holder is built, so
 * an adapter can fill them without searching the row again.
 */
package com.dalrerel.cloudcoach.project.viewholder

import android.view.View
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class AuditLogViewHolder(itemView: View?)  : BaseViewHolder(itemView) {

    var txtUser: TextView? = null
    var txtTime: TextView? = null
    var txtContent: TextView? = null
    var txtRefuseContent: TextView? = null
    var lineView: View? = null

    /**
     * Each field stays null if itemView is null or its layout lacks the matching id.
     */
    init {
        txtUser = itemView?.findViewById(R.id.txtUser)
        txtTime = itemView?.findViewById(R.id.txtTime)
        txtContent = itemView?.findViewById(R.id.txtContent)
        txtRefuseContent = itemView?.findViewById(R.id.txtRefuseContent)
        lineView = itemView?.findViewById(R.id.lineView)
    }

}
