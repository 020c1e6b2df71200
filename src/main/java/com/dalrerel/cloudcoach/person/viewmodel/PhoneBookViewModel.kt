/*
 * Sends a join invitation for one person and reports the outcome to a PhoneBookView. invitedJoin
 * builds the request fields, posts them as JSON under JOIN_METHOD through the inherited doPost,
 * and routes success or error to the view's callbacks.
 */
package com.dalrerel.cloudcoach.person.viewmodel

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.person.view.PhoneBookView

import io.reactivex.rxjava3.core.Observable

class PhoneBookViewModel(baseView: BaseView) : ViewModel(baseView) {

    /**
     * Null arguments are left out of the request rather than sent as null. username has its spaces
     * stripped, so "12 34" is sent as "1234".
     */
    fun invitedJoin(realname:String?,username:String?,dep_id:String?,isManager:String?) {
        val map = HashMap<String , String>()
        map["domains"] = "CC"
        map["token"] = token
        realname?.let { map["realname"] = it }
        username?.let { map["username"] = it.replace(" ","") }
        dep_id?.let { map["dep_id"] = it }
        isManager?.let { map["manager"] = it }
        val view = this.view as PhoneBookView
        this.doPost(JOIN_METHOD, JSONExtension.toJSONString(map))?.flatMap{ Observable.just(com.dalrerel.cloudcoach.im.utils.JSONExtension.toJSONString(it)) }?.subscribe(object :
            RxSubscriber<String>() {
            override fun _onNext(t: String?) {
                view.onInvitedJoinComplete()
            }

            override fun _onError(msg: String?) {
                view.onInvitedJoinFail(msg)
            }

        })
    }
    companion object {
        var JOIN_METHOD = "pp.user.register";
    }
}
