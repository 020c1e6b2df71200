/*
 * Loads a conversation's history in pages and falls back through three sources: the local Rong
 * store, Rong remote history, then the app's own server. getSearchData and getLastMessage fill the
 * list from the local store and call getRemoteData whenever a page comes back short or empty. If
 * the remote history is also empty, getServerMessage posts to the server, turns each returned map
 * into a Message through getMessage, and prepends the new ones. firstMessageId and msgUid carry
 * state between server pages. stopOnlineConsult is a separate request that shows the loading
 * dialog and passes its outcome to the caller's observer.
 */
package com.dalrerel.cloudcoach.im.viewmodel

import android.content.Context
import android.net.Uri
import android.util.Base64

import com.dalrerel.cloudcoach.im.Im
import com.dalrerel.cloudcoach.im.R
import com.dalrerel.cloudcoach.im.model.HistoryMessageContent
import com.dalrerel.cloudcoach.im.model.ThemeMessageContent
import com.dalrerel.cloudcoach.im.utils.ConvertUtils
import com.dalrerel.cloudcoach.im.utils.JSONExtension

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import io.rong.imlib.model.MessageContent
import io.rong.imlib.model.ReadReceiptInfo
import io.rong.imlib.model.UnknownMessage
import io.rong.message.GroupNotificationMessage
import io.rong.message.ImageMessage
import io.rong.message.RecallNotificationMessage
import io.rong.message.RichContentMessage
import io.rong.message.TextMessage
import io.rong.message.VoiceMessage

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

open class ThemeConversationViewModel(context: Context) : ConversationViewModel(context) {

    /**
     * Zero means no server page has been loaded yet. getServerMessage then seeds it from the
     * clock, and getMessage increments it before each conversion, which gives server-built
     * messages local ids and voice file names that differ from each other.
     */
    private var firstMessageId: Int = 0
    /**
     * Holds the uIds already built from server pages, so a message repeated across pages is added
     * once; it is cleared only when firstMessageId is reseeded.
     */
    private val msgUid: HashMap<String, String> = HashMap()

    override fun getSearchData(searchMessage: Message?) {

        // Without a conversation nothing is requested and the transcript mode is left unchanged.
        if (null == getConversation()) {
            return
        }

        // 1 = normal transcript mode
        autoRefreshView?.setTranscriptMode(1)

        // A null search message passes 0 as the anchor time.
        val sentTime: Long = searchMessage?.sentTime ?: 0L

        firstMessage = searchMessage

        // The two PAGE_SIZE arguments ask for messages on both sides of the anchor time, so the
        // searched message lands inside the loaded window.
        RongIMClient.getInstance().getHistoryMessages(getConversation()?.conversationType, getConversation()?.targetId, sentTime, PageLoad.PAGE_SIZE, PageLoad.PAGE_SIZE, object : RongIMClient.ResultCallback<MutableList<Message>>() {
            override fun onSuccess(p0: MutableList<Message>?) {
                // The page is filtered before it is appended, and the scroll runs even when the
                // result is null.
                removeRepeatData(p0)
                addToLast(p0)
                // 滑动，定位到 指定消息的位置。
                scrollToSearchMessage(searchMessage)
                if (null == p0) {
                    getRemoteData()
                    return
                }

                // A page shorter than PAGE_SIZE means the local store has run out around the
                // anchor, so loading continues remotely.
                if (p0.size < PageLoad.PAGE_SIZE) {
                    getRemoteData()
                }
            }

            // Errors are ignored here and the refresh indicator is not stopped.
            override fun onError(p0: RongIMClient.ErrorCode?) {

            }
        })
    }

    override fun getLastMessage() {
        // 2 = always-scroll transcript mode
        autoRefreshView?.setTranscriptMode(2)
        RongIMClient.getInstance().getLatestMessages(getConversation()?.conversationType, getConversation()?.targetId, PageLoad.PAGE_SIZE, object : RongIMClient.ResultCallback<MutableList<Message>>() {
            override fun onSuccess(p0: MutableList<Message>?) {
                removeRepeatData(p0)
                addToLast(p0)
                // An empty result skips scrolling and goes straight to the remote fallback.
                if (p0 == null || p0.count() <= 0) {
                    getRemoteData()
                } else {
                    scrollToEnd()
                    // A full page stops here; a short one also triggers the remote fallback after
                    // scrolling to the end.
                    if (p0.size < PageLoad.PAGE_SIZE) {
                        getRemoteData()
                    }
                }
            }

            override fun onError(p0: RongIMClient.ErrorCode?) {

            }
        })
    }

