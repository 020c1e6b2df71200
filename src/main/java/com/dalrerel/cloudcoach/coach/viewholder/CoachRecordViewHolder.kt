/*
 * Holds the views of one coaching-record list row, looked up once when the holder is built.
 */
package com.dalrerel.cloudcoach.coach.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

import io.rong.callkit.R

class CoachRecordViewHolder(itemView: View?) : BaseViewHolder(itemView) {
    /**
     * This id comes from the io.rong.callkit R class, while the others use the app's own R. If
     * itemView is null, every field is null.
     */
    var name: TextView? = itemView?.findViewById(R.id.name)
    var monthTitle: TextView? = itemView?.findViewById(com.dalrerel.cloudcoach.R.id.monthTitle)
    var time: TextView? = itemView?.findViewById(com.dalrerel.cloudcoach.R.id.time)
    var textDesc: TextView? = itemView?.findViewById(com.dalrerel.cloudcoach.R.id.textDesc)
    var coachRecordIcon: ImageView? = itemView?.findViewById(com.dalrerel.cloudcoach.R.id.coachRecordIcon)
}
