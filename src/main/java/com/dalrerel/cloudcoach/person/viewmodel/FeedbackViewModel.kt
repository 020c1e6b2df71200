/*
 * Sends a user's feedback: it adds the token to the caller's parameter map, posts the map as JSON
 * to FEEDBACK_METHOD, and reports success or failure to the FeedbackView.
 */
package com.dalrerel.cloudcoach.person.viewmodel

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.person.view.FeedbackView

import io.reactivex.rxjava3.core.Observable

import java.util.HashMap

class FeedbackViewModel(baseView: BaseView) : ViewModel(baseView) {
    companion object {
        /**
         * 在线反馈接口
         */
        var FEEDBACK_METHOD = "pp.user.recommend"
    }

    /**
     * 用户反馈
     */
    fun saveData(params : HashMap<String, Any>) {
        // This mutates the caller's map and replaces any "token" entry already in it.
        params["token"] = getToken()
        val v = view as FeedbackView
        // The flatMap passes the response through unchanged. Only whether it arrives matters,
        // because _onNext ignores its value.
        doPost(FEEDBACK_METHOD, JSONExtension.toJSONString(params))?.flatMap {
            return@flatMap Observable.just(it)
        }?.subscribe(object : RxSubscriber<Any>() {
            override fun _onNext(t: Any?) {
                v.onSaveComplete()
            }

            override fun _onError(msg: String?) {
                v.onSaveFail(msg)
            }
        })
    }
}
