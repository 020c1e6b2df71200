/*
 * Searches conversations for a keyword and passes the combined results to a
 * ConversationSearchView. search records the keyword and asks RongIMClient for matching
 * conversations. On success, handleResult runs on a new thread. It renames group hits from the
 * local GroupBak table and puts local conversations whose title contains the keyword in front. It
 * then delivers the merged list on the main thread. Failures from the Rong search or from the
 * background step reach the view through onSearchFail. baseView is cast to ConversationSearchView,
 * so it must be one before search is called.
 */
package com.dalrerel.cloudcoach.im.viewmodel

import android.content.Context

import com.dalrerel.cloudcoach.im.Im
import com.dalrerel.cloudcoach.im.comm.view.ConversationSearchView
import com.dalrerel.cloudcoach.im.db.GroupManager
import com.dalrerel.cloudcoach.im.model.Group
import com.dalrerel.cloudcoach.im.model.GroupBak

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.schedulers.Schedulers
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.SearchConversationResult

import java.sql.SQLException

class MessageSearchViewModel(context: Context) : ViewModel(context) {

    /**
     * Created on first use, which happens inside handleResult's map step on the background thread.
     */
    private val groupManager: GroupManager by lazy { GroupManager(context) }

    fun getKeyWord(): String? {
        return keyword
    }

    /**
     * Last keyword given to search and exposed through getKeyWord; null until the first search.
     */
    private var keyword: String? = null

    fun search(keyword: String) {
        this.keyword = keyword
        val view = baseView as ConversationSearchView
        // Only group, private and system conversations are searched, and only messages of the one
        // message type named in the call.
        val types = arrayOf(
                Conversation.ConversationType.GROUP,
                Conversation.ConversationType.PRIVATE,
                Conversation.ConversationType.SYSTEM
        )
        RongIMClient.getInstance().searchConversations(keyword, types, arrayOf("RC:TxtMsg"), object : RongIMClient.ResultCallback<List<SearchConversationResult>>() {
            override fun onSuccess(searchConversationResults: List<SearchConversationResult>) {
                handleResult(keyword, searchConversationResults)
            }

            // The error code's text becomes the failure message, and handleResult is not run.
            override fun onError(errorCode: RongIMClient.ErrorCode) {
                view.onSearchFail(errorCode.toString())
            }
        })
    }

    private fun handleResult(keyword: String, searchConversationResult: List<SearchConversationResult>?) {
        val view = baseView as ConversationSearchView
        // subscribeOn(newThread) below moves the database query and the local load off the
        // caller's thread; the chain emits exactly one list.
        Observable.just(searchConversationResult)
                .map(Function<List<SearchConversationResult>?, List<SearchConversationResult>> {
                    // Every hit's target id is tried as a group id, and a hit with no matching
                    // GroupBak row keeps its existing title.
                    val groupIdList = searchConversationResult?.map { it.conversation.targetId }
                    if (groupIdList != null && groupIdList.isNotEmpty())
                        try {
                            val dataBaseManager = Im.instance.dataBaseManager!!
                            val groupList = dataBaseManager.getDao(GroupBak::class.java).queryBuilder().where().`in`("groupid", groupIdList).query() as List<GroupBak>
                            val groupMap = group2Map(groupList)
                            searchConversationResult?.forEach {
                                groupMap[it.conversation.targetId]?.let { group ->
                                    it.conversation.conversationTitle = group.group_name
                                }
                            }
                        } catch (e: SQLException) {
                            // A database error is only logged, so the hits keep their original
                            // titles and the local title matches are still added.
                            e.printStackTrace()
                        }
                    val themeConversationList: List<Conversation>? = groupManager.loadList()
                    val themeConversationSearchResultList = ArrayList<SearchConversationResult>()
                    if (themeConversationList != null && themeConversationList.isNotEmpty()) {
                        themeConversationList.forEach {
                            val title: String = it.conversationTitle
                            // Case-sensitive substring test: a title "Yoga Club" matches "Club"
                            // but not "club".
                            if (title.contains(keyword)) {
                                val searchConversationResult = SearchConversationResult()
                                searchConversationResult.conversation = it
                                // -1 marks a match on the local group title rather than on messages
                                searchConversationResult.matchCount = -1
                                themeConversationSearchResultList.add(searchConversationResult)
                            }
                        }
                    }
                    // Rong hits go after the local title matches; for example, two title matches
                    // and three Rong hits give five results, with matchCount -1 on the first two.
                    searchConversationResult?.let { themeConversationSearchResultList.addAll(it) }
                    themeConversationSearchResultList
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(object : Observer<List<SearchConversationResult>> {

                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onNext(t: List<SearchConversationResult>) {
                        // Runs on the main thread because of observeOn, so the view can update its
                        // UI directly.
                        view.onSearchSuccess(t)
                    }

                    override fun onError(e: Throwable) {
                        // Any exception thrown in the map step ends here, and its message goes to
                        // the view.
                        view.onSearchFail(e.message)
                    }

                    override fun onComplete() = Unit
                })
    }

    /**
     * Keys groups by groupid and stores a null id under the empty-string key; when two groups
     * share an id, the later one wins.
     */
    private fun group2Map(groupList: List<Group>?): Map<String, Group> {
        val groupMap: MutableMap<String, Group> = HashMap()
        groupList?.forEach {
            val guid = it.groupid ?: ""
            groupMap[guid] = it
        }
        return groupMap
    }


}
