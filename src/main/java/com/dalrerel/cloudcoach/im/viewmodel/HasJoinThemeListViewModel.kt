package com.dalrerel.cloudcoach.im.viewmodel

import android.content.Context
import android.text.TextUtils
import com.dalrerel.cloudcoach.im.db.ThemeManager
import com.dalrerel.cloudcoach.im.model.ThemeConversation
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.schedulers.Schedulers

class HasJoinThemeListViewModel(context: Context) : ThemeListViewModel(context) {
    private val themeManager: ThemeManager = ThemeManager(context)
    private val allList: ArrayList<ThemeConversation> = ArrayList()

    private var unReadCount = 0

    var refreshUnReadSubscriber: Observer<Int>? = null

    /**
     * Does nothing until conver is set. allList is cleared first so a repeat load doesn't append
     * to earlier results; HasJoinSubscriber refills it.
     */
    override fun loadData() {
        if (conver == null) return
        allList.clear()
        Observable.just(conver?.targetId)
            .map { userId ->
                val list: List<ThemeConversation>? = themeManager.loadHasJoinList(userId)
                // The unread total is summed on the background thread over all joined themes. A
                // null list leaves it at 0.
                unReadCount = 0
                if (list != null) {
                    for (conversation in list) {
                        unReadCount += conversation.unreadMessageCount
                    }
                }
                list ?: emptyList()
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.newThread())
            .subscribe(HasJoinSubscriber())

    }

    /**
     * Filters the last loaded allList rather than reloading. Titles match by case-sensitive
     * substring. An empty key yields the whole allList.
     */
    override fun search(keyWord: String) {
        Observable.just(keyWord)
            .map { key: String ->
                if (!TextUtils.isEmpty(key)) {
                    val filterList: ArrayList<ThemeConversation> = ArrayList()
                    for (conversation in allList) {
                        if (conversation.conversationTitle.contains(key)) {
                            filterList.add(conversation)
                        }
                    }
                    return@map filterList
                }
                allList
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.newThread())
            .subscribe(SearchHasJoinSubscriber())
    }

    inner class HasJoinSubscriber : LoadDataSubscriber() {
        override fun onNext(t: List<ThemeConversation>) {
            // Fills the search source before passing the list on, then pushes the unread total to
            // the listener, if one is set.
            allList.addAll(t)
            super.onNext(t)
            refreshUnReadSubscriber?.onNext(unReadCount)
        }
    }

    inner class SearchHasJoinSubscriber : LoadDataSubscriber() {

    }
}
