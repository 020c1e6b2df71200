/*
 * Lists voice memo records through CacheViewModel's load and refresh flow and deletes single
 * records. getMethod and getParams describe the list request. parseData turns the response text
 * into a list of VoiceMemosDetail. handleLoad and handleRefresh cast that emitted value back to a
 * list and hand it to the matching view callback. Deletion posts the id and token with doPost and
 * reports through DelView.
 */
package com.dalrerel.cloudcoach.home.viewmodel

import com.dalrerel.cloudcoach.comm.model.VoiceMemosDetail
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.DelView
import com.dalrerel.cloudcoach.comm.view.LoadListView
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.comm.viewmodel.CacheViewModel
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.im.utils.JSONExtension

import io.reactivex.rxjava3.core.Observable

open class VoiceMemosViewModel(baseView: BaseView): CacheViewModel(baseView) {
    override fun handleLoad(observable: Observable<Any>?) {
        // The attached view must implement LoadListView, and handleRefresh needs RefreshListView,
        // or the cast throws.
        val view = this.view as LoadListView<VoiceMemosDetail>
        observable?.flatMap {
            // This unchecked cast relies on parseData having emitted a List, because the element
            // type is not verified at runtime.
            Observable.just(it as List<VoiceMemosDetail>)
        }?.subscribe(object : RxSubscriber<List<VoiceMemosDetail>>(){
            override fun _onNext(t: List<VoiceMemosDetail>?) {
                view.loadComplete(t)
            }

            override fun _onError(msg: String?) {
                view.loadFail(msg)
            }
        })
    }

    override fun handleRefresh(observable: Observable<Any>?) {
        val view = this.view as RefreshListView<VoiceMemosDetail>
        observable?.flatMap {
            Observable.just(it as List<VoiceMemosDetail>)
        }?.subscribe(object : RxSubscriber<List<VoiceMemosDetail>>(){
            override fun _onNext(t: List<VoiceMemosDetail>?) {
                view.refreshComplete(t)
            }

            override fun _onError(msg: String?) {
                view.refreshFail(msg)
            }
        })
    }

    override fun getMethod(): String {
        return RECORD_LIST
    }

    override fun getParams(): MutableMap<String, Any> {
        // Only the token is sent, and no paging values are added here.
        val map = HashMap<String, Any>()
        map.put("token", token)
        return map
    }

    override fun parseData(data: String): Observable<Any> {
        // parseArray turns the JSON array text into a list of VoiceMemosDetail, which the handlers
        // cast back from Any.
        return Observable.just(JSONExtension.parseArray(data, VoiceMemosDetail::class.java))
    }

    open fun loadDetail() {
        // Runs CacheViewModel's load and routes its observable through handleLoad, so results
        // reach loadComplete or loadFail.
        handleLoad(load())
    }

    fun delDetail(id: String) {
        val view = this.view as DelView
        this.doPost(RECORD_DEL, JSONExtension.toJSONString(HashMap<String, Any>().apply {
            put("id",id)
            this["token"] = token
        }))?.flatMap {
            // The server payload is replaced by the requested id, so success always reports the id
            // that was asked for.
            Observable.just(id)
        }?.subscribe(object : RxSubscriber<String>() {
            override fun _onNext(t: String?) {
               view.onDelSuccess(id)
            }

            override fun _onError(msg: String?) {
                view.onDelFail(msg)
            }
        })
    }

    /**
     * These are declared var, so reassigning one redirects later list or delete requests.
     */
    companion object {
        var RECORD_LIST = "pp.index.record_list"
        var RECORD_DEL = "pp.index.record_del"
    }
}
