/*
 * Caches the child views of one AI recommendation list item, looking each up once by resource ID
 * when the holder is built so binding code can reuse them. If itemView is null, or the layout has
 * no view with a given ID, findViewById yields null and that field stays null, so callers must
 * null-check each one.
 */
package com.dalrerel.cloudcoach.recommend.viewHolder

import android.view.View
import android.widget.GridLayout
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class RecommendAiViewHolder(itemView: View?) : BaseViewHolder(itemView) {
    var scheduleTextView: TextView? = null
    var taskTextView: TextView? = null
    var clientFollowUpTextView: TextView? = null
    var projectFollowUpTextView: TextView? = null
    var copyTextView: TextView? = null
    var shareTextView: TextView? = null
    var textTitleName: TextView? = null
    /**
     * This field is set by its own initializer rather than in init. Kotlin runs property
     * initializers and init blocks in declaration order, so it is assigned before the init block
     * below runs.
     */
    var askTextTitleName: TextView? = itemView?.findViewById<TextView>(R.id.askTextTitleName)
    var backButtonView: GridLayout? = null
    var speakTextView: TextView? = null
    var stopSpeakTextView: TextView? = null
    var goOnTextView: TextView? = null
    init {
        textTitleName = itemView?.findViewById<TextView>(R.id.textTitleName)
        backButtonView = itemView?.findViewById<GridLayout>(R.id.backButtonView)
        scheduleTextView = itemView?.findViewById<TextView>(R.id.scheduleTextView)
        taskTextView = itemView?.findViewById<TextView>(R.id.taskTextView)
        clientFollowUpTextView = itemView?.findViewById<TextView>(R.id.clientFollowUpTextView)
        projectFollowUpTextView = itemView?.findViewById<TextView>(R.id.projectFollowUpTextView)
        copyTextView = itemView?.findViewById<TextView>(R.id.copyTextView)
        shareTextView = itemView?.findViewById<TextView>(R.id.shareTextView)
        goOnTextView = itemView?.findViewById<TextView>(R.id.goOnTextView)
    }

}
