/*
 * Shows an image chat message. Each constructor inflates image_message_widget into this layout.
 * bindData then asks PhotoManager to draw the image right-aligned or left-aligned, depending on
 * the message direction. showFileProcess and hideFileProcess show and hide a percentage label. The
 * bound message is shared state that the image click handler reads.
 */
package com.dalrerel.cloudcoach.im.widget.messagewidget

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.dalrerel.cloudcoach.im.R
import com.dalrerel.cloudcoach.im.manager.MessageManager
import com.dalrerel.cloudcoach.im.manager.PhotoManager

import io.rong.imlib.model.Message
import io.rong.message.ImageMessage

class ImageMsgWidget : LinearLayout {
    private var imageView: ImageView? = null
    private var processText: TextView? = null
    /**
     * Set by setMessage or bindData. The click handler dereferences it with !!, so one of these
     * must run before the image is tapped.
     */
    private var message: Message? = null

    fun setMessage(message: Message) {
        this.message = message
    }

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    private fun init(context: Context) {
        val view = LayoutInflater.from(context).inflate(R.layout.image_message_widget, this)
        imageView = view.findViewById<View>(R.id.imageView) as ImageView
        processText = view.findViewById<View>(R.id.processText) as TextView
        // Asks PhotoManager for the photo list and for this message's position by messageId, then
        // casts the widget's context to Activity, which throws if the context is not an Activity.
        imageView!!.setOnClickListener {
            PhotoManager.getInstance().getPhotoList()
            PhotoManager.getInstance().getPosition(message!!.messageId)
            val activity = this.context as Activity
        }
    }

    /**
     * A null message returns early and leaves the view as it was. Any content other than
     * ImageMessage throws on the cast below.
     */
    fun bindData(message: Message?) {
        if (message == null) return
        this.message = message
        val imageMessageContent = message.content as ImageMessage
        val uri = MessageManager.getImageMessageUrl(imageMessageContent)
        // When no URL is resolved, the ImageView is not touched and keeps whatever it showed
        // before.
        if (uri != null) {
            if (message.messageDirection == Message.MessageDirection.SEND) {
                //right
                PhotoManager.getInstance().setRightImage(context, imageView!!, uri)
            } else {
                //left
                PhotoManager.getInstance().setLeftImage(context, imageView!!, uri)
            }
        }
    }

    fun showFileProcess(process: Int) {
        // Visibility is written only when it changes. A process of 45 is shown as "45%".
        if (processText?.visibility != View.VISIBLE) {
            processText?.visibility = View.VISIBLE
        }
        processText?.text = "$process%"
    }

    fun hideFileProcess() {
        processText?.visibility = View.GONE
    }
}
