/*
 * Forwards chat messages to one or more conversations in one of four modes chosen by forwardType:
 * one by one, merged into one history message, or as a whole or partial theme copy handed to a
 * lazily created ThemeViewModel. The first two modes send on a new background thread, throttle
 * sends through the shared sendCount field, add an optional remark text to each target, and report
 * back on the main thread. On success, each mode closes the hosting Activity if the context is
 * one.
 */
package com.dalrerel.cloudcoach.im.viewmodel

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.text.TextUtils
import com.dalrerel.cloudcoach.im.api.CallBack
import com.dalrerel.cloudcoach.im.manager.MessageManager
import com.dalrerel.cloudcoach.im.model.HistoryMessageContent
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import io.rong.imlib.model.MessageContent
import io.rong.message.TextMessage
import java.util.Collections

class ForwardViewModel(context: Context) : ViewModel(context) {

    private val MAX_COUNT = 10

    /**
     * Counts the sends made since the last long pause and is shared by every batchToConversation
     * call. normalSend and sendRemark reset it to 0 before their batches.
     */
    private var sendCount = 0

    private var themeViewModel: ThemeViewModel? = null

    /**
     * Creates the ThemeViewModel on first use and then reuses it, so setForwardRemark and
     * batchCopyTheme in forward act on one instance.
     */
    private fun getThemeViewModel(): ThemeViewModel? {
        if (themeViewModel == null) {
            themeViewModel = ThemeViewModel(context)
        }
        return themeViewModel
    }

    fun forward(
        remark: String?,
        groupId: String?,
        forwardType: Int?,
        messageList: ArrayList<Message>?,
        sendToConversation: Map<String, Conversation>?
    ) {
        //按messageId排序
        if (messageList != null) {
            // Sorts the caller's list in place by ascending messageId, so ids 7, 3, 5 are
            // forwarded as 3, 5, 7.
            Collections.sort(messageList) { message, message1 ->
                message.messageId - message1.messageId
            }
        }
        // A null type returns after sorting, and any value other than 1 to 4 does nothing.
        if (forwardType == null) {
            return
        } else if (forwardType == NORMAL_SEND) {
            normalSend(remark, messageList, sendToConversation)
        } else if (forwardType == MERGE_SEND) {
            mergeSend(remark, groupId, messageList, sendToConversation)
        } else if (forwardType == THEME_SEND_ALL) {
            // The remark is set before the copy starts. A full copy passes an empty id list and
            // true, while a partial copy passes the selected uIds and false.
            getThemeViewModel()?.setForwardRemark(remark)
            getThemeViewModel()?.batchCopyTheme(
				groupId, getGroupIds(sendToConversation),
				ArrayList<String>(), true, ForwardCallBack()
			)
        } else if (forwardType == THEME_SEND_PART) {
            getThemeViewModel()?.setForwardRemark(remark)
            getThemeViewModel()?.batchCopyTheme(
				groupId, getGroupIds(sendToConversation),
                getMessageIds(messageList), false, ForwardCallBack()
			)
        }
    }

    /**
     * Does nothing when the context is not an Activity.
     */
    private fun quitActivity() {
        if (context is Activity) {
            context.finish()
        }
    }

