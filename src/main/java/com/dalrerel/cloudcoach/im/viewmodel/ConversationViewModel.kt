package com.dalrerel.cloudcoach.im.viewmodel

import android.content.Context
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.widget.ListView
import android.widget.TextView

import com.dalrerel.cloudcoach.im.Im
import com.dalrerel.cloudcoach.im.adapter.ConversationAdapter
import com.dalrerel.cloudcoach.im.api.CallBack
import com.dalrerel.cloudcoach.im.manager.MediaManager
import com.dalrerel.cloudcoach.im.manager.MessageManager
import com.dalrerel.cloudcoach.im.manager.PhotoManager
import com.dalrerel.cloudcoach.im.model.Event
import com.dalrerel.cloudcoach.im.model.GroupBak
import com.dalrerel.cloudcoach.im.model.GroupUser
import com.dalrerel.cloudcoach.im.provider.UserClickListener
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Log
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.im.view.RefreshListView
import com.dalrerel.cloudcoach.im.widget.AutoRefreshListView
import com.dalrerel.cloudcoach.im.widget.messagewidget.BaseVoiceMsgWidget

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.functions.Predicate
import io.reactivex.rxjava3.schedulers.Schedulers
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import io.rong.message.ImageMessage
import io.rong.message.VoiceMessage

import java.lang.ref.WeakReference
import java.sql.SQLException
import java.util.Collections
import java.util.concurrent.TimeUnit

