/*
 * Searches the messages of one conversation for a filter string through the RongIMClient SDK, in
 * pages of COUNT messages. A caller sets conversation and a SearchCallBack, calls searchMessages
 * for the first page, then calls loadMoreMessages while haveMore is true. Both methods pass the
 * SDK results to conversion, which updates the paging state and hands the page to the callback's
 * first or more method. mLastMessage carries the paging cursor between calls, so loadMoreMessages
 * relies on an earlier full page having set it.
 */
package com.dalrerel.cloudcoach.im.viewmodel

import android.content.Context

import com.dalrerel.cloudcoach.im.utils.ToastUtils

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message

class ConversationSearchViewModel(context: Context) : ViewModel(context) {
    private var callBack: SearchCallBack? = null
    /**
     * Last message of the most recent full page; its sentTime is the start point for the next
     * page.
     */
    private var mLastMessage: Message? = null
    var conversation: Conversation? = null
    /**
     * True only after a page that came back with COUNT or more messages, meaning another page may
     * exist.
     */
    var haveMore = false
    fun setCallBack(callBack: SearchCallBack) {
        this.callBack = callBack
    }

    fun searchMessages(mFilterStr: String) {
        if (conversation == null) return
        // Start time 0L begins a fresh search; an error is shown and reported as an empty result.
        RongIMClient.getInstance().searchMessages(conversation?.conversationType, conversation?.targetId, mFilterStr, COUNT, 0L,
                object : RongIMClient.ResultCallback<List<Message>>() {
                    override fun onSuccess(messages: List<Message>) {
                        conversion(messages, mFilterStr, true)
                    }

                    override fun onError(errorCode: RongIMClient.ErrorCode) {
                        ToastUtils.alert(context, errorCode.toString())
                        conversion(null, mFilterStr, true)
                    }
                })
    }

    fun loadMoreMessages(mFilterStr: String?) {
        if (conversation == null) return
        // Continues from the sent time of the last message of the previous full page; an error
        // ends paging just as it does in searchMessages.
        RongIMClient.getInstance().searchMessages(conversation?.conversationType, conversation!!.targetId, mFilterStr, COUNT, mLastMessage!!.sentTime,
                object : RongIMClient.ResultCallback<List<Message>>() {
                    override fun onSuccess(messages: List<Message>) {
                        conversion(messages, mFilterStr, false)
                    }

                    override fun onError(errorCode: RongIMClient.ErrorCode) {
                        ToastUtils.alert(context, errorCode.toString())
                        conversion(null, mFilterStr, false)
                    }
                })
    }

    /**
     * A page shorter than COUNT ends paging: with COUNT 50, a page of 30 results sets haveMore to
     * false, while a page of 50 records the 50th message as the cursor. Non-empty pages reach the
     * callback on the main thread. Null or empty results go to the callback directly on the
     * calling thread, with haveMore cleared. isFirst picks firstSearchResult or moreSearchResult.
     */
    private fun conversion(messages: List<Message>?, mFilterStr: String?, isFirst: Boolean?) {
        if (null != messages && messages.isNotEmpty()) {
            if (messages.size < COUNT) {
                haveMore = false
            } else {
                mLastMessage = messages[messages.size - 1]
                haveMore = true
            }

            Observable
                    .just(messages)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.newThread())
                    .subscribe(object : Observer<List<Message>> {
                        override fun onSubscribe(d: Disposable) {}
                        override fun onError(e: Throwable) {
                            ToastUtils.alert(context, e.message)
                        }

                        override fun onNext(list: List<Message>) {
                            if (callBack != null) {
                                if (isFirst == true) callBack?.firstSearchResult(list) else callBack?.moreSearchResult(list)
                            }
                        }

                        override fun onComplete() {}
                    })
        } else {
            haveMore = false
            if (callBack != null) {
                if (isFirst == true) callBack?.firstSearchResult(messages) else callBack?.moreSearchResult(messages)
            }
        }
    }

    /**
     * Receives search pages: firstSearchResult for a new search and moreSearchResult for later
     * pages, each of which may be null or empty.
     */
    interface SearchCallBack {
        fun firstSearchResult(messages: List<Message>?)
        fun moreSearchResult(messages: List<Message>?)
        fun clerlSearchResult()
    }

    companion object {
        val COUNT = 50
    }
}
