/*
 * Looks up fileImage and deleteImage once, at construction; each stays null if itemView is null or
 * lacks that id.
 */
package com.dalrerel.cloudcoach.schedule.viewHolder

import android.view.View
import android.widget.ImageView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class ScheduleDetailFjViewHolder(itemView: View?) : BaseViewHolder(itemView) {
    var fileImage: ImageView? = itemView?.findViewById(R.id.fileImage)
    var deleteImage: ImageView? = itemView?.findViewById(R.id.deleteImage)
}
