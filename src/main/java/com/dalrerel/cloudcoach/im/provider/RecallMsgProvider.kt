/*
 * Shows a recall notice in a notice row. The operator id is looked up through the user cache, and
 * the text names that user's realname when one is found.
 */
package com.dalrerel.cloudcoach.im.provider

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.dalrerel.cloudcoach.im.Im
import io.rong.imlib.model.Message
import io.rong.message.RecallNotificationMessage

class RecallMsgProvider(internal var context: Context) : MessageProvider {

    override fun setView(message: Message?, view: View?, viewGroup: ViewGroup?) {
        val viewHolder = view!!.tag as NoticeViewHolder
        val informationNotificationMessage = message?.content as RecallNotificationMessage
        val im = Im.getInstance()
        val userCache = im.userCache
        // userCache must already be set, or the !! throws.
        val systemUser = userCache!!.getUserByImUserId(informationNotificationMessage.operatorId)
        // With no cached user the plain text is shown. A user whose realname is "Li" gives
        // "Li撤回了一条消息".
        var text = "撤回了一条消息"
        if (systemUser != null) {
            text = systemUser.realname + "撤回了一条消息"
        }
        viewHolder.content?.text = text
    }
}
