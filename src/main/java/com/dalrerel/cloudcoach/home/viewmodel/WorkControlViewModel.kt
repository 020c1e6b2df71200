/*
 * Loads workbench data for a given number and hands the parsed WorkControlData, or an error
 * message, to the view on the Android main thread. loadData starts the inherited load and routes
 * its observable through handleLoad, while parseData turns the response text into the model.
 */
package com.dalrerel.cloudcoach.home.viewmodel

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.comm.viewmodel.CacheViewModel
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.home.model.WorkControlData
import com.dalrerel.cloudcoach.im.utils.JSONExtension

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

import java.util.HashMap

class WorkControlViewModel(baseView: BaseView): CacheViewModel(baseView) {

    private val platform = "android"
    /**
     * Read by getParams; it holds the value from the latest loadData call, and is 0 until then.
     */
    private var number = 0

    fun loadData(number: Int) {
        // Stored before load runs so that getParams reports the requested number.
        this.number = number
        handleLoad(super.load())
    }

    override fun getMethod(): String {
        return "pp.workbench.index_new"
    }

    override fun getParams(): Map<String, Any> {
        val params = HashMap<String, Any>()
        params["token"] = token
        params["platform"] = platform
        params["number"] = number
        return params
    }

    override fun handleLoad(observable: Observable<Any>?) {
        // This cast is unchecked, so the BaseView given to the constructor must implement
        // LoadItemView or this throws ClassCastException. A null observable makes the call do
        // nothing, and the view then gets neither callback.
        val view = getBaseView() as LoadItemView<WorkControlData>
        // Each item is cast to WorkControlData. View callbacks run on the main thread, while the
        // upstream work is subscribed on a new thread.
        observable?.flatMap { Observable.just(it as WorkControlData) }
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribeOn(Schedulers.newThread())
            ?.subscribe(object : RxSubscriber<WorkControlData>() {
                override fun _onNext(t: WorkControlData) {
                    view.loadComplete(t)
                }

                override fun _onError(msg: String) {
                    view.loadFail(msg)
                }

            } )
    }

    override fun handleRefresh(observable: Observable<Any>?) {
        // Same flow as handleLoad, but the view must implement RefreshItemView and receives
        // refreshComplete or refreshFail.
        val view = getBaseView() as RefreshItemView<WorkControlData>
        observable?.flatMap { Observable.just(it as WorkControlData) }
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribeOn(Schedulers.newThread())
            ?.subscribe(object : RxSubscriber<WorkControlData>() {

                override fun _onNext(t: WorkControlData) {
                    view.refreshComplete(t)
                }

                override fun _onError(msg: String) {
                    view.refreshFail(msg)
                }

            })
    }


    override fun parseData(data: String): Observable<Any> {
        // Parses the whole response text into one WorkControlData and emits it as a single item.
        return Observable.just(JSONExtension.parseObject(data, WorkControlData::class.java) as WorkControlData)
    }
}
