/*
 * Caches the icon, title and content views of one report filter row. Each field is null when
 * itemView is null or lacks that id.
 */
package com.dalrerel.cloudcoach.report.viewHolder

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class ReportFilterViewHolder(itemView: View?) : BaseViewHolder(itemView) {
    var imageIcon: ImageView? = itemView?.findViewById(R.id.imageIcon)
    var txtTitle: TextView? = itemView?.findViewById(R.id.txtTitle)
    var txtContent: TextView? = itemView?.findViewById(R.id.txtContent)
}
