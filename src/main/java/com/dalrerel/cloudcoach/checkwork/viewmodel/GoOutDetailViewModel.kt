/*
 * Drives a detail screen for one go-out record: loading it, then deleting, submitting, revoking,
 * approving or rejecting it through the named remote methods. Each action builds a parameter map
 * that starts with the session token, posts it as JSON through doPost, and reports back through a
 * view interface obtained by casting the base view. The view given to the constructor must
 * therefore implement every interface the called method casts to. Successful changes post an
 * EventBus event carrying the record id for subscribers elsewhere, and approve and reject then
 * reload the detail through loadData.
 */
package com.dalrerel.cloudcoach.checkwork.viewmodel

import com.dalrerel.cloudcoach.checkwork.model.GoOutDetailEntity
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.DelView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.comm.view.SubmitAddCodeView
import com.dalrerel.cloudcoach.comm.view.UpdateView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension

import org.greenrobot.eventbus.EventBus

import java.util.HashMap

class GoOutDetailViewModel(baseView: BaseView) : ViewModel(baseView) {
    private val DETAIL_METHOD = "pp.clock.out_detail"
    private val DEL_METHOD = "pp.clock.out_del"
    private val COMMIT_AUTIT_METHOD = "pp.clock.out_start"
    private val REVOKE_AUDIT_METHOD = "pp.clock.out_recall"
    private val OUT_APPROVE_METHOD = "pp.clock.out_approve"
    private val OUT_REJECT_METHOD = "pp.clock.out_reject"
    /**
     * Approval remark that auditApprove sends as the content parameter; auditApprove takes no
     * remark argument, so this must be set before calling it.
     */
    var content =""

    fun loadData(id: String?, message_id: String?) {
        val params = HashMap<String, String>()
        params["token"] = getToken()
        // id.toString() sends a null id as the text "null", while a null message_id is sent as an
        // empty string.
        params["id"] = id.toString()
        params["message_id"] = message_id ?: ""
        // Unchecked cast: if the view is not a RefreshItemView of GoOutDetailEntity, this throws
        // ClassCastException before any request is made.
        val view = getBaseView() as RefreshItemView<GoOutDetailEntity>
        // The raw response is serialized back to JSON and parsed into GoOutDetailEntity before it
        // reaches the view.
        doPost(DETAIL_METHOD, JSONExtension.toJSONString(params))
                ?.map { JSONExtension.parseObject(JSONExtension.toJSONString(it), GoOutDetailEntity::class.java) }
                ?.subscribe(object : RxSubscriber<GoOutDetailEntity>() {
                    override fun _onNext(t: GoOutDetailEntity) {
                        view?.refreshComplete(t)

                    }

                    override fun _onError(msg: String) {
                        view?.refreshFail(msg)
                    }
                })
    }


    fun revoke(id: String?) {
        val params = HashMap<String, String>()
        params["token"] = getToken()
        params["id"] = id.toString()
        val view = getBaseView() as UpdateView
        doPost(REVOKE_AUDIT_METHOD, JSONExtension.toJSONString(params))
                ?.map { it.toString() }
                ?.subscribe(object : RxSubscriber<String>() {
                    override fun _onNext(t: String) {
                        // The update event is posted before the view hears of success, so
                        // subscribers see the revoke first.
                        EventBus.getDefault().post(Event.OnUpdateGoOut(id))
                        view?.onUpdateSuccess("撤回成功")
                    }

                    override fun _onError(msg: String) {
                        view?.onUpdateFail(msg)
                    }
                })
    }

    fun commit(id: String?) {
        val params = HashMap<String, String>()
        params["token"] = getToken()
        params["id"] = id.toString()
        val view = getBaseView() as SubmitAddCodeView
        doPost(COMMIT_AUTIT_METHOD, JSONExtension.toJSONString(params))
                ?.map { it.toString() }
                ?.subscribe(object : RxSubscriber<String>() {
                    override fun _onNext(t: String) {
                        EventBus.getDefault().post(Event.OnUpdateGoOut(id))
                        view?.onUpdateSuccess("提交成功")
                    }

                    override fun _onError(msg: String) {
                        view?.onUpdateFail(msg)
                    }

                    // Besides the default handling in RxSubscriber, this forwards the server code
                    // and message to onBackCodeFail so the view can act on specific codes.
                    override fun _onError(code: Int?, msg: String?, jsonData: String?) {
                        super._onError(code, msg, jsonData)
                        view?.onBackCodeFail(code,msg)
                    }
                })
    }

    fun del(id: String?) {
        val params = HashMap<String, String>()
        params["token"] = getToken()
        params["id"] = id.toString()
        val view = getBaseView() as DelView
        doPost(DEL_METHOD, JSONExtension.toJSONString(params))
                ?.map { it.toString() }
                ?.subscribe(object : RxSubscriber<String>() {
                    override fun _onNext(t: String) {
                        // Deletion posts OnDelGoOut rather than OnUpdateGoOut, and the server's
                        // response text itself is passed to onDelSuccess.
                        EventBus.getDefault().post(Event.OnDelGoOut(id))
                        view?.onDelSuccess(t)
                    }

                    override fun _onError(msg: String) {
                        view?.onDelFail(msg)
                    }
                })
    }

    /**
     * The content parameter is the rejection reason and shadows the content field; a null id or
     * reason is sent as an empty string, unlike the "null" text sent by the other methods.
     */
    fun auditReject(id :String?,template_id:String,content :String?){
        val params = HashMap<String, String>()
        params["token"] = getToken()
        params["template_id"] = template_id
        params["reject_reason"] = content ?: ""
        params["id"] = id ?: ""
        val view = getBaseView() as UpdateView
        doPost(OUT_REJECT_METHOD, JSONExtension.toJSONString(params))
                ?.map { JSONExtension.toJSONString(it) }
                ?.subscribe(object : RxSubscriber<String>() {
                    override fun _onNext(t: String) {
                        EventBus.getDefault().post(Event.OnUpdateGoOut(id))
                        view?.onUpdateSuccess("驳回成功")
                        // Reloads the detail with an empty message_id to show the record's new
                        // state; this needs the view to implement RefreshItemView as well as
                        // UpdateView.
                        loadData(id,"")
                    }

                    override fun _onError(msg: String) {

                        view?.onUpdateFail(msg)

                    }
                })
    }
    fun auditApprove(id :String?,template_id:String){
        val params = HashMap<String, String>()
        params["token"] = getToken()
        params["template_id"] = template_id
        params["id"] = id ?: ""
        params["content"] = content ?: ""
        val view = getBaseView() as UpdateView
        doPost(OUT_APPROVE_METHOD, JSONExtension.toJSONString(params))
                ?.map { JSONExtension.toJSONString(it) }
                ?.subscribe(object : RxSubscriber<String>() {
                    override fun _onNext(t: String) {

                        // Success is reported before the event is posted here, the reverse of the
                        // order in auditReject.
                        view?.onUpdateSuccess("审核通过")
                        EventBus.getDefault().post(Event.OnUpdateGoOut(id))
                        loadData(id,"")
                    }

                    override fun _onError(msg: String) {
                        view?.onUpdateFail(msg)
                    }
                })
    }
}
