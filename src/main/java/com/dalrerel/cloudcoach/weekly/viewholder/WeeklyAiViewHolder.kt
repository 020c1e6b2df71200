/*
 * Holds nullable references to the views of an AI answer row: its title, question text, a
 * GridLayout and several action text views. Callers set text and click handlers on these fields
 * instead of searching the layout on each bind.
 */
package com.dalrerel.cloudcoach.weekly.viewholder

import android.view.View
import android.widget.GridLayout
import android.widget.TextView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class WeeklyAiViewHolder(itemView: View?) :
    BaseViewHolder(itemView) {

    var textTitleName: TextView? = null;
    var askTextTitleName: TextView? = null;
    var backButtonView: GridLayout? = null;
    var scheduleTextView: TextView? = null;
    var taskTextView: TextView? = null;
    var copyTextView: TextView? = null;
    var shareTextView: TextView? = null;
    var goOnTextView: TextView? = null;
    var speakTextView: TextView? = null;
    var stopSpeakTextView: TextView? = null;

    /**
     * Lookups run once per holder; each one stays null when itemView is null or the id is not in
     * the layout.
     */
    init {
        textTitleName = itemView?.findViewById(R.id.textTitleName);
        askTextTitleName = itemView?.findViewById(R.id.askTextTitleName);
        backButtonView = itemView?.findViewById(R.id.backButtonView);
        scheduleTextView = itemView?.findViewById(R.id.scheduleTextView);
        taskTextView = itemView?.findViewById(R.id.taskTextView);
        copyTextView = itemView?.findViewById(R.id.copyTextView);
        shareTextView = itemView?.findViewById(R.id.shareTextView);
        goOnTextView = itemView?.findViewById(R.id.goOnTextView);
    }
}
