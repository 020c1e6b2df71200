/*
 * Holds the title TextView of an AI question row, found once in init; it stays null when itemView
 * is null or has no textTitleName.
 */
package com.dalrerel.cloudcoach.weekly.viewholder

import android.view.View
import android.widget.TextView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class WeeklyAiAskViewHolder(itemView: View?) : BaseViewHolder(itemView) {
    var textTitleName: TextView? = null;

    init {
        textTitleName = itemView?.findViewById(R.id.textTitleName);
    }

}
