/*
 * Home business screen view model that turns the token and search fields into request parameters
 * and sends typed results to the view. The overrides of CommFilterViewModel supply the main
 * request's method name, parameters and JSON parsing, and pass refresh results to a LoadItemView.
 * getSearchList and getSearchIndex post their own search requests and convert each reply into a
 * model. Set the search fields before calling getSearchList, because their values are read when
 * the request body is built.
 */
package com.dalrerel.cloudcoach.business.home.viewmodel

import com.dalrerel.cloudcoach.business.home.model.HomeBusinessModel
import com.dalrerel.cloudcoach.business.home.model.HomeSearchListModel
import com.dalrerel.cloudcoach.business.home.model.HomeSearchTopModel
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.comm.view.LoadTypeView
import com.dalrerel.cloudcoach.comm.viewmodel.CommFilterViewModel
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Log

import io.reactivex.rxjava3.core.Observable

class HomeBusinessViewModel(baseView: BaseView) : CommFilterViewModel(baseView) {
    /**
     * getParams reads this value. A null value is sent as the text "null", because Kotlin's
     * toString on a null String? returns that word.
     */
    var id: String? = ""
    override fun getFilterParams(): HashMap<String, Any> {
        TODO("Not yet implemented")
    }

    override fun getFilterMethod(): String {
        TODO("Not yet implemented")
    }

    /**
     * Pairs with getMethod to form the main request, sending the token and id under the key
     * searchid.
     */
    override fun getParams(): Map<String, Any> {
        val map = HashMap<String, Any>()
        map["token"] = token
        map["searchid"] = id.toString()
        return map
    }

    override fun handleRefresh(resultSource: Observable<Any>?) {
        // The view must implement LoadItemView, otherwise this cast throws ClassCastException.
        val loadItemView = view as LoadItemView<Any>
        // Each emitted item is passed on unchanged, so loadComplete receives exactly what
        // parseData produced.
        resultSource?.flatMap(io.reactivex.rxjava3.functions.Function<Any, Observable<Any>> { r ->
            Observable.just(
                r
            )
        })
            ?.subscribe(object : RxSubscriber<Any?>() {
                override fun _onNext(r: Any?) {
                    loadItemView.loadComplete(r)
                }

                override fun _onError(msg: String?) {
                    loadItemView.loadFail(msg)
                }
            })
    }

    /**
     * Logs the raw JSON, then emits it as a single HomeBusinessModel.
     */
    override fun parseData(json: String): Observable<Any> {
        Log.d("**************", json)
        return Observable.just<Any>(
            JSONExtension.parseObject(
                json,
                HomeBusinessModel::class.java
            )
        )
    }

    /**
     * getSearchList reads these three fields when it builds the request body. Any of them left
     * null is sent as "null".
     */
    var searchid: String? = ""
    var keyword: String? = ""//关键字
    var iscancel: String? = ""

    /**
     * 搜索页面列表
     */
    fun getSearchList() {
        val map = HashMap<String, Any?>()
        map["token"] = token
        map["searchid"] = searchid.toString()
        map["keyword"] = keyword.toString()
        map["iscancel"] = iscancel.toString()
        (view as LoadItemView<Any>).let {
            // The reply object is serialized back to JSON and parsed again to get a typed
            // HomeSearchListModel. Nothing is subscribed when doPostNoDialog returns null.
            doPostNoDialog(GET_SEARCH_LIST, JSONExtension.toJSONString(map))?.flatMap {
                Observable.just(
                    JSONExtension.parseObject(
                        JSONExtension.toJSONString(it),
                        HomeSearchListModel::class.java
                    )
                )
            }
                ?.subscribe(object : RxSubscriber<HomeSearchListModel>() {
                    override fun _onNext(t: HomeSearchListModel?) {
                        it.loadComplete(t)
                    }

                    override fun _onError(msg: String?) {
                        it.loadFail(msg)
                    }
                })
        }
    }

    /**
     * 搜索页面(热门)
     */
    fun getSearchIndex() {
        // Only the token is sent here. The view must implement LoadTypeView, and success goes to
        // loadTypeComplete instead of loadComplete.
        val map = HashMap<String, Any?>()
        map["token"] = token
        (view as LoadTypeView<Any>).let {
            doPostNoDialog(GET_SEARCH_INDEX, JSONExtension.toJSONString(map))?.flatMap {
                Observable.just(
                    JSONExtension.parseObject(
                        JSONExtension.toJSONString(it),
                        HomeSearchTopModel::class.java
                    )
                )
            }?.subscribe(object : RxSubscriber<HomeSearchTopModel>() {
                override fun _onNext(t: HomeSearchTopModel?) {
                    it.loadTypeComplete(t)
                }

                override fun _onError(msg: String?) {
                    it.loadFail(msg)
                }
            })
        }
    }

    /**
     * This method name goes with getParams for the main request.
     */
    override fun getMethod(): String {
        return "PP.AppIndex.BusinessFlow"
    }

    /**
     * These are the method names posted by getSearchIndex and getSearchList.
     */
    companion object {
        const val GET_SEARCH_INDEX = "PP.AppSearch.SearchIndex"
        const val GET_SEARCH_LIST = "PP.AppSearch.SearchList"
    }
}
