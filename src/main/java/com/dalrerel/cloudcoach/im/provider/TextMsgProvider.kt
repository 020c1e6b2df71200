/*
 * Fills a chat list row with a text message widget, picking the system-message variant for system
 * conversations, and binds the message on each call.
 */
package com.dalrerel.cloudcoach.im.provider

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.dalrerel.cloudcoach.im.widget.messagewidget.SystemTextMsgWidget
import com.dalrerel.cloudcoach.im.widget.messagewidget.TextMsgWidget
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message

class TextMsgProvider(internal var context: Context): MessageProvider {
    override fun setView(data: Message?, parent: View?, listView: ViewGroup?) {
        var holder = parent?.tag as ConversationViewHolder
        // A widget is built only while the content container has no children, so recycled rows
        // keep the widget they got first.
        if (holder.contentView != null && holder.contentView!!.childCount == 0) {

            var textMsgWidget = if (data?.conversationType == Conversation.ConversationType.SYSTEM) {
                SystemTextMsgWidget(context)
            } else {
                TextMsgWidget(context)
            }

            holder.contentView?.addView(textMsgWidget)
            holder.objectView = textMsgWidget
        }
        (holder.objectView as? TextMsgWidget)?.bindData(data)
    }
}
