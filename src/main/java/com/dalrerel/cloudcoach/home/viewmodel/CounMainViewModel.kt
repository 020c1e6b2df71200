/*
 * Fetches a CountMainBean for the method named by getMethod and hands it to the view as either a
 * load or a refresh result. getMethod and getParams supply the request name and a map of the token
 * plus the current number, and parseData turns response JSON into a CountMainBean. handleLoad and
 * handleRefresh subscribe to a given stream and pass the bean, or an error message, to the
 * matching view callback. number is mutable and is read each time getParams builds the map, so set
 * it before the request is made.
 */
package com.dalrerel.cloudcoach.home.viewmodel

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.comm.viewmodel.CacheViewModel
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.home.model.CountMainBean
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

class CounMainViewModel(baseView: BaseView) : CacheViewModel(baseView) {
    /**
     * Sent as the "number" request parameter; it defaults to 0 and is read on every getParams
     * call.
     */
    var number:Int=0
    /**
     * The view cast fails with ClassCastException before any subscription if baseView is not a
     * LoadItemView; a null observable means nothing subscribes and the view gets no callback.
     * subscribeOn moves upstream work to a new thread, and observeOn delivers the callbacks on the
     * Android main thread.
     */
    override fun handleLoad(observable: Observable<Any>?) {
        (baseView as LoadItemView<CountMainBean>).let { v ->
            observable?.flatMap{ o ->  Observable.just(o as CountMainBean)}
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribeOn(Schedulers.newThread())
                ?.subscribe(object : RxSubscriber<CountMainBean>(){
                    override fun _onNext(t: CountMainBean) {
                        v.loadComplete(t)
                    }

                    override fun _onError(msg: String) {
                        v.loadFail(msg)
                    }

                })
        }
    }

    /**
     * Same pipeline as handleLoad, but it needs a RefreshItemView and reports through
     * refreshComplete or refreshFail.
     */
    override fun handleRefresh(observable: Observable<Any>?) {
        (baseView as RefreshItemView<CountMainBean>).let { v->
            observable?.flatMap{ o -> Observable.just(o as CountMainBean)}
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribeOn(Schedulers.newThread())
                ?.subscribe(object : RxSubscriber<CountMainBean>(){
                    override fun _onNext(t: CountMainBean) {
                        v.refreshComplete(t)
                    }

                    override fun _onError(msg: String) {
                        v.refreshFail(msg)
                    }

                })
        }
    }

    /**
     * Observable.just takes a value that has already been computed, so the JSON is parsed when
     * parseData is called, not on subscription; a parse exception is thrown from here rather than
     * emitted.
     */
    override fun parseData(data: String): Observable<Any> {
       return Observable.just(JSONExtension.parseObject(data, CountMainBean::class.java))
    }

    override fun getParams(): Map<String, Any> {
        // A new map is built on each call, so changes to number show up in the next request.
        var hashMap = HashMap<String,Any>()
        hashMap.set("token", token)
        hashMap.set("number",number)
        return hashMap
    }

    override fun getMethod(): String {
        return "pp.workbench.instrument_panel"
    }

}
