/*
 * Shows an information notification as text in a notice row. The content is cast to
 * InformationNotificationMessage and its message is written to the holder's content view.
 */
package com.dalrerel.cloudcoach.im.provider

import android.content.Context
import android.view.View
import android.view.ViewGroup
import io.rong.imlib.model.Message
import io.rong.message.InformationNotificationMessage

class NoticeMsgProvider(private val context: Context) : MessageProvider {

    override fun setView(message: Message?, view: View?, viewGroup: ViewGroup?) {
        val viewHolder = view!!.tag as NoticeViewHolder
        // A null message or content makes the !! on the next line throw.
        val informationNotificationMessage = message?.content as InformationNotificationMessage?
        viewHolder.content?.text = informationNotificationMessage!!.message
    }
}