open class ConversationViewModel(context: Context) : ViewModel(context), PageLoad,
    SelectMessageInterface {

    companion object {
        private const val REPORT_PRIVATE_CHAT = "tcp.group.report"
    }

    var adapter = ConversationAdapter(context)
    /**
     * Holds the getId key of every message already placed in the adapter. removeRepeatData uses it
     * to keep pages from adding a message twice, and clearData empties it.
     */
    private val upLoadedIds = HashMap<String, String>()
    protected var conver: Conversation? = null

    private var lastMessage:Message? = null

    protected var firstMessage: Message? = null

    var selectedMessage: ArrayList<Message>? = null

    override fun setSelectMessageList(value: Message?) {
        if (value != null) {
            selectedMessage?.add(value)
        }
    }

    override fun getSelectMessageList(): ArrayList<Message> {
        return ArrayList()
    }

    /**
     * Also caches the last row in lastMessage. Returns 0 when the list is empty.
     */
    protected fun getLastMessageTime(): Long {
        return if (adapter.dataList.size > 0) {
            lastMessage = adapter.dataList[adapter.count - 1]
            lastMessage?.sentTime ?: 0
        } else 0
    }

    /**
     * Also caches the first row in firstMessage. Returns 0 when the list is empty.
     */
    protected fun getFirstMessageTime(): Long {

        return if (adapter.dataList.size > 0) {
            firstMessage = adapter.dataList[0]
            firstMessage?.sentTime ?: 0
        } else 0
    }

    fun reportPrivateChat(to_im_userid:String,content:String){
        val map = HashMap<String, String?>()
        val preference = Im.instance.preference!!

        map["app_token"] = preference.accessToken
        map["to_im_userid"] = to_im_userid
        map["content"] = content

        // the access token is kept out of the log
        Log.d("params", (map - "app_token").toString())

        val params = JSONExtension.toJSONString(map)

        showProcess()

        // Code 1 is success and its msg is toasted. Any other code, or a null response, ends in
        // onError, which only hides the progress and shows no message.
        Im.instance.retrofitModule!!.post(REPORT_PRIVATE_CHAT,params)
            .flatMap { response ->
                if (response == null) Observable.error(Throwable(context.getString(com.dalrerel.cloudcoach.im.R.string.server_error)))
                else if (response.code == 1) {
                    Observable.just(response.msg)
                } else {
                    Observable.error(Throwable(response.msg))
                }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.newThread())
            .subscribe(object: Observer<String> {

                override fun onSubscribe(d: Disposable) {

                }

                override fun onNext(t: String) {
                    hideProcess()
                    ToastUtils.alert(context,t)
                }

                override fun onError(e: Throwable) {
                    hideProcess()
                }

                override fun onComplete() {
                    hideProcess()
                }

            })
    }


    protected var autoRefreshView: AutoRefreshListView? = null
    internal var refreshUnReadSubscriber: Observer<Int>? = null

    fun setRefreshUnReadSubscriber(refreshUnReadSubscriber: Observer<Int>?) {
        this.refreshUnReadSubscriber = refreshUnReadSubscriber
    }

    fun setAutoRefreshListView(autoRefreshView: AutoRefreshListView?) {
        this.autoRefreshView = autoRefreshView
    }

    fun setUserClickListener(clickListener: UserClickListener) {
        adapter!!.setUserClickListener(clickListener)
    }

    fun setConversation(conver: Conversation?) {
        this.conver = conver
        adapter.setConversation(conver)
    }

    fun getConversation(): Conversation? {
        return conver
    }

    private val handler: MyHandler by lazy { MyHandler(context) }

    /**
     * Re-registers this view model's handler with the shared MediaManager on every resume, so
     * playback events reach this conversation's list.
     */
    fun onResume() {
        MediaManager.getInstance(this.context).setHandler(handler)
    }

    inner class MyHandler(context: Context) : Handler() {

        /**
         * Only a weak reference to the context is kept. After the context is collected, messages
         * are dropped.
         */
        private val weakReference: WeakReference<Context> = WeakReference<Context>(context)

        /**
         * msg.obj is the uid of a voice message, matched against the view tag of its row. Only
         * BaseVoiceMsgWidget rows react.
         */
        override fun handleMessage(msg: android.os.Message) {
            val context = weakReference.get()
            context?.let {

                super.handleMessage(msg)
                val uid: String = msg.obj as String
                Log.d("***********", "uid$uid")
                if (TextUtils.isEmpty(uid)) {
                    return
                }

                Log.d(
                    "***********",
                    "listView:" + MediaManager.getInstance(context).listView
                )
                if (MediaManager.getInstance(context).listView == null) {
                    return
                }

                val item: View? = MediaManager.getInstance(context).listView?.findViewWithTag<View>(uid)
                if (item == null) {
                    return
                }

                Log.d("***********", "listView:$item")

                if (item is BaseVoiceMsgWidget) {
                    Log.d("***********", "BaseVoiceMsgWidget:$item")
                    if (msg.what == MediaManager.MSG_START) {
                        item.onStart()
                    } else if (msg.what == MediaManager.MSG_COMPLETE) {
                        item.onComplete()
                        // Completion chains into the next unread received voice when the widget
                        // asks for it.
                        if (item.isNeedAutoNext) {
                            nextVoice(uid)
                        }
                    } else if (msg.what == MediaManager.MSG_STOP) {
                        item.onStop()
                    } else if (msg.what == MediaManager.MSG_PROCESS) {
                        item.updateProcessValue()
                    }
                }
            }
        }
    }

    fun refreshConversation(callBack: CallBack<Conversation>?) {
        RongIMClient.getInstance()
            .getConversation(conver?.conversationType, conver?.targetId,
                object : RongIMClient.ResultCallback<Conversation>() {
                    // A null result keeps the current conversation, and the callback still
                    // receives it.
                    override fun onSuccess(conversation: Conversation?) {
                        if (conversation != null) {
                            conver = conversation
                        }
                        if (callBack != null) {
                            callBack.onSuccess(conver!!)
                        }
                    }

                    override fun onError(errorCode: RongIMClient.ErrorCode?) {
                        if (callBack != null) {
                            callBack.onFail(errorCode?.message)
                        }
                    }
                })
    }

    fun refreshUnReadCount(isHidden: Boolean) {
        // While the conversation is visible its unread count is reported as 0. Only when hidden is
        // the count fetched from the SDK. Errors on that path are ignored.
        if (!isHidden) {
            if (conver == null) {
                return
            }
            if (refreshUnReadSubscriber != null && refreshUnReadSubscriber != null) {
                refreshUnReadSubscriber?.onNext(0)
            }
            return
        }
        RongIMClient.getInstance()
            .getConversation(conver?.conversationType, conver?.targetId,
                object : RongIMClient.ResultCallback<Conversation>() {
                    override fun onSuccess(conversation: Conversation?) {
                        if (refreshUnReadSubscriber != null) {
                            RongIMClient.getInstance().getUnreadCount(conversation?.conversationType,
                                conversation?.targetId,
                                object : RongIMClient.ResultCallback<Int>() {
                                    override fun onSuccess(integer: Int) {
                                        if (refreshUnReadSubscriber != null) {
                                            refreshUnReadSubscriber?.onNext(integer)
                                        }
                                    }

                                    override fun onError(errorCode: RongIMClient.ErrorCode?) {}
                                })
                        }
                    }

                    override fun onError(errorCode: RongIMClient.ErrorCode) {}
                })
    }

    fun delMessage(idList: List<Int?>?) {
        if (idList == null) {
            return
        }
        if (idList.size == 0) {
            return
        }
        // Each id removes only its first match, and null ids match nothing. The adapter is
        // refreshed only on completion, so an error leaves it unrefreshed.
        Observable.fromIterable(idList)
            .map(Function<Int?, Boolean> { integer ->
                for (message in adapter.dataList) {
                    val id: Int = message.getMessageId()
                    if (integer != null && id == integer) {
                        adapter.dataList.remove(message)
                        break
                    }
                }
                true
            })
            .subscribe(object : Observer<Boolean> {
                override fun onSubscribe(d: Disposable) {}

                override fun onNext(aBoolean: Boolean) {}

                override fun onError(e: Throwable) {}

                override fun onComplete() {
                    adapter.notifyDataSetChanged()
                }
            })
    }

    @Synchronized
    private fun nextVoice(uid: String) {
        // Takes a snapshot because the scan below runs on a new thread while the adapter list can
        // still change on the main thread.
        val voices: ArrayList<Message> = ArrayList<Message>()
        voices.addAll(adapter.dataList)

        // looks for the first unread received voice message after the one that just finished
        Observable.just(uid)
            .flatMap(Function<String, ObservableSource<Message>?> { uid ->
                var index = -1
                for (i in voices.indices) {
                    if (MessageManager.getMessageId(voices[i]).equals(uid, ignoreCase = true)
                    ) {
                        // Starts one past the finished message, so the search covers only later
                        // messages.
                        index = i +1
                        break
                    }
                }
                // Returning null from the flatMap function makes RxJava report a
                // NullPointerException to onError, which is ignored here. When there is no uid
                // match or no next unread voice, playback just ends.
                if (index == -1) {
                    return@Function null
                }
                for (voice in voices.subList(index, voices.size)) {
                    val message: Message = voice
                    if (message.getContent() is VoiceMessage) {
                        if (message.messageDirection == Message.MessageDirection.RECEIVE) {
                            if (!message.receivedStatus.isRead()) {
                                return@Function Observable.just(message)
                            }
                        }
                    }
                }
                null
            }).subscribeOn(Schedulers.newThread())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(object : Observer<Message> {
                override fun onSubscribe(d: Disposable) {}
                override fun onNext(message: Message) {
                    if (message.getContent() is VoiceMessage) {
                        if (message.messageDirection == Message.MessageDirection.RECEIVE) {
                            if (!message.receivedStatus.isRead()) {
                                // Only a row currently attached to the list carries this tag. If
                                // the next voice is scrolled out of view, nothing plays.
                                val view: BaseVoiceMsgWidget? =
                                    autoRefreshView?.findViewWithTag<View>(MessageManager.getMessageId(message)) as BaseVoiceMsgWidget?
                                view?.startPlay()
                            }
                        }
                    }
                }

                override fun onError(e: Throwable) {}
                override fun onComplete() {}
            })
    }

    fun updateFileMessageProcess(fileMessageEvent: Event.FileMessageEvent) {
        // Progress events for other conversations are ignored.
        if (!fileMessageEvent.message.getTargetId().equals(conver?.targetId, ignoreCase = true)) {
            return
        }
        adapter.notifyDataSetChanged()
    }

    fun bindGroupDetailButton(groupDetailView: View) {
        // The detail button is shown only when a GroupUser row links the current user to this
        // group. A database error hides it.
        Observable.just(1)
            .map(object : Function<Int, Boolean> {
            override fun apply(integer: Int): Boolean {
                val selfId: String? = Im.instance.preference!!.userId
                try {
                    return Im.instance.dataBaseManager!!.getDao(GroupUser::class.java).queryBuilder().where()
                            .eq("groupid", conver?.targetId)
                            .and()
                            .eq("userId", selfId)
                            .queryForFirst() != null
                } catch (e: SQLException) {
                    e.printStackTrace()
                }
                return false
            }
        })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.newThread())
            .subscribe(object : Observer<Boolean> {
                override fun onSubscribe(d: Disposable) {}
                override fun onNext(aBoolean: Boolean) {
                    if (aBoolean) {
                        groupDetailView.visibility = View.VISIBLE
                    } else {
                        groupDetailView.visibility = View.GONE
                    }
                }

                override fun onError(e: Throwable) {}
                override fun onComplete() {}
            })
    }

    fun recallMessage(event: Event.MessageRecallEvent) {
        if (event.isRecallSuccess) {
            RongIMClient.getInstance().getMessage(
                event.messageId,
                object : RongIMClient.ResultCallback<Message>() {
                    // Ignores recalls from other conversations, compared by target id without
                    // case. The recalled message keeps its place and gets the notification
                    // content.
                    override fun onSuccess(message: Message) {
                        if (!message.getTargetId().equals(conver?.targetId, ignoreCase = true)) {
                            return
                        }
                        message.setContent(event.recallNotificationMessage)
                        attachMessage(message)
                    }

                    override fun onError(errorCode: RongIMClient.ErrorCode) {}
                })
        }
    }

    fun refreshTitle(targetId: String?, title: TextView?) {
        Observable.just(targetId)
            .map<GroupBak?>(object : Function<String?, GroupBak?> {
                override fun apply(p0: String?): GroupBak? {
                    return getGroup(p0)
                }
            })
            .filter(object : Predicate<GroupBak?> {
                override fun test(t: GroupBak?): Boolean {
                    return t != null
                }
            })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.newThread())
            .subscribe(object : Observer<GroupBak?> {
                override fun onSubscribe(d: Disposable) {}
                override fun onNext(group: GroupBak?) {
                    if (conver != null) {
                        conver?.setConversationTitle(group?.group_name)
                        conver?.setPortraitUrl(group?.icon_url)
                    }
                    title?.setText(group?.group_name)
                }

                override fun onError(e: Throwable) {}
                override fun onComplete() {}
            })
    }

    @Synchronized
    fun attachMessage(message: Message?) {
        if (message == null) {
            return
        }
        var index = -1
        if (adapter.dataList.size != 0) {
            var i = 0
            val length = adapter.dataList.size
            while (i < length) {
                if (adapter.dataList[i]?.messageId == message.getMessageId()
                ) {
                    index = i
                    break
                }
                i++
            }
        }
        if (index == -1) {
            addToList(message, false)
        } else {
            adapter.dataList.removeAt(index)
            adapter.dataList.add(index, message)
        }
        upLoadedIds[getId(message)] = getId(message)
        adapter.notifyDataSetChanged()
    }

    @Synchronized
    fun updateMessageStatus(messageId: Int?, status: Message.SentStatus) {
        // A null id matches nothing, but the list is still refreshed.
        for (message in adapter.dataList) {
            val id: Int = message.getMessageId()
            if (messageId != null && id == messageId) {
                message.setSentStatus(status)
                break
            }
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * Starts over: clears the list, the known ids and the photos, then loads the latest page.
     */
    override fun firstPage() {
        clearData()
        getLastMessage()
    }

    open fun firstSearchMessage(searchMessage: Message?) {
        clearData()
        getSearchData(searchMessage)
    }

    /**
     * PhotoManager is cleared with the list so it only holds images of the rows currently loaded.
     */
    private fun clearData() {
        PhotoManager.getInstance().clear()
        adapter.dataList.clear()
        upLoadedIds.clear()
    }

    protected open fun getLastMessage() {
        if (conver == null) {
            return
        }
        // Always-scroll mode keeps the list pinned to the newest message as rows are appended.
        if (autoRefreshView != null) {
            autoRefreshView?.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL)
        }
        RongIMClient.getInstance().getLatestMessages(conver?.conversationType, conver?.targetId,
            PageLoad.PAGE_SIZE, object : RongIMClient.ResultCallback<List<Message>>() {
                override fun onSuccess(messages: List<Message>?) {
                    removeRepeatData(messages as MutableList<Message>?)
                    addToLast(messages)
                    if (messages != null && messages.size > 0) {
                        scrollToEnd()
                    }
                }

                override fun onError(errorCode: RongIMClient.ErrorCode) {}
            })
    }

    protected open fun getSearchData(searchMessage: Message?) {
        if (conver == null) {
            return
        }
        // Normal mode so appending does not scroll away from the searched message.
        if (autoRefreshView != null) {
            autoRefreshView?.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL)
        }
        val sentTime = searchMessage?.sentTime
        // Sets firstMessage directly, since the adapter is still empty at this point.
        firstMessage = searchMessage
        // Loads up to PAGE_SIZE messages before and PAGE_SIZE after the searched message's sent
        // time. A null search message falls back to time 0.
        RongIMClient.getInstance().getHistoryMessages(
            conver?.conversationType, conver?.targetId, sentTime ?: 0,
            PageLoad.PAGE_SIZE, PageLoad.PAGE_SIZE,
            object : RongIMClient.ResultCallback<List<Message>>() {
                override fun onSuccess(messages: List<Message>) {
                    removeRepeatData(messages as MutableList<Message>)
                    addToLast(messages)
                    scrollToSearchMessage(searchMessage)
                }

                override fun onError(errorCode: RongIMClient.ErrorCode) {}
            })
    }

    protected fun scrollToSearchMessage(searchMessage: Message?) {
        val length: Int = adapter.dataList.size
        if (length > 0) {
            for (i in 0 until length) {
                val message: Message = adapter.dataList[i]
                val messageId: Int = message.getMessageId()
                if (searchMessage != null && messageId == searchMessage.getMessageId()) {
                    if (autoRefreshView == null) {
                        return
                    }
                    autoRefreshView?.setSelection(i)
                    break
                }
            }
        }
    }

    protected fun stopRefresh() {
        if (autoRefreshView != null) {
            autoRefreshView?.onRefreshComplete(PageLoad.PAGE_SIZE, PageLoad.PAGE_SIZE, false)
        }
    }

    private fun checkMessageIsImage(message: Message?) {
        if (message != null && message.getContent() is ImageMessage) {
            PhotoManager.getInstance().add(message)
        }
    }

    protected fun scrollToEnd() {
        if (adapter.getCount() == 0) {
            return
        }
        // The target index is captured now. The 100 ms delay lets the list take in the notified
        // rows before setSelection runs.
        Observable.just(adapter.getCount() - 1)
            .delay(100, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.newThread())
            .subscribe(object : Observer<Int> {
                override fun onSubscribe(d: Disposable) {}
                override fun onNext(t: Int) {
                    autoRefreshView?.setSelection(t)
                }

                override fun onError(e: Throwable) {}
                override fun onComplete() {}
            })
    }

    override fun nextPage() {
        if (conver == null) {
            return
        }
        RongIMClient.getInstance().getHistoryMessages(
            conver?.conversationType, conver?.targetId,
            getLastMessageTime(), 0, PageLoad.PAGE_SIZE,
            object : RongIMClient.ResultCallback<List<Message>>() {
                // stopRefresh runs on both success and error so the refresh indicator always ends.
                override fun onSuccess(messages: List<Message>?) {
                    removeRepeatData(messages as MutableList<Message>?)
                    addToLast(messages)
                    if (messages != null && messages.size > 0) {
                        scrollToEnd()
                    }
                    stopRefresh()
                }

                override fun onError(errorCode: RongIMClient.ErrorCode) {
                    stopRefresh()
                }
            })
    }

    override fun upPage() {
        // Normal mode stops the list from jumping to the bottom while older messages are
        // prepended.
        if (autoRefreshView != null) {
            autoRefreshView?.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL)
        }
        getUpPageData()
    }

    protected fun getUpPageData() {
        if (conver == null) {
            return
        }
        val firstMessageTime = getFirstMessageTime()
        RongIMClient.getInstance().getHistoryMessages(
            conver?.conversationType, conver?.targetId,
            firstMessageTime,
            PageLoad.PAGE_SIZE, 0, object : RongIMClient.ResultCallback<List<Message>>() {
                override fun onSuccess(messages: List<Message>?) {
                    stopRefresh()
                    removeRepeatData(messages as MutableList<Message>?)
                    if (messages == null || messages.size == 0) {
                        getRemoteData()
                        return
                    }
                    addToFirst(messages)
                    // Selects the row just past the prepended page so the view stays near what was
                    // on screen before: with 20 rows prepended that is row 21.
                    autoRefreshView?.setSelection(messages.size + 1)
                }

                override fun onError(errorCode: RongIMClient.ErrorCode) {
                    stopRefresh()
                }
            })
    }

    protected fun addToFirst(messages: List<Message>?) {
        if (messages == null) {
            return
        }
        if (messages.size == 0) {
            return
        }
        // Each message is inserted at index 0, so the input order ends up reversed at the top: [x,
        // y] becomes y, x, then the older rows.
        for (message: Message in messages) {
            addToList(message, true)
        }
        adapter.notifyDataSetChanged()
    }

    private fun addToList(message: Message, isFirst: Boolean) {
        upLoadedIds.put(getId(message), getId(message))
        checkMessageIsImage(message)
        setMessageRead(message)
        if (isFirst) {
            adapter.dataList.add(0, message)
        } else {
            adapter.dataList.add(message)
        }
    }

    @Synchronized
    protected fun addToLast(messages: List<Message>?) {
        if (messages == null) {
            notifyComplete()
            return
        }
        if (messages.size == 0) {
            notifyComplete()
            return
        }
        // Reverses the caller's list in place before appending, so the input's last element lands
        // first: an input of [c, b, a] appends a, b, c to the end of the list.
        Collections.reverse(messages)
        for (message: Message in messages) {
            addToList(message, false)
        }
        notifyComplete()
        adapter.notifyDataSetChanged()
    }

    private fun notifyComplete() {
        // Ends a RefreshListView refresh with an empty result. Any other base view is left alone.
        if (baseView != null && baseView is RefreshListView<*>) {
            (baseView as RefreshListView<String?>?)!!.refreshComplete(ArrayList<String?>())
        }
    }

    private fun setMessageRead(message: Message?) {
        // Voice messages are not marked read on load. They stay unread until played, which is what
        // nextVoice relies on to pick the next one.
        if (message?.getContent() is VoiceMessage) {
            return
        }
        MessageManager.setMessageRead(message)
    }

    @Synchronized
    protected fun removeRepeatData(messages: MutableList<Message>?) {
        if (messages == null) {
            return
        }
        if (messages.size == 0) {
            return
        }
        for (i in messages.indices.reversed()) {
            val message: Message = messages[i]
            if (upLoadedIds.containsKey(getId(message))) {
                messages.removeAt(i)
            }
        }
    }

    protected open fun getRemoteData() {
        if (conver == null) {
            return
        }
        val firstMessageTime = getFirstMessageTime()
        RongIMClient.getInstance().getRemoteHistoryMessages(
            conver?.conversationType, conver?.targetId,
            firstMessageTime,
            PageLoad.PAGE_SIZE, object : RongIMClient.ResultCallback<List<Message>>() {
                override fun onSuccess(messages: List<Message>?) {
                    if (messages != null && messages.size > 0) {
                        // Remote messages are not added here. The local query runs again and picks
                        // them up from there.
                        getUpPageData()
                    }
                    stopRefresh()
                }

                override fun onError(errorCode: RongIMClient.ErrorCode) {
                    stopRefresh()
                }
            })
    }

    /**
     * The key is the UId when it is non-empty, otherwise the local message id as text. A null
     * message gives "null".
     */
    private fun getId(message: Message?): String {
        return if (!TextUtils.isEmpty(message?.getUId())) {
            message?.getUId().toString()
        } else message?.getMessageId().toString()
    }
}
