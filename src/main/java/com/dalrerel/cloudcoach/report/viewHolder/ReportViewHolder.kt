/*
 * Looks up the icon, title and content views of one report row once, at construction. A field is
 * null if itemView is null or the id is missing.
 */
package com.dalrerel.cloudcoach.report.viewHolder

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class ReportViewHolder(itemView: View?) : BaseViewHolder(itemView) {
    var imageIcon: ImageView? = itemView?.findViewById(R.id.imageIcon)
    var txtTitle: TextView? = itemView?.findViewById(R.id.txtTitle)
    var txtContent: TextView? = itemView?.findViewById(R.id.txtContent)
}
