/*
 * Sends staff requests for one user and reports each outcome to a StaffInfoView: loading that
 * user's details, setting or cancelling their manager status, and sending an invite. Each method
 * builds a map from the optional user id and the session token, serializes it to JSON, and posts
 * it under a method name held in the companion object. The reply is re-serialized and, for the
 * first two calls, parsed into a typed item. The subscriber then forwards it to the matching view
 * success or failure callback.
 */
package com.dalrerel.cloudcoach.person.viewmodel

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.person.model.StaffInfoItem
import com.dalrerel.cloudcoach.person.model.StaffSetManagerItem
import com.dalrerel.cloudcoach.person.view.StaffInfoView

import io.reactivex.rxjava3.core.Observable

class StaffInfoViewModel(baseView: BaseView) : ViewModel(baseView) {

    /**
     * 查看员工信息
     */
    fun loadData(userid: String?) {
        val map = hashMapOf<String, Any>()
        // A null id leaves the key out entirely, so the request carries only the token.
        userid?.let {
            map["userid"] = it
        }
        map["token"] = this.token

        // The cast runs before posting, so a view that is not a StaffInfoView throws
        // ClassCastException before any request is made.
        val view = this.view as StaffInfoView
        // If doPost yields null, the safe calls skip the rest of the chain and the view gets
        // neither callback.
        doPost(LOOK_METHOD, JSONExtension.toJSONString(map))
                ?.flatMap { t: Any? ->
                    val item = JSONExtension.parseObject(JSONExtension.toJSONString(t), StaffInfoItem::class.java)
                    Observable.just(item)
                }?.subscribe(object : RxSubscriber<StaffInfoItem>() {
                    override fun _onNext(t: StaffInfoItem?) {
                        view.onLoadDataSuccess(t)
                    }

                    override fun _onError(msg: String?) {
                        view.onLoadFail(msg)
                    }
                })
    }


    /**
     * 设置或取消管理者
     */
    fun changeIsManager(userid: String?) {
        val map = hashMapOf<String, Any>()
        userid?.let {
            map["userid"] = it
        }
        map["token"] = this.token

        val view = this.view as StaffInfoView
        doPost(CHANGE_METHOD, JSONExtension.toJSONString(map))
                ?.flatMap { t: Any? ->
                    val item = JSONExtension.parseObject(JSONExtension.toJSONString(t), StaffSetManagerItem::class.java)
                    Observable.just(item)
                }?.subscribe(object : RxSubscriber<StaffSetManagerItem>() {
                    override fun _onNext(t: StaffSetManagerItem?) {
                        view.onSetManagerSuccess(t)
                    }

                    override fun _onError(msg: String?) {
                        view.onSetManagerFail(msg)
                    }
                })
    }


    fun sendInvite(userId: String?) {
        val map = hashMapOf<String, Any>()
        // Here the id goes under the plural key userids, unlike the other two requests.
        userId?.let {
            map["userids"] = it
        }
        map["token"] = this.token

        val view = this.view as StaffInfoView
        doPost(MEMBER_BATCH_SEND_METHOD, JSONExtension.toJSONString(map))
                ?.flatMap { t: Any? -> Observable.just(JSONExtension.toJSONString(t)) }
                ?.subscribe(object : RxSubscriber<String>() {
                    override fun _onNext(t: String?) {
                        view.onInviteSuccee()
                    }

                    override fun _onError(msg: String?) {
                        view.onInviteFail(msg)
                    }
                })
    }

    companion object {
        /**
         * These are var, so a reassignment changes the method name for every instance.
         */
        var LOOK_METHOD = "pp.user.look_personal_center" //查看员工信息
        var CHANGE_METHOD = "pp.user.leader_save_manager" //设置为管理者或者取消
        var MEMBER_BATCH_SEND_METHOD = "pp.user.batch_send" //批量邀请
    }
}
