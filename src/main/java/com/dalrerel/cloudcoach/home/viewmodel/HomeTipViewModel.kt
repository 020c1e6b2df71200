package com.dalrerel.cloudcoach.home.viewmodel

import com.dalrerel.cloudcoach.comm.interface_.LoadPage
import com.dalrerel.cloudcoach.comm.model.TipItem
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.LoadListView
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.comm.viewmodel.CacheViewModel
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import io.reactivex.rxjava3.core.Observable

class HomeTipViewModel(baseView: BaseView) : CacheViewModel(baseView), LoadPage {
    companion object {
        /**
         * Mutable and shared by every instance, so reassigning it changes the request for all of
         * them.
         */
        var LIST_METHOD = "pp.index.index1_intellisense"
        var DETAIL_METHOD = "pp.user.client_one"
    }

    override fun handleLoad(observable: Observable<Any>?) {
        // The view must implement LoadListView, or this cast throws ClassCastException.
        val listView = view as LoadListView<TipItem>
        observable?.flatMap {
            // The cast is unchecked: only the List type is checked at runtime, not the element
            // type.
            Observable.just(it as List<TipItem>)
        }?.subscribe(object : RxSubscriber<Any>() {
            override fun _onNext(t: Any?) {
                t as List<TipItem>
                listView.loadComplete(t)
            }

            override fun _onError(msg: String?) {
                listView.loadFail(msg)
            }
        })
    }

    override fun handleRefresh(observable: Observable<Any>?) {
        // Refreshing instead requires the view to implement RefreshListView.
        val listView = view as RefreshListView<TipItem>
        observable?.flatMap {
            Observable.just(it as List<TipItem>)
        }?.subscribe(object : RxSubscriber<Any>() {
            override fun _onNext(t: Any?) {
                t as List<TipItem>
                listView.refreshComplete(t)
            }

            override fun _onError(msg: String?) {
                listView.refreshFail(msg)
            }
        })
    }


    override fun getMethod(): String {
        return LIST_METHOD
    }

    /**
     * Only the token is sent; no page or offset value is passed.
     */
    override fun getParams(): Map<String, Any> {
        val params = HashMap<String, Any>()
        params["token"] = getToken()
        return params
    }

    override fun parseData(data: String): Observable<Any> {
        return Observable.just(JSONExtension.parseArray(data, TipItem::class.java))
    }

    /**
     * Results of load() go through handleLoad, so the view gets loadComplete or loadFail.
     */
    override fun firstPage() {
        handleLoad(load())
    }

    override fun nextPage() {
        //第二页
    }

}
