/*
 * Loads the company list for the current token and passes it to an AuthInfoView: refreshInfo posts
 * the request, turns the reply into AuthInfoItem objects and reports either the list or the error
 * message.
 */
package com.dalrerel.cloudcoach.person.viewmodel

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.person.model.AuthInfoItem
import com.dalrerel.cloudcoach.person.view.AuthInfoView

import io.reactivex.rxjava3.core.Observable

class AuthInfoViewModel(baseView:BaseView):ViewModel(baseView) {

    companion object {
        var COMPANY_METHOD = "pp.user.company_message"
    }

    fun refreshInfo() {
        val params = HashMap<String, Any>()
        params["domains"] = "CC"
        params["token"] = getToken()
        // The attached view must implement AuthInfoView; otherwise this cast throws before any
        // request is made.
        val view = getView() as AuthInfoView
        doPost(
            COMPANY_METHOD, JSONExtension.toJSONString(params)
        )?.flatMap {
            Observable.just(
                JSONExtension.parseArray(
                    JSONExtension.toJSONString(it),
                    AuthInfoItem::class.java
                )
            )
        }?.subscribe(object : RxSubscriber<List<AuthInfoItem>>(){
            override fun _onNext(data: List<AuthInfoItem>) {
                view.onLoadComplete(data)
            }

            override fun _onError(msg: String?) {
                view.onLoadFail(msg)
            }

        })
    }

}
