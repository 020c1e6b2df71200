/*
 * Fills a chat list row with a text-and-image message widget and binds the current message to it.
 */
package com.dalrerel.cloudcoach.im.provider

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.dalrerel.cloudcoach.im.widget.messagewidget.TextImageMsgWidget
import io.rong.imlib.model.Message

class TextImageMsgProvider(internal var context: Context): MessageProvider {
    override fun setView(data: Message?, parent: View?, listView: ViewGroup?) {
        var holder = parent?.tag as ConversationViewHolder
        // The widget is created only while objectView is still null, so a recycled row keeps its
        // widget and never gets it added twice.
        if (holder.objectView == null) {
            val textMsgWidget = TextImageMsgWidget(context)
            holder.contentView?.addView(textMsgWidget)
            holder.objectView = textMsgWidget
        }
        (holder.objectView as TextImageMsgWidget?)?.bindData(data)
    }
}
