/*
 * Writes fixed placeholder text into a notice row's content view, without reading the message
 * itself.
 */
package com.dalrerel.cloudcoach.im.provider

import android.content.Context
import android.view.View
import android.view.ViewGroup
import io.rong.imlib.model.Message

class UnknownMsgProvider(internal var context: Context): MessageProvider {
    override fun setView(data: Message?, parent: View?, listView: ViewGroup?) {
        // Needs a NoticeViewHolder as the row's tag.
        var holder = parent?.tag as NoticeViewHolder
        holder.content?.setText("不能识别的消息")
    }
}