    /**
     * Sends the content to each target and blocks between sends: 10 ms normally and 100 ms on each
     * tenth send. For example, with sendCount at 0 and 25 targets, sends 10 and 20 pause 100 ms
     * and reset the count, which ends at 5. A null map throws inside the Rx chain and reaches
     * onError.
     */
    private fun batchToConversation(
        sendToConversation: Map<String, Conversation>?,
        messageContent: MessageContent?
    ) {
        for (conversation in sendToConversation!!.values) {
            val message =
                Message.obtain(conversation.targetId, conversation.conversationType, messageContent)
            MessageManager.send(message)
            if (++sendCount >= MAX_COUNT) {
                try {
                    Thread.sleep(100)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
                sendCount = 0
            } else {
                try {
                    Thread.sleep(10)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            }
        }
    }

    private fun normalSend(
        remark: String?,
        messageList: ArrayList<Message>?,
        sendToConversation: Map<String, Conversation>?
    ) {
        showProcess()
        // The sends run inside map so that subscribeOn keeps the sleeps off the main thread, and
        // observeOn returns the result there for the UI calls.
        Observable.just(messageList)
            .map { messages: ArrayList<Message>? ->
                sendCount = 0
                // Each message goes to every target before the next message, in sorted order, and
                // the remark is sent last. A null list throws.
                for (message in messages!!) {
                    batchToConversation(sendToConversation, message.content)
                }
                sendRemark(remark, sendToConversation)
                ""
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.newThread())
            .subscribe(object : Observer<String> {
                override fun onSubscribe(d: Disposable) {}
                override fun onNext(s: String) {
                    hideProcess()
                    ToastUtils.alert(context, "转发成功")
                    quitActivity()
                }

                // A failure hides the progress indicator and shows the error message.
                override fun onError(e: Throwable) {
                    hideProcess()
                    ToastUtils.alert(context, e.message)
                }

                override fun onComplete() {}
            })
    }

    private fun sendRemark(remark: String?, sendToConversation: Map<String, Conversation>?) {
        // A null or empty remark sends nothing. Otherwise the count restarts so that the remark
        // batch gets its own throttle cycle.
        if (!TextUtils.isEmpty(remark)) {
            val message = TextMessage.obtain(remark)
            sendCount = 0
            batchToConversation(sendToConversation, message)
        }
    }

    private fun mergeSend(
        remark: String?, groupId: String?, messageList: ArrayList<Message>?,
        sendToConversation: Map<String, Conversation>?
    ) {
        showProcess()
        Observable.just(1)
            .map { getMessageIds(messageList) }
            .flatMap<HistoryMessageContent> { messageIds: List<String>? ->
                getThemeViewModel()?.forwardMessage(groupId, false, messageIds)
            }
            .map { messageContent: HistoryMessageContent ->
                batchToConversation(sendToConversation, messageContent)
                // Each HistoryMessageContent that forwardMessage emits is sent to every target,
                // followed by the remark.
                sendRemark(remark, sendToConversation)
                ""
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.newThread())
            .subscribe(object : Observer<String> {
                override fun onSubscribe(d: Disposable) {}
                override fun onNext(s: String) {
                    hideProcess()
                    if (TextUtils.isEmpty(s)) {
                        ToastUtils.alert(context, "转发成功")
                        quitActivity()
                    } else {
                        ToastUtils.alert(context, s)
                    }
                }

                override fun onError(e: Throwable) {
                    hideProcess()
                    ToastUtils.alert(context, e.message)
                }

                override fun onComplete() {}
            })
    }

    /**
     * Returns the uId of each message in list order, or null for a null list.
     */
    private fun getMessageIds(messageList: ArrayList<Message>?): List<String>? {
        return messageList?.map { it.uId }
    }

    /**
     * Returns the targetId of each conversation in the map's value order, or null for a null map.
     */
    private fun getGroupIds(sendToConversation: Map<String, Conversation>?): List<String>? {
        return sendToConversation?.values?.map {
            it.targetId
        }
    }

    companion object {
        val NORMAL_SEND = 1
        val MERGE_SEND = 2
        val THEME_SEND_ALL = 3
        val THEME_SEND_PART = 4
    }

    //内部类
    inner class ForwardCallBack : CallBack<String> {
        /**
         * Empty data means there is nothing to report, so a toast shows and the screen closes.
         * Otherwise the text is shown in a dialog, and the screen closes only once that dialog is
         * dismissed by any means.
         */
        override fun onSuccess(data: String) {
            if (TextUtils.isEmpty(data)) {
                ToastUtils.alert(context, "转推成功")
                quitActivity()
                return
            }
            val builder = AlertDialog.Builder(context)
                .setTitle("温馨提示")
                .setMessage(data)
                .setPositiveButton("我知道了") { dialog: DialogInterface, _: Int -> dialog.dismiss() }
            builder.setOnDismissListener { dialog: DialogInterface? -> quitActivity() }
                .create().show()
        }

        /**
         * On failure the screen stays open and only the message is shown.
         */
        override fun onFail(message: String?) {
            ToastUtils.alert(context, message)
        }
    }
}
