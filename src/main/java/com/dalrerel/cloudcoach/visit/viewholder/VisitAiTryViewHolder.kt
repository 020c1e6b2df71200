/*
 * Keeps the title and try-text views of one row, found by id once at construction; each stays null
 * if itemView is null or its id is absent.
 */
package com.dalrerel.cloudcoach.visit.viewholder

import android.view.View
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class VisitAiTryViewHolder(itemView: View?) : BaseViewHolder(itemView) {

    var textTitleName: TextView? = null
    var tryText: TextView? = null

    init {
        textTitleName = itemView?.findViewById<TextView>(R.id.textTitleName)
        tryText = itemView?.findViewById<TextView>(R.id.tryText)
    }
}