    override fun getRemoteData() {
        // Always queries the GROUP conversation type, whatever the current conversation's type is,
        // anchored at the oldest loaded message time.
        RongIMClient.getInstance().getRemoteHistoryMessages(Conversation.ConversationType.GROUP, getConversation()?.targetId, getFirstMessageTime(), PageLoad.PAGE_SIZE, object : RongIMClient.ResultCallback<MutableList<out Message>>() {
            override fun onSuccess(p0: MutableList<out Message>?) {
                // Returned messages are not added here; a non-empty result only triggers
                // getUpPageData, while an empty one falls through to the app server.
                if (p0.isNullOrEmpty()) {
                    getServerMessage()
                } else {
                    this@ThemeConversationViewModel.getUpPageData()
                }
            }

            override fun onError(p0: RongIMClient.ErrorCode?) {
                stopRefresh()
            }
        })
    }

    private fun getServerMessage() {
        // Seeding happens only while the counter is zero, so msgUid survives between later server
        // pages.
        if (firstMessageId == 0) {
            // toInt keeps only the low 32 bits of the millisecond clock, so the seed can be any
            // Int, negative included.
            firstMessageId = System.currentTimeMillis().toInt()
            msgUid.clear()
        }
        val param: HashMap<String, String> = HashMap()
        param["app_token"] = Im.getInstance().preference!!.accessToken
        param["sub_groupid"] = getConversation()?.targetId ?: ""
        // Uses the same anchor as getRemoteData, so the server continues from the oldest message
        // already shown.
        param["lasttime"] = getFirstMessageTime().toString()
        param["length"] = PageLoad.PAGE_SIZE.toString()

        Im.getInstance().retrofitModule!!.post(GET_SERVER_DATA, JSONExtension.toJSONString(param))
                ?.flatMap { response ->
                    return@flatMap if (response == null) {
                        Observable.error(Throwable(this@ThemeConversationViewModel.context.getString(R.string.server_error)))
                    } else if (response.code != 1) {
                        Observable.error(Throwable(response.msg))
                    } else {
                        @Suppress("UNCHECKED_CAST")
                        val result: Map<String, Any> = response.data as Map<String, Any>
                        @Suppress("UNCHECKED_CAST")
                        val list: ArrayList<Map<String, Any>> = result["list"] as ArrayList<Map<String, Any>>
                        val messages: ArrayList<Message> = ArrayList()
                        list.forEach {
                            val message = this@ThemeConversationViewModel.getMessage(it)
                            // getMessage runs once for the uid check and again for the stored
                            // instance, so the counter advances twice for each new item and once
                            // for each duplicate.
                            if (!this@ThemeConversationViewModel.msgUid.containsKey(message.uId)) {
                                this@ThemeConversationViewModel.msgUid[message.uId] = message.uId
                                messages.add(this@ThemeConversationViewModel.getMessage(it))
                            }
                        }
                        // Sorts newest first, e.g. sent times 100, 300, 200 become 300, 200, 100.
                        messages.sortWith { o1, o2 -> o2.sentTime.compareTo(o1.sentTime) }

                        Observable.just(messages)
                    }
                }?.observeOn(AndroidSchedulers.mainThread())?.subscribeOn(Schedulers.newThread())?.subscribe(object : io.reactivex.rxjava3.core.Observer<List<Message>> {
                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onNext(t: List<Message>) {
                        // addToFirst and stopRefresh run even for an empty page, so the refresh
                        // indicator always ends.
                        if (t.isNotEmpty()) {
                            removeRepeatData(t as MutableList<Message>)
                        }
                        addToFirst(t)
                        stopRefresh()
                    }

                    override fun onError(e: Throwable) {
                        stopRefresh()
                    }

                    override fun onComplete() {

                    }
                })
    }

