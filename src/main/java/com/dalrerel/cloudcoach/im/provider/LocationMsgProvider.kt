/*
 * Renders a location message in a conversation row. A LocationMsgWidget is created once per holder
 * and then bound to the message on every call.
 */
package com.dalrerel.cloudcoach.im.provider

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.dalrerel.cloudcoach.im.widget.messagewidget.LocationMsgWidget
import io.rong.imlib.model.Message

class LocationMsgProvider(private val context: Context) : MessageProvider {

    override fun setView(message: Message?, view: View?, viewGroup: ViewGroup?) {
        val viewHolder = view!!.tag as ConversationViewHolder
        // Creation depends on objectView being unset rather than on an empty container. When
        // contentView is null, the widget is still stored and bound but not attached.
        if (viewHolder.objectView == null) {
            val locationMsgWidget = LocationMsgWidget(context)
            viewHolder.contentView?.addView(locationMsgWidget)
            viewHolder.objectView = locationMsgWidget
        }

        val locationMsgWidget = viewHolder.objectView as LocationMsgWidget?
        locationMsgWidget?.bindData(message)

    }
}
