package com.dalrerel.cloudcoach.im.provider

import android.view.View
import android.widget.TextView
import com.dalrerel.cloudcoach.im.R

/**
 * The centred notice row (notice_msg_item): its text, and the time row that every message row carries.
 */
class NoticeViewHolder(itemView: View) : ConversationViewHolder(itemView) {
    var content: TextView? = itemView.findViewById(R.id.content)
}
