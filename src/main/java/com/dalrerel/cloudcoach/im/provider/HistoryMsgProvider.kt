/*
 * Renders a history message inside a conversation row. The first time a row's content container is
 * empty, a HistoryMsgWidget is added and kept as the holder's objectView. Every call then binds
 * the message to that widget.
 */
package com.dalrerel.cloudcoach.im.provider

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.dalrerel.cloudcoach.im.widget.messagewidget.HistoryMsgWidget
import io.rong.imlib.model.Message

class HistoryMsgProvider(private val context: Context) : MessageProvider {

    override fun setView(message: Message?, view: View?, viewGroup: ViewGroup?) {
        val viewHolder = view!!.tag as ConversationViewHolder
        // An empty container marks a freshly inflated row, so a reused row keeps its widget and
        // none is added twice.
        if (viewHolder.contentView != null && viewHolder.contentView!!.childCount == 0) {
            val callMsgWidget = HistoryMsgWidget(context)
            viewHolder.contentView?.addView(callMsgWidget)
            viewHolder.objectView = callMsgWidget
        }

        val callMsgWidget = viewHolder.objectView as HistoryMsgWidget?
        callMsgWidget?.bindData(message)

    }
}
