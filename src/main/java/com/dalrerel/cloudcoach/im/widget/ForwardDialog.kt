/*
 * A confirmation dialog for forwarding chat messages: it lists the chosen conversations by title,
 * previews the first selected message, and on send passes an optional typed note with the
 * selection to ForwardViewModel. Callers set the recipients and messages, call initData to build
 * the AlertDialog.Builder and its view, then call show. Titles and preview are rendered once in
 * initData, while groupId and forwardType are read only when send is tapped. Cancel and send both
 * dismiss the dialog; cancel also leaves single-select mode in the owning activity.
 */
package com.dalrerel.cloudcoach.im.widget

import android.app.AlertDialog
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import com.dalrerel.cloudcoach.im.R
import com.dalrerel.cloudcoach.im.activity.SelectConversationActivity
import com.dalrerel.cloudcoach.im.manager.MessageManager
import com.dalrerel.cloudcoach.im.manager.PhotoManager
import com.dalrerel.cloudcoach.im.model.HistoryMessageContent
import com.dalrerel.cloudcoach.im.viewmodel.ForwardViewModel

import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import io.rong.message.ImageMessage
import io.rong.message.RichContentMessage
import io.rong.message.TextMessage
import io.rong.message.VoiceMessage

import java.util.ArrayList
import java.util.HashMap

class ForwardDialog(private val context: SelectConversationActivity) {
    /**
     * Private copy filled by setSelectMessageList; the send click forwards this list as it stands
     * at click time.
     */
    private val selectMessageList = ArrayList<Message>()
    private var groupId: String? = null
    private var sendToConversation: Map<String, Conversation>? = HashMap()
    private var forwardType: Int = 0

    fun setGroupId(groupId: String?) {
        this.groupId = groupId
    }

    /**
     * Needs a non-null map before initData, which dereferences it with !!.
     */
    fun setSendToConversation(sendToConversation: Map<String, Conversation>?) {
        this.sendToConversation = sendToConversation
    }

    fun setForwardType(forwardType: Int) {
        this.forwardType = forwardType
    }

    /**
     * Replaces the contents rather than the list object; a null argument leaves the selection
     * empty.
     */
    fun setSelectMessageList(selectMessageList: List<Message>?) {
        this.selectMessageList.clear()
        selectMessageList?.let {
            this.selectMessageList.addAll(it)
        }
    }

    fun initData() {
        buildBuilder()
    }

    /**
     * Each rebuild clears dialog, so the next show creates a dialog from the new builder instead
     * of reusing the old view.
     */
    private fun buildBuilder() {

        builder = AlertDialog.Builder(context)
        dialog = null
        forwardViewModel = ForwardViewModel(context)

        val view = LayoutInflater.from(context).inflate(R.layout.transmit_dialog_view, null)
        holder = MessageTransmitViewHolder(view)
        val sb = StringBuilder()
        // Titles are joined with a comma and a tab between them, none before the first; an empty
        // map leaves the field blank.
        sendToConversation!!.values.run {
            forEach {
                if (!TextUtils.isEmpty(sb)) {
                    sb.append(",\t")
                }
                sb.append(it.conversationTitle)
            }
        }
        holder!!.sendToView?.text = sb.toString()
        // Only the first selected message is previewed; with none selected the preview views keep
        // their layout state.
        if (selectMessageList.size > 0) {
            val msg = selectMessageList[0]
            val messageContent = msg.content
            val isShowImage = messageContent is ImageMessage
            if (isShowImage) {
                holder!!.imgContent?.visibility = View.VISIBLE
                holder!!.textContent?.visibility = View.GONE
                val url = MessageManager.getImageMessageUrl(messageContent as ImageMessage)
                PhotoManager.setRoundImage(context, holder!!.imgContent, url?.toString())
            } else {
                holder!!.imgContent?.visibility = View.GONE
                holder!!.textContent?.visibility = View.VISIBLE
            }
            var forwardMessageText = ""
            // Label for the text row; unrecognised content types get an empty string, and an image
            // still gets a label though its text view is hidden.
            if (messageContent is TextMessage) {
                forwardMessageText = "[转发]" + messageContent.content
            } else if (messageContent is VoiceMessage) {
                forwardMessageText = "[语音]"
            } else if (messageContent is RichContentMessage) {
                forwardMessageText = "[链接]"
            } else if (isShowImage) {
                forwardMessageText = "[图片]"
            } else if (messageContent is HistoryMessageContent) {
                forwardMessageText = "[消息记录]"
            }
            holder!!.textContent?.text = forwardMessageText
        }
        builder!!.setView(view)

        holder!!.dialogCancel?.setOnClickListener {
            hide()
            // Cancel switches the activity's mode back only when it is in single-select mode.
            context.viewModel?.run {
                if(isSingleSelect){
                    context.changeMode()
                }
            }
        }
        holder!!.dialogSend?.setOnClickListener {
            hide()
            // Read at tap time, so a note typed while the dialog is open is included.
            val word = holder?.wordView?.text.toString()
            forwardViewModel?.forward(word, groupId ,forwardType, selectMessageList, sendToConversation)
        }
        // Back presses and outside taps cannot close the dialog; only the two buttons do.
        builder!!.setCancelable(false)
    }

    fun show() {
        // Does nothing until initData has built the builder; the created dialog is kept for later
        // calls.
        builder?.run {
            // The dialog is created once per built view and shown again on later calls.
            dialog = dialog ?: create()
            dialog!!.show()
        }
    }

    fun hide() {
        builder?.run {
            // The dialog object is kept after dismiss, so a later show reuses it until initData
            // runs again.
            dialog?.hide()
            dialog?.dismiss()
        }

    }


    inner class MessageTransmitViewHolder(view: View) {
        var sendToView: TextView?
        var imgContent: ImageView?
        var textContent: TextView?
        var wordView: EditText?
        var dialogCancel: TextView?
        var dialogSend: TextView?
        var tureName: RadioButton?
        var falseName: RadioButton?
        var nameRadioGroup: RadioGroup?

        init {
            // These as casts are non-null, so a layout lacking any of these ids throws here.
            sendToView = view.findViewById<View>(R.id.sendToView) as TextView
            imgContent = view.findViewById<View>(R.id.imgContent) as ImageView
            textContent = view.findViewById<View>(R.id.textContent) as TextView
            wordView = view.findViewById<View>(R.id.wordView) as EditText
            dialogCancel = view.findViewById<View>(R.id.dialogCancel) as TextView
            dialogSend = view.findViewById<View>(R.id.dialogSend) as TextView
            tureName = view.findViewById<View>(R.id.tureName) as RadioButton
            falseName = view.findViewById<View>(R.id.falseName) as RadioButton
            nameRadioGroup = view.findViewById<View>(R.id.nameRadioGroup) as RadioGroup
        }
    }

    /**
     * Null until initData, and show and hide do nothing while it is null.
     */
    internal var builder: AlertDialog.Builder? = null
    private var dialog: AlertDialog? = null
    private var forwardViewModel: ForwardViewModel? = null
    private var holder: MessageTransmitViewHolder? = null
}
