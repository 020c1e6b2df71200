/*
 * Caches the name text, status image and divider view of one audit-progress row, found once by id
 * at construction, so an adapter can fill them directly.
 */
package com.dalrerel.cloudcoach.project.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class AuditProgressViewHolder(itemView: View?)  : BaseViewHolder(itemView) {

    var txtName: TextView? = null
    var imgStatus: ImageView? = null
    var lineView: View? = null

    init {
        txtName = itemView?.findViewById(R.id.txtName)
        imgStatus = itemView?.findViewById(R.id.imgStatus)
        lineView = itemView?.findViewById(R.id.lineView)
    }

}
