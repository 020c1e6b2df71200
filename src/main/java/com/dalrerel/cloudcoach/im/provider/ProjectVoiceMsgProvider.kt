/*
 * Renders a project voice message in a conversation row. A ProjectVoiceMsgWidget is created once
 * per empty content container. On every call it is bound to the message together with the parent
 * view group.
 */
package com.dalrerel.cloudcoach.im.provider

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.dalrerel.cloudcoach.im.widget.messagewidget.ProjectVoiceMsgWidget
import io.rong.imlib.model.Message

class ProjectVoiceMsgProvider(internal var context: Context) : MessageProvider {

    override fun setView(message: Message?, view: View?, viewGroup: ViewGroup?) {
        val viewHolder = view!!.tag as ConversationViewHolder
        // An empty container marks a freshly inflated row, so a reused row keeps its widget and
        // none is added twice.
        if (viewHolder.contentView != null && viewHolder.contentView!!.childCount == 0) {
            val projectVoiceMsgWidget = ProjectVoiceMsgWidget(context)
            viewHolder.contentView?.addView(projectVoiceMsgWidget)
            viewHolder.objectView = projectVoiceMsgWidget
        }

        val followMsgWidget = viewHolder.objectView as ProjectVoiceMsgWidget?
        followMsgWidget?.bindData(message, viewGroup)
    }
}
