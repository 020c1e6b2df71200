/*
 * Loads, page by page, the themes the user has not joined (is_join "0") from the server and shows
 * the growing list through LoadDataSubscriber. search and loadData restart at page 1 through
 * firstPage, which bumps a generation counter and clears the accumulated list. nextPage requests
 * the following page without resetting anything. Each response is checked against the generation
 * it started under, so a page from an older search is dropped instead of appended.
 */
package com.dalrerel.cloudcoach.im.viewmodel

import android.content.Context

import com.dalrerel.cloudcoach.im.Im
import com.dalrerel.cloudcoach.im.api.Response
import com.dalrerel.cloudcoach.im.db.ThemeManager
import com.dalrerel.cloudcoach.im.model.Group
import com.dalrerel.cloudcoach.im.model.ThemeConversation
import com.dalrerel.cloudcoach.im.utils.Constants
import com.dalrerel.cloudcoach.im.utils.JSONExtension

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

class NoJoinThemeListViewModel(context: Context) : ThemeListViewModel(context) {

    /**
     * Page number sent as offset; it is 1 for the first request and advanced by the subscriber
     * after each delivered page.
     */
    private var pageIndex = 0

    /**
     * Pages accumulated since the last firstPage; it is read and written only under this
     * instance's monitor.
     */
    private val allList = ArrayList<ThemeConversation>()

    /**
     * Bumped on each restart. For example, if a search for "a" (generation 1) is still in flight
     * when "ab" starts generation 2, the "a" page arrives tagged 1 and is discarded.
     */
    private var generation = 0

    @Synchronized
    override fun search(keyWord: String) {
        this.keyWord = keyWord
        firstPage()
    }

    override fun loadData() = firstPage()

    @Synchronized
    private fun firstPage() {
        pageIndex = 1
        generation++
        allList.clear()
        commLoad()
    }

    @Synchronized
    fun nextPage() = commLoad()

    private fun commLoad() {
        // Optional parent conversation; when present, its targetId is sent as groupid.
        val map = conver
        val s = map?.targetId
        val gen = generation
        Observable.just(s)
            .flatMap {
                val hashMap: MutableMap<String, Any> = HashMap()
                val preference = Im.instance.preference!!
                hashMap["app_token"] = preference.accessToken
                it?.let { groupId -> hashMap["groupid"] = groupId }
                keyWord?.let { hashMap["keyword"] = it }
                hashMap["is_join"] = "0"
                // offset carries the page number, not an item index.
                hashMap["offset"] = pageIndex.toString()
                hashMap["length"] = Constants.PAGE_SIZE.toString()
                val retrofitModule = Im.instance.retrofitModule!!
                retrofitModule.post(METHOD, JSONExtension.toJSONString(hashMap))
            }.flatMap { response: Response<*> ->
                if (response.code == 1) {
                    val map = response.data as Map<*, *>
                    val arrayList = map["list"] as ArrayList<*>
                    val themeConversationArrayList: MutableList<ThemeConversation> = ArrayList()
                    for (i in arrayList.indices) {
                        // Each entry is re-serialized and parsed as a Group, then converted, and
                        // entries that parse to null are skipped; the creator's name comes from
                        // the user cache.
                        val groupString = JSONExtension.toJSONString(arrayList[i])
                        val group = JSONExtension.parseObject(groupString, Group::class.java)
                        if (group != null) {
                            val themeConversation: ThemeConversation? = ThemeManager.convertGroup2ThemeConversation(group)
                            val user = Im.instance.userCache!!.getUser(themeConversation?.createUserId)
                            themeConversation?.createName = user?.realname
                            themeConversation?.run { themeConversationArrayList.add(this) }
                        }
                    }
                    // Uses the same monitor as the @Synchronized methods, so firstPage cannot
                    // clear the list between the generation check and the append.
                    synchronized(this) {
                        if (gen != generation) {
                            Observable.empty<MutableList<ThemeConversation>>()
                        } else {
                            allList.addAll(themeConversationArrayList)
                            // A copy is emitted, so the subscriber never holds the list that later
                            // pages keep appending to.
                            Observable.just<MutableList<ThemeConversation>>(ArrayList(allList))
                        }
                    }
                } else {
                    // Any response code other than 1 fails the chain with the server's message.
                    Observable.error<MutableList<ThemeConversation>>(Throwable(response.msg))
                }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.newThread())
            .subscribe(NoJoinThemeSubscriber())
    }


    inner class NoJoinThemeSubscriber : LoadDataSubscriber() {
        override fun onNext(t: List<ThemeConversation>) {
            super.onNext(t)
            // With PAGE_SIZE 10, a first page of 10 items makes pageIndex 2, and 10 >= 10 keeps
            // pull loading on; a first page of 7 items gives 7 < 10 and turns it off.
            ++pageIndex
            // t is the accumulated list, so it is compared with the size of all full pages so far.
            refView?.setPullLoadEnable(t.size >= (pageIndex - 1) * Constants.PAGE_SIZE)
        }
    }

    companion object {
        private const val METHOD = "tcp.group.subject_list"
    }
}
