/*
 * Fills a chat list row with a left-side voice message widget, created once while the container is
 * empty, and binds the message together with its list.
 */
package com.dalrerel.cloudcoach.im.provider

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.dalrerel.cloudcoach.im.widget.messagewidget.LeftVoiceMsgWidget
import io.rong.imlib.model.Message

class VoiceLeftMsgProvider(internal var context: Context): MessageProvider {
    override fun setView(data: Message?, parent: View?, listView: ViewGroup?) {
        var holder = parent?.tag as ConversationViewHolder
        // The background is cleared on every bind, reused rows included.
        holder.contentView?.setBackgroundDrawable(null)
        // listView must be non-null, since bindData below asserts it.
        if (holder.contentView != null && holder.contentView!!.childCount == 0) {
            val voiceMsgWidget = LeftVoiceMsgWidget(
                context
            )
            holder.contentView?.addView(voiceMsgWidget)
            holder.objectView = voiceMsgWidget
        }
        (holder.objectView as LeftVoiceMsgWidget?)?.bindData(data,listView!!)
    }
}
