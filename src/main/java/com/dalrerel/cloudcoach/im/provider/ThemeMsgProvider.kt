/*
 * Fills a chat list row with a theme message widget, created once while its container is empty,
 * then hands it the list and the message on every bind.
 */
package com.dalrerel.cloudcoach.im.provider

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import com.dalrerel.cloudcoach.im.widget.messagewidget.ThemeMsgWidget
import io.rong.imlib.model.Message

class ThemeMsgProvider(internal var context: Context): MessageProvider {
    override fun setView(data: Message?, parent: View?, listView: ViewGroup?) {
        // The row's tag must hold a ConversationViewHolder and listView must be a ListView, or the
        // casts here fail.
        var holder = parent?.tag as ConversationViewHolder
        if ( holder.contentView != null && holder.contentView !!.childCount == 0) {
            val themeMsgWidget =
                ThemeMsgWidget(context)
            holder.contentView?.addView(themeMsgWidget)
            holder.objectView = themeMsgWidget
        }
        (holder.objectView as ThemeMsgWidget?)?.listView = listView as ListView
        (holder.objectView as ThemeMsgWidget?)?.bindData(data)
    }
}
