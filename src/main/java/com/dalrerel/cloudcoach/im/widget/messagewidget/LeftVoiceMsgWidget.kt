/*
 * A received voice message row that shows a play or stop mark with the length in seconds, and
 * starts or stops playback through MediaManager when tapped. bindData stores the message, hands
 * the list to MediaManager, tags the row with the message id and reads the length from the
 * content's JSON. MediaManager then calls updateProcessValue, onStart, onStop and onComplete, and
 * each call redraws the label.
 */
package com.dalrerel.cloudcoach.im.widget.messagewidget

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import com.dalrerel.cloudcoach.im.manager.MediaManager
import com.dalrerel.cloudcoach.im.manager.MessageManager
import io.rong.imlib.model.Message
import io.rong.message.VoiceMessage
import org.json.JSONObject

/**
 * A received voice message: its length; a tap plays or stops it, and the next unread one follows.
 */
open class LeftVoiceMsgWidget(context: Context) : BaseVoiceMsgWidget(context) {
    /**
     * The only child. It shows the play or stop mark and the length.
     */
    private val textView = TextView(context)
    private var message: Message? = null
    private var seconds = 0

    /**
     * When a received message finishes, the next unread voice message plays after it.
     */
    override val isNeedAutoNext: Boolean = true

    init {
        gravity = Gravity.CENTER_VERTICAL
        textView.setPadding(24, 16, 24, 16)
        addView(textView)
        setOnClickListener {
            // A tap before any message is bound does nothing. Otherwise the tap stops this message
            // if MediaManager is playing its id, and starts it if not.
            val id = MessageManager.getMessageId(message ?: return@setOnClickListener)
            if (MediaManager.getInstance(context).isPlayMe(id)) MediaManager.getInstance(context).stop() else startPlay()
        }
    }

    override fun bindData(message: Message?, viewGroup: ViewGroup?) {
        this.message = message
        // Any parent that is not a ListView is handed over as null.
        MediaManager.getInstance(context).setListView(viewGroup as? ListView)
        // A null message returns here, so the tag and length from the previous binding stay as
        // they were.
        tag = MessageManager.getMessageId(message ?: return)
        // The length travels in the content's JSON, in seconds.
        seconds = JSONObject(String(message.content.encode())).optInt("duration")
        // The label matches MediaManager's state on every bind, so a recycled row still shows the
        // stop mark while its message plays.
        show(MediaManager.getInstance(context).isPlayMe(tag as String))
    }

    private fun show(playing: Boolean) {
        // For example, a playing 12-second message reads "■ 12''" and a stopped one reads "▶
        // 12''".
        textView.text = (if (playing) "■ " else "▶ ") + seconds + "''"
    }

    override fun startPlay() {
        val voice = message?.content as? VoiceMessage ?: return
        val uri = voice.uri ?: return
        // Playback starts at 0 and runs for the length in milliseconds, for example 12 s becomes
        // 12000. A message whose content is not a VoiceMessage, or has no uri, plays nothing.
        MediaManager.getInstance(context).startPlay(MessageManager.getMessageId(message!!), uri, 0, seconds * 1000)
    }

    override fun updateProcessValue() {
        show(true)
    }

    override fun onStart() {
        // Only an unread message is marked read, both on the message and through MessageManager.
        // Replays therefore mark nothing again.
        if (message?.receivedStatus?.isRead == false) {
            message?.receivedStatus?.setRead()
            MessageManager.setMessageRead(message!!)
        }
        show(true)
    }

    override fun onStop() {
        show(false)
    }

    override fun onComplete() {
        show(false)
    }
}
