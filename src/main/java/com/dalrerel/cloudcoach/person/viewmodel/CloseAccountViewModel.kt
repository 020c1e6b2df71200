/*
 * Closes the account tied to the current token and queries its closing state. close reports a
 * fixed "1" to an UpdateView after any successful reply; query passes the reply's is_cancellation
 * value to a RefreshItemView<Int>. Each method casts the attached view first, so the view must
 * implement the matching interface.
 */
package com.dalrerel.cloudcoach.person.viewmodel

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.comm.view.UpdateView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension

import io.reactivex.rxjava3.core.Observable

class CloseAccountViewModel(baseView: BaseView) : ViewModel(baseView) {

    companion object {
        var METHOD = "pp.user.cancellation"
        var QUERY_METHOD = "pp.user.getcancellationinfo"
    }

    fun close() {
        val params = HashMap<String, Any?>()
        params["token"] = getToken()
        val view = getView() as UpdateView
        doPost(
            METHOD, JSONExtension.toJSONString(params)
        )?.flatMap {
            // The reply content is discarded; every successful response becomes the constant "1".
            Observable.just("1")
        }?.subscribe(object : RxSubscriber<String>() {
            override fun _onNext(data: String) {
                view.onUpdateSuccess("1")
            }

            override fun _onError(msg: String?) {
                view.onUpdateFail(msg)
            }

        })
    }


    fun query() {
        val params = HashMap<String, Any?>()
        params["token"] = getToken()
        val view = getView() as RefreshItemView<Int>
        doPost(
            QUERY_METHOD, JSONExtension.toJSONString(params)
        )?.flatMap {
            val h = it as HashMap<String, Any>
            // If the reply is not a HashMap, or is_cancellation is missing or not an Int, the cast
            // throws inside flatMap and RxJava delivers it as an error.
            Observable.just(h["is_cancellation"] as Int)
        }?.subscribe(object : RxSubscriber<Int>(){
            override fun _onNext(data: Int) {
                view.refreshComplete(data)
            }

            override fun _onError(msg: String?) {
                view.refreshFail(msg)
            }

        })
    }

}
