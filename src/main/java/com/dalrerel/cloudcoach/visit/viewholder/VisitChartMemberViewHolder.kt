/*
 * Keeps the single text view of a chart member row, found under R.id.itemTV when the holder is
 * created.
 */
package com.dalrerel.cloudcoach.visit.viewholder

import android.view.View
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class VisitChartMemberViewHolder(itemView: View?) : BaseViewHolder(itemView) {

    var txtUser: TextView? = null

    init {
        txtUser = itemView?.findViewById(R.id.itemTV)
    }
}
