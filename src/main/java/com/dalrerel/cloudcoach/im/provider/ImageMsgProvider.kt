/*
 * Renders an image message in a conversation row and reflects its transfer progress. The widget is
 * created once per empty row and bound on every call. After binding, FileMessageManager is asked
 * for the progress of the message's id, and that value decides whether the progress indicator is
 * shown or hidden.
 */
package com.dalrerel.cloudcoach.im.provider

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.dalrerel.cloudcoach.im.manager.FileMessageManager
import com.dalrerel.cloudcoach.im.widget.messagewidget.ImageMsgWidget
import io.rong.imlib.model.Message

class ImageMsgProvider(private val context: Context) : MessageProvider {

    override fun setView(message: Message?, view: View?, viewGroup: ViewGroup?) {
        val viewHolder = view!!.tag as ConversationViewHolder
        if (viewHolder.contentView != null && viewHolder.contentView!!.childCount == 0) {
            val imageMsgWidget = ImageMsgWidget(context)
            viewHolder.contentView?.addView(imageMsgWidget)
            viewHolder.objectView = imageMsgWidget
        }

        val imageMsgWidget = viewHolder.objectView as ImageMsgWidget?
        imageMsgWidget?.bindData(message)
        // Progress stays null when the message is null or the manager returns null, and in that
        // case the indicator is left as it was.
        var process : Int? = null
        message?.let {
            process = FileMessageManager.getInstance().getFileMessageProcess(it.messageId)
        }
        // A value of 0 hides the indicator, while any other value is shown as given; for example,
        // 40 calls showFileProcess(40).
        if ( process != null && process == 0) {
            imageMsgWidget?.hideFileProcess()
        } else if ( process != null) {
            imageMsgWidget?.showFileProcess(process!!)
        }
    }
}
