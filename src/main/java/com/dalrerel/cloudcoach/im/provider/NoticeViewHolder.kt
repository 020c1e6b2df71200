package com.dalrerel.cloudcoach.im.provider

import android.view.View
import android.widget.TextView
import com.dalrerel.cloudcoach.im.R

/**
 * The centred notice row (notice_msg_item): its one text.
 */
class NoticeViewHolder(itemView: View) {
    var content: TextView? = itemView.findViewById(R.id.content)
}