    private fun getMessage(item: Map<String, Any>): Message {
        // Incremented before anything else so this message's id and voice file name use the new
        // value.
        firstMessageId++
        val classname = item["classname"] as String
        val content = item["content"] as String

        var messageContent: MessageContent?

        when {
            classname.equals("RC:GrpNtf", ignoreCase = true) -> {
                messageContent = GroupNotificationMessage(content.toByteArray())
            }
            classname.equals("RC:TxtMsg", ignoreCase = true) -> {
                messageContent = TextMessage(content.toByteArray())
            }
            classname.equals("RC:ImgMsg", ignoreCase = true) -> {
                messageContent = ImageMessage(content.toByteArray())
            }
            classname.equals("RC:ImgTextMsg", ignoreCase = true) -> {
                messageContent = RichContentMessage(content.toByteArray())
            }
            // Location messages get null content.
            classname.equals("RC:LBSMsg", ignoreCase = true) -> {
                messageContent = null
            }
            classname.equals("RC:RcNtf", ignoreCase = true) -> {
                messageContent = RecallNotificationMessage(content.toByteArray())
            }
            classname.equals("ThemeMessageContent", ignoreCase = true) -> {
                messageContent = ThemeMessageContent(content.toByteArray())
            }
            classname.equals("HistoryMessageContent", ignoreCase = true) -> {
                messageContent = HistoryMessageContent(content.toByteArray())
            }
            // The voice audio arrives base64-encoded inside the content. It is written to
            // cacheDir/voice/ as "<millis>_<id>.amr", and the message's uri points at that file.
            classname.equals("RC:VcMsg", ignoreCase = true) -> {
                val voiceMessage = VoiceMessage(content.toByteArray())
                val base64 = Base64.decode(voiceMessage.base64, Base64.NO_WRAP)
                val uri = System.currentTimeMillis().toString() + "_" + firstMessageId + ".amr"
                try {
                    voiceMessage.uri = Uri.fromFile(saveFile(base64, "${context.cacheDir}/voice/", uri))
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                messageContent = voiceMessage
            }
            else -> {
                messageContent = UnknownMessage(content.toByteArray())
            }
        }

        val message = Message.obtain(getConversation()?.targetId, getConversation()?.conversationType, messageContent)
        // A missing key becomes the string "null" through toString.
        message.uId = item["msg_uid"].toString()
        message.senderUserId = item["from_im_userid"].toString()
        message.sentTime = ConvertUtils.getLongFromString(item["datetime"].toString())
        // Every server-built message is marked as received, whoever sent it.
        message.messageDirection = Message.MessageDirection.RECEIVE
        message.readReceiptInfo = ReadReceiptInfo()
        message.receivedStatus = Message.ReceivedStatus(1)
        message.messageId = firstMessageId
        return message
    }

    @Throws(IOException::class)
    private fun saveFile(bm: ByteArray, path: String, fileName: String): File {

        val file = File(path)

        if (!file.exists()) {
            file.mkdirs()
        }

        val voiceFile = File(path + fileName)
        val bos = BufferedOutputStream(FileOutputStream(voiceFile))
        try {
            bos.write(bm)
            bos.flush()
        } finally {
            bos.close()
        }

        return voiceFile
    }

    /**
     * The dialog is shown before the request and hidden on both success and error. A null groupId
     * sends the request without sub_groupid. On success the caller's observer gets an empty
     * string; its onSubscribe and onComplete are never called.
     */
    fun stopOnlineConsult(groupId: String?, subscriber: io.reactivex.rxjava3.core.Observer<String>?) {
        val param: HashMap<String, String> = HashMap()
        showProcess()
        param["app_token"] = Im.getInstance().preference!!.accessToken
        if (groupId != null) {
            param["sub_groupid"] = groupId
        }

        Observable.just(param)
                .flatMap {
                    Im.getInstance().retrofitModule!!.post(STOP_ONLINE_CONSULT, JSONExtension.toJSONString(it))
                }
                .flatMap { response ->
                    return@flatMap if (response == null) {
                        // A null response or a code other than 1 ends in the caller's onError.
                        Observable.error(Throwable(context.getString(R.string.server_error)))
                    } else if (response.code != 1) {
                        Observable.error(Throwable(response.msg))
                    } else {
                        Observable.just("")
                    }
                }.observeOn(AndroidSchedulers.mainThread())?.subscribeOn(Schedulers.newThread())
                ?.subscribe(object : io.reactivex.rxjava3.core.Observer<String> {
                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onError(e: Throwable) {
                        hideProcess()
                        subscriber?.onError(e)
                    }

                    override fun onComplete() {

                    }

                    override fun onNext(t: String) {
                        hideProcess()
                        subscriber?.onNext(t)
                    }
                })
    }

    companion object {
        /**
         * Server method names passed to retrofitModule.post.
         */
        private const val GET_SERVER_DATA = "tcp.group.subject_msg_history"
        private const val STOP_ONLINE_CONSULT = "tcp.group.finish_online_consult"
    }
}
