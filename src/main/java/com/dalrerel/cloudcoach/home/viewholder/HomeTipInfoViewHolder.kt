/*
 * Holds references to the views of one home tip row, looked up by id once when the holder is
 * built, so binding code can fill them in without searching the layout again.
 */
package com.dalrerel.cloudcoach.home.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

/**
 * 首页消息提醒viewholder
 */
class HomeTipInfoViewHolder : BaseViewHolder {
    var tipInfoProjectStageIcon: ImageView? = null
    var projectStageTag: ImageView? = null
    var tipInfoProjectName: TextView? = null
    var tipInfoClientName: TextView? = null
    var tipInfoProjectAmount: TextView? = null
    var tipInfoDealTime: TextView? = null
    var tipInfoLayout: ViewGroup? = null

    /**
     * Each lookup goes through a safe call, so a null itemView, or a layout lacking one of these
     * ids, leaves that field null; binding code must check before use.
     */
    constructor(itemView: View?) : super(itemView) {
        tipInfoProjectStageIcon = itemView?.findViewById(R.id.tipInfoProjectStageIcon)
        projectStageTag = itemView?.findViewById(R.id.projectStageTag)
        tipInfoProjectName = itemView?.findViewById(R.id.tipInfoProjectName)
        tipInfoClientName = itemView?.findViewById(R.id.tipInfoClientName)
        tipInfoProjectAmount = itemView?.findViewById(R.id.tipInfoProjectAmount)
        tipInfoDealTime = itemView?.findViewById(R.id.tipInfoDealTime)
        tipInfoLayout = itemView?.findViewById(R.id.tipInfoLayout)
    }
}
