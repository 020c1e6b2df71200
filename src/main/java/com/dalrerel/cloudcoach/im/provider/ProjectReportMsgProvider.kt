/*
 * Renders a project report message in a conversation row. The first time the row's content
 * container is empty, a ProjectReportMsgWidget is added and kept as objectView. Every call then
 * binds the message to that widget.
 */
package com.dalrerel.cloudcoach.im.provider

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.dalrerel.cloudcoach.im.widget.messagewidget.ProjectReportMsgWidget
import io.rong.imlib.model.Message

class ProjectReportMsgProvider(internal var context: Context) : MessageProvider {

    override fun setView(message: Message?, view: View?, viewGroup: ViewGroup?) {
        val viewHolder = view!!.tag as ConversationViewHolder
        // An empty container marks a freshly inflated row, so a reused row keeps its widget and
        // none is added twice.
        if (viewHolder.contentView != null && viewHolder.contentView!!.childCount == 0) {
            val projectReportMsgWidget = ProjectReportMsgWidget(context)
            viewHolder.contentView?.addView(projectReportMsgWidget)
            viewHolder.objectView = projectReportMsgWidget
        }

        val followMsgWidget = viewHolder.objectView as ProjectReportMsgWidget?
        followMsgWidget?.bindData(message)
    }
}
