/*
 * Ties one task record row to its image view and its time and content text views, which are found
 * once when the holder is created.
 */
package com.dalrerel.cloudcoach.task.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

open class TaskDetailRecordListViewHolder(itemView: View?):BaseViewHolder(itemView){
    var headerImage:ImageView?=null
    var timeText:TextView?=null
    var contentText:TextView?=null
    init {
        // Each lookup is a safe call, so a null itemView leaves every field null.
        headerImage=itemView?.findViewById(R.id.headerImage)
        timeText=itemView?.findViewById(R.id.taskRecordTime)
        contentText=itemView?.findViewById(R.id.taskRecordText)
    }
}
