/*
 * Looks up the fileName text view once, from the item view; it stays null when itemView is null.
 */
package com.dalrerel.cloudcoach.schedule.viewHolder

import android.view.View
import android.widget.TextView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class ScheduleDetailFilesViewHolder(itemView: View?) : BaseViewHolder(itemView) {
    var fileName: TextView? = itemView?.findViewById(R.id.fileName)
}
