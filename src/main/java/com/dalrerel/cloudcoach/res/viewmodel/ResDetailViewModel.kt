package com.dalrerel.cloudcoach.res.viewmodel

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.res.entity.ResDetailEntity
import com.dalrerel.cloudcoach.res.view.AcceptView
import com.dalrerel.cloudcoach.visit.viewmodel.VisitAllocationExpertViewModel

/**
 * Loads a resource message and answers it with the button the user chose: accept, refuse, pass,
 * or assign an expert. Every answer is a resource application with that button's status.
 */
class ResDetailViewModel(baseView: BaseView) : ViewModel(baseView) {

    companion object {
        const val DETAIL_METHOD = "pp.resource.get_message_detail"
    }

    fun loadData(id: String?) {
        val view = baseView as LoadItemView<ResDetailEntity>
        val map = hashMapOf<String, Any?>()
        map["message_id"] = id ?: ""
        map["token"] = token
        doPost(DETAIL_METHOD, JSONExtension.toJSONString(map))?.map {
            JSONExtension.parseObject(JSONExtension.toJSONString(it), ResDetailEntity::class.java)
        }?.subscribe(object : RxSubscriber<ResDetailEntity>() {
            override fun _onNext(t: ResDetailEntity) {
                view.loadComplete(t)
            }

            override fun _onError(msg: String?) {
                view.loadFail(msg)
            }
        })
    }

    fun accept(id: String?, btn: ResDetailEntity.BtnEntity) = apply(id, btn, null, null)

    fun refuse(id: String?, btn: ResDetailEntity.BtnEntity, reason: String) = apply(id, btn, null, reason)

    fun pass(messageId: String?, btn: ResDetailEntity.BtnEntity) = apply(messageId, btn, null, null)

    fun assign(messageId: String?, btn: ResDetailEntity.BtnEntity?, expertId: String?) = apply(messageId, btn, expertId, null)

    fun pass_assign(messageId: String?, btn: ResDetailEntity.BtnEntity?, expertId: String?) = apply(messageId, btn, expertId, null)

    private fun apply(messageId: String?, btn: ResDetailEntity.BtnEntity?, expertId: String?, note: String?) {
        val view = baseView as AcceptView
        // The same keys and "0" defaults as VisitAllocationExpertViewModel.applyRes.
        val map = HashMap<String, String>()
        map["token"] = token
        map["messageId"] = messageId ?: "0"
        map["status"] = (btn?.status ?: 0).toString()
        map["resourceUserId"] = expertId ?: "0"
        map["isAssign"] = btn?.is_assign() ?: "0"
        map["applyNote"] = note ?: "0"
        doPost(VisitAllocationExpertViewModel.APPLY_RES_METHOD, JSONExtension.toJSONString(map))?.subscribe(object : RxSubscriber<Any>() {
            override fun _onNext(t: Any) {
                view.onAcceptSuccess()
            }

            override fun _onError(msg: String?) {
                view.onAcceptFail(msg ?: "")
            }
        })
    }
}
