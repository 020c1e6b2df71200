/*
 * Holds the six text views of one visit activity row, found by id once when the holder is built,
 * so binding code can set their text without searching the layout again.
 */
package com.dalrerel.cloudcoach.visit.viewholder

import android.view.View
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class VisitActivityViewHolder(itemView: View?) : BaseViewHolder(itemView) {

    var depText: TextView? = null
    var peopleText: TextView? = null
    var visitRecordText: TextView? = null
    var visitClientText: TextView? = null
    var phoneRecordText: TextView? = null
    var phoneClientText: TextView? = null

    /**
     * A null itemView, or a layout without one of these ids, leaves the matching field null, so
     * callers must use safe calls.
     */
    init {
        depText = itemView?.findViewById<TextView>(R.id.depText)
        peopleText = itemView?.findViewById<TextView>(R.id.peopleText)
        visitRecordText = itemView?.findViewById<TextView>(R.id.visitRecordText)
        visitClientText = itemView?.findViewById<TextView>(R.id.visitClientText)
        phoneRecordText = itemView?.findViewById<TextView>(R.id.phoneRecordText)
        phoneClientText = itemView?.findViewById<TextView>(R.id.phoneClientText)
    }

}
