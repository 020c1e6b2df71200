/*
 * Builds the one-line summary shown for a finished voice or video call and writes it into a notice
 * row. The text is a localized reason string, with the message's extra text appended for hangups,
 * and a bracketed media-type tag in front. getCallContent sits in the companion, so other code can
 * call it without a provider instance. setView reads the NoticeViewHolder from the row's tag and
 * needs the message content to be a CallSTerminateMessage, because both casts throw on any other
 * type.
 */
package com.dalrerel.cloudcoach.im.provider

import android.content.Context
import android.view.View
import android.view.ViewGroup
import io.rong.callkit.R
import io.rong.calllib.RongCallCommon.CallDisconnectedReason
import io.rong.calllib.RongCallCommon.CallMediaType
import io.rong.calllib.message.CallSTerminateMessage
import io.rong.imlib.model.Message

class CallMsgProvider(context: Context) : MessageProvider {
    /**
     * Kept from the constructor and passed to getCallContent on every setView.
     */
    private val context = context

    companion object {
        /**
         * A null context gives an empty string at once. Reasons with no branch below leave result
         * empty, so only the media tag is returned.
         */
        fun getCallContent(context: Context?, content: CallSTerminateMessage?): String {
            if (context == null) {
                return ""
            }
            var result = ""
            when (content?.reason) {
                null -> {}
                CallDisconnectedReason.CANCEL -> {
                    result = context.resources.getString(R.string.rc_voip_mo_cancel)
                }
                CallDisconnectedReason.REJECT -> {
                    result = context.resources.getString(R.string.rc_voip_mo_reject)
                }
                // A busy line on this side shares the no-response text.
                CallDisconnectedReason.NO_RESPONSE,
                CallDisconnectedReason.BUSY_LINE -> {
                    result = context.resources.getString(R.string.rc_voip_mo_no_response)
                }
                CallDisconnectedReason.REMOTE_BUSY_LINE -> {
                    result = context.resources.getString(R.string.rc_voip_mt_busy)
                }
                CallDisconnectedReason.REMOTE_CANCEL -> {
                    result = context.resources.getString(R.string.rc_voip_mt_cancel)
                }
                CallDisconnectedReason.REMOTE_REJECT -> {
                    result = context.resources.getString(R.string.rc_voip_mt_reject)
                }
                CallDisconnectedReason.REMOTE_NO_RESPONSE -> {
                    result = context.resources.getString(R.string.rc_voip_mt_no_response)
                }
                // Both hangup directions show the call-length label followed by extra: an extra of
                // "05:12" gives that label and then "05:12".
                CallDisconnectedReason.HANGUP,
                CallDisconnectedReason.REMOTE_HANGUP -> {
                    result =
                        context.resources.getString(R.string.rc_voip_call_time_length) + content?.extra
                }
                CallDisconnectedReason.NETWORK_ERROR,
                CallDisconnectedReason.REMOTE_NETWORK_ERROR -> {
                    result = context.resources.getString(R.string.rc_voip_call_interrupt)
                }
                CallDisconnectedReason.OTHER_DEVICE_HAD_ACCEPTED -> {
                    result = context.resources.getString(R.string.rc_voip_call_other)
                }
            }
            // Runs after the reason is chosen, so the tag always comes first: AUDIO with REJECT
            // gives "[语音聊天]" followed by the reject text.
            when (content?.mediaType) {
                CallMediaType.AUDIO -> {
                    result="[语音聊天]"+result
                }
                CallMediaType.VIDEO -> {
                    result="[视频聊天]"+result
                }
                null -> TODO()
            }
            return result
        }
    }

    override fun setView(message: Message?, view: View?, viewGroup: ViewGroup?) {
        // Throws unless the recycled view's tag holds a NoticeViewHolder.
        val holder = view?.tag as NoticeViewHolder
        val content = message?.content as CallSTerminateMessage
        holder.content?.text = getCallContent(context, content)

    }

}
