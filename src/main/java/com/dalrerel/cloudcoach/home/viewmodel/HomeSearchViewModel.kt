/*
 * Runs three home-search requests (recently viewed, in-progress fuzzy search and clicked search)
 * and reports each result list to a HomeSearchView. Each method builds a parameter map of type, an
 * optional name and the token, serialises it to JSON and posts it with doPostNoDialog under one of
 * the companion method names. The response is converted to a List<HomeSearchItem>, and success or
 * failure goes to a view callback pair specific to that request. No schedulers are applied here,
 * so the callbacks run on whatever thread the stream from doPostNoDialog emits on.
 */
package com.dalrerel.cloudcoach.home.viewmodel

import com.dalrerel.cloudcoach.comm.model.HomeSearchItem
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.home.view.HomeSearchView
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import io.reactivex.rxjava3.core.Observable

class HomeSearchViewModel(baseView: BaseView) : ViewModel(baseView) {

    /**
     * Method names posted by recentlyDetail, fuzzyDetail and searchDetail respectively.
     */
    companion object {
        val LAST_VIEWED : String= "pp.index.last_viewed_new"
        val SEARCH_PROCESS : String= "pp.index.search_process"
        val CLICK_SEARCH : String= "pp.index.click_search_new"
    }

    /**
     * The view cast comes before the post, so a view that is not a HomeSearchView throws without
     * any request being sent; a null observable sends no callback at all.
     */
    fun recentlyDetail(type:String = "0"){
        val map = HashMap<String,Any>()
        map["type"]= type
        map["token"] = getToken()
        (getView() as HomeSearchView).let {
            var observable = doPostNoDialog(LAST_VIEWED, JSONExtension.toJSONString(map))
            // The emitted object is serialised back to JSON and parsed as an array, which turns
            // whatever generic structure doPostNoDialog emits into typed HomeSearchItem objects; a
            // non-array response fails at the parse.
            observable?.flatMap { o -> Observable.just(JSONExtension.parseArray(JSONExtension.toJSONString(o), HomeSearchItem::class.java)) }
                ?.subscribe(object :RxSubscriber<List<HomeSearchItem>>(){
                    override fun _onNext(t: List<HomeSearchItem>) {
                        it.onRecentlySearch(t)
                    }

                    override fun _onError(msg: String) {
                        it.onRecentlySearchFail(msg)
                    }

                })
        }
    }

    /**
     * An empty name (the default) is still sent as the "name" parameter.
     */
    fun fuzzyDetail(type:String = "0",name:String = ""){
        val map = HashMap<String,Any>()
        map["type"]= type
        map["name"] = name
        map["token"] = getToken()
        (getView() as HomeSearchView).let {
            var observable = doPostNoDialog(SEARCH_PROCESS, JSONExtension.toJSONString(map))
            observable?.flatMap { o -> Observable.just(JSONExtension.parseArray(JSONExtension.toJSONString(o), HomeSearchItem::class.java)) }
                ?.subscribe(object :RxSubscriber<List<HomeSearchItem>>(){
                    override fun _onNext(t: List<HomeSearchItem>) {
                        it.onFuzzySearch(t)
                    }

                    override fun _onError(msg: String) {
                        it.onFuzzySearchFail(msg)

                    }

                })
        }
    }

    /**
     * Same request shape as fuzzyDetail, but posted under CLICK_SEARCH and reported through
     * onSearchSuccess or onSearchFail.
     */
    fun searchDetail(type:String = "0",name:String = ""){
        val map = HashMap<String,Any>()
        map["type"]= type
        map["name"] = name
        map["token"] = getToken()
        (getView() as HomeSearchView).let {
            var observable = doPostNoDialog(CLICK_SEARCH, JSONExtension.toJSONString(map))
            observable?.flatMap { o -> Observable.just(JSONExtension.parseArray(JSONExtension.toJSONString(o), HomeSearchItem::class.java)) }
                ?.subscribe(object :RxSubscriber<List<HomeSearchItem>>(){
                    override fun _onNext(t: List<HomeSearchItem>) {
                        it.onSearchSuccess(t)
                    }

                    override fun _onError(msg: String) {
                        it.onSearchFail(msg)
                    }

                })
        }
    }
}
