/*
 * Keeps the description text and content container of a home tip row, found by id once at
 * construction; both stay null if itemView is null.
 */
package com.dalrerel.cloudcoach.home.viewholder

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

/**
 * 首页消息提醒viewholder
 */
class TipViewHolder : BaseViewHolder {
    var textDesc: TextView? = null
    var contentView: LinearLayout? = null

    constructor(itemView: View?) : super(itemView) {
        textDesc = itemView?.findViewById(R.id.textDesc)
        contentView = itemView?.findViewById(R.id.contentView)
    }
}
