/*
 * Reuses VoiceMemosAdapter's row binding for a picker that sends a voice memo into a chat. The
 * delete control is hidden, and tapping a row builds a ProjectVoiceMessageContent from that memo.
 * The content is wrapped in a Message for the conversation held in the public field, sent through
 * MessageManager, and then the host Activity is closed. The conversation must be assigned before a
 * row is tapped, because its target id and type are read at click time.
 */
package com.dalrerel.cloudcoach.home.adapter

import android.app.Activity
import android.content.Context
import android.view.View
import com.dalrerel.cloudcoach.comm.model.VoiceMemosDetail
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.home.viewholder.VoiceMemosViewHolder
import com.dalrerel.cloudcoach.im.manager.MessageManager
import com.dalrerel.cloudcoach.im.model.ProjectVoiceMessageContent
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message

class SendVoiceMemosAdapter(context: Context) : VoiceMemosAdapter(context) {
    var conversation: Conversation? = null

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val viewHolder = holder as VoiceMemosViewHolder
        val temp: VoiceMemosDetail? = dataList?.get(position)
        // This runs after the base bind on every row, so the delete control stays hidden in this
        // picker whatever the base bind set.
        viewHolder.voiceDelete?.visibility = View.GONE
        viewHolder.voiceItemLayout?.setOnClickListener {
            val content = ProjectVoiceMessageContent()
            // Duration is stored in milliseconds; the message carries seconds
            content.duration = (temp?.duration?.div(1000)).toString()
            content.projectId = temp?.parallelism_id
            content.projectName = temp?.parallelism_name + "的语音"
            content.url = temp?.file
            val message = Message.obtain(
                conversation?.targetId,
                conversation?.conversationType,
                content
            )
            MessageManager.send(message)
            // The screen closes right after the send call only when the adapter was built with an
            // Activity context; otherwise it stays open.
            if (context is Activity) {
                (context as Activity).finish()
            }
        }
    }
}
