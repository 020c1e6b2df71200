/*
 * Shows a group notification as text in a notice row. It re-decodes the content's encoded bytes
 * into a GroupNotificationMessage and writes its message text into the holder's content view.
 */
package com.dalrerel.cloudcoach.im.provider

import android.content.Context
import android.view.View
import android.view.ViewGroup
import io.rong.imlib.model.Message
import io.rong.message.GroupNotificationMessage

class GroupNoticeMsgProvider(context: Context) : MessageProvider {

    override fun setView(message: Message?, view: View?, viewGroup: ViewGroup?) {
        val viewHolder = view!!.tag as NoticeViewHolder
        val groupNotificationMessage = GroupNotificationMessage(message?.content?.encode())
        viewHolder.content?.text = groupNotificationMessage.message
    }
}
