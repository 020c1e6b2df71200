/*
 * Supplies CacheViewModel with the function-introduction request: the method name, a token-only
 * parameter map, and a parser that turns the raw JSON string into a list of
 * FunctionIntroducedItem. handleLoad and handleRefresh each take an Observable<Any>, cast every
 * item to that list, and pass it to the load or refresh callbacks of the view.
 */
package com.dalrerel.cloudcoach.person.viewmodel

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.LoadListView
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.comm.viewmodel.CacheViewModel
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.person.model.FunctionIntroducedItem

import io.reactivex.rxjava3.core.Observable

import java.util.HashMap

class FunctionIntroducedViewModel(baseView: BaseView) : CacheViewModel(baseView){
    companion object {
        /**
         * 功能介绍接口
         */
        var INTRODUCTION = "pp.user.introduction"
    }
    override fun handleLoad(observable: Observable<Any>?) {
        // This is an unchecked generic cast, so the view only needs to be a LoadListView at
        // runtime. The same view must also be a RefreshListView for the refresh path to work.
        val v = view as LoadListView<FunctionIntroducedItem>
        observable?.flatMap {
            // If an item is not a List, the cast throws inside flatMap. RxJava turns that into an
            // onError, so the failure reaches the subscriber instead of escaping.
            return@flatMap Observable.just(it as List<FunctionIntroducedItem>)
        }
            ?.subscribe(object : RxSubscriber<List<FunctionIntroducedItem>>(){
                override fun _onError(msg : String?) {
                    v.loadFail(msg)
                }

                override fun _onNext(t: List<FunctionIntroducedItem>?) {
                    v.loadComplete(t)
                }

            })
    }

    override fun handleRefresh(observable: Observable<Any>?) {
        val v = view as RefreshListView<FunctionIntroducedItem>
        observable?.flatMap {
            return@flatMap Observable.just(it as List<FunctionIntroducedItem>)
        }
            ?.subscribe(object : RxSubscriber<List<FunctionIntroducedItem>>(){
                override fun _onError(msg : String?) {
                    v.refreshFail(msg)
                }

                override fun _onNext(t: List<FunctionIntroducedItem>?) {
                    v.refreshComplete(t)
                }

            })
    }

    override fun getMethod(): String {
        return INTRODUCTION
    }

    override fun getParams(): Map<String, Any> {
        var map = HashMap<String,Any>()
        // Only the token is sent; no paging or other filters are added here.
        map["token"] = token
        return  map
    }

    override fun parseData(data: String): Observable<Any> {
        // parseArray turns the JSON array into items. The result is emitted as one list, which is
        // the shape that handleLoad and handleRefresh cast to.
        return Observable.just(JSONExtension.parseArray(data, FunctionIntroducedItem::class.java))
    }
}
