/*
 * Backs a leave-request detail screen. It sends token-signed JSON requests through doPost to load,
 * submit, recall, delete, approve or reject a leave, and reports each result to the hosting view.
 * Each method casts the shared baseView to the interface it needs, so the view must implement
 * every interface used by the calls it triggers. Successful writes also post an EventBus event
 * carrying the leave id. Approve and reject then reload the detail through loadData. Approval
 * reads the content property, so callers must set it before calling.
 */
package com.dalrerel.cloudcoach.checkwork.viewmodel

import com.dalrerel.cloudcoach.checkwork.model.AskOfLeaveDetailEntity
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.DelView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.comm.view.SubmitAddCodeView
import com.dalrerel.cloudcoach.comm.view.UpdateView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.toJSONString
import io.reactivex.rxjava3.core.Observable
import org.greenrobot.eventbus.EventBus

class AskOfLeaveDetailViewModel(baseView: BaseView): ViewModel(baseView){
    private val DETAIL_METHOD = "pp.clock.leave_detail"
    private val DEL_METHOD = "pp.clock.leave_del"
    //申请
    private val COMMIT_AUTIT_METHOD = "pp.clock.leave_start"
    //撤销审批
    private val REVOKE_AUDIT_METHOD = "pp.clock.leave_recall"
    //审核同意
    private val LEAVE_APPROVE_METHOD = "pp.clock.leave_approve"
    //审核驳回
    private val LEAVE_REJECT_METHOD = "pp.clock.leave_reject"
    /**
     * Extra text sent as the approval content by auditApprove; auditReject takes its own content
     * parameter, which shadows this property.
     */
    var content : String = ""

    fun loadData(id: String?, message_id: String?){
        val map = HashMap<String, String>()
        map["token"] = getToken()
        // Kotlin's toString on a null id yields the text "null", not an empty string, unlike
        // message_id below.
        map["id"] = id.toString()
        map["message_id"] = message_id ?: ""

        // An unchecked cast that throws ClassCastException if the view does not implement
        // RefreshItemView.
        val view = baseView as RefreshItemView<AskOfLeaveDetailEntity?>
        doPost(DETAIL_METHOD, map.toJSONString())?.map{
            // The response is re-serialized to JSON and parsed into the detail entity before it
            // reaches refreshComplete.
            JSONExtension.parseObject(it.toJSONString(), AskOfLeaveDetailEntity::class.java)
        }?.subscribe(object : RxSubscriber<AskOfLeaveDetailEntity?>(){
            override fun _onNext(t: AskOfLeaveDetailEntity?) {
                view.refreshComplete(t)
            }

            override fun _onError(msg: String) {
                view.refreshFail(msg)
            }
        })
    }

    fun revoke(id: String?){
        val map = HashMap<String, String>()
        map["token"] = getToken()
        map["id"] = id.toString()
        val view = baseView as UpdateView
        doPost(REVOKE_AUDIT_METHOD, map.toJSONString())?.map { it.toString() }?.subscribe(object: RxSubscriber<String>(){
            override fun _onNext(t: String?) {
                // Posting the update event before notifying the view lets other EventBus
                // subscribers see the recall for this id.
                EventBus.getDefault().post(Event.OnUpdateAskOfLeave(id))
                view.onUpdateSuccess("撤回成功")
            }

            override fun _onError(msg: String?) {
                view.onUpdateFail(msg)
            }

        })
    }

    fun commit(id: String?){
        val map = HashMap<String, String>()
        map["token"] = getToken()
        map["id"] = id.toString()
        val view = baseView as SubmitAddCodeView
        doPost(COMMIT_AUTIT_METHOD, map.toJSONString())?.map {
            it.toString()
        }?.subscribe(object : RxSubscriber<String>(){
            override fun _onNext(t: String?) {
                EventBus.getDefault().post(Event.OnUpdateAskOfLeave(id))
                view.onUpdateSuccess("提交成功")
            }

            override fun _onError(msg: String?) {
                view.onUpdateFail(msg)
            }

            // Code-aware error path: it keeps the base handling via super and also hands the
            // server code to the view, so submit failures can be told apart by code.
            override fun _onError(code: Int?, msg: String?, jsonData: String?) {
                super._onError(code, msg, jsonData)
                view.onBackCodeFail(code, msg)
            }
        })
    }

    fun delData(id: String?){
        val map = HashMap<String, String>()
        map["token"] = getToken()
        map["id"] = id.toString()
        val view = baseView as DelView
        doPost(DEL_METHOD, map.toJSONString())?.map { it.toString() }?.subscribe(object : RxSubscriber<String>(){
            override fun _onNext(t: String?) {
                // Deletion posts OnDelAskOfLeave, not the update event, and passes the raw server
                // reply to onDelSuccess.
                EventBus.getDefault().post(Event.OnDelAskOfLeave(id))
                view.onDelSuccess(t)
            }

            override fun _onError(msg: String?) {
                view.onDelFail(msg)
            }
        })
    }

    /**
     * <param>
     * id	    string	请假id
     * reject_reason	string	驳回理由
     * template_id	string	消息模版id
     */
    fun auditReject(id: String?, templateId: String, content: String?){
        val params = HashMap<String, String>()
        params["token"] = getToken()
        params["template_id"] = templateId
        params["reject_reason"] = content ?: ""
        params["id"] = id ?: ""
        val view = baseView as UpdateView
        // The result of this chain is not kept, so nothing here can cancel the request if the view
        // goes away.
        doPost(LEAVE_REJECT_METHOD, params.toJSONString())?.map { it.toJSONString() }?.subscribe(object : RxSubscriber<String>(){
            override fun _onNext(t: String?) {
                // Reject posts the delete event, while approve posts the update event.
                EventBus.getDefault().post(Event.OnDelAskOfLeave(id))
                view.onUpdateSuccess("驳回成功")
                // Reloading passes an empty message_id, and loadData casts baseView to
                // RefreshItemView, so the view must implement both UpdateView and RefreshItemView.
                loadData(id, "")
            }

            override fun _onError(msg: String?) {
                view.onUpdateFail(msg)
            }
        })
    }

    fun auditApprove(id: String?, template_id: String){
        val params = HashMap<String, String>()
        params["token"] = getToken()
        params["template_id"] = template_id
        params["id"] = id ?: ""
        // Sends whatever was last assigned to content, or an empty string if nothing was set.
        params["content"] = content
        val view = baseView as UpdateView
        doPost(LEAVE_APPROVE_METHOD, params.toJSONString())?.map { it.toJSONString() }?.subscribe(object : RxSubscriber<String>(){
            override fun _onNext(t: String?) {
                view.onUpdateSuccess("审核通过")
                EventBus.getDefault().post(Event.OnUpdateAskOfLeave(id))
                loadData(id, "")
            }

            override fun _onError(msg: String?) {
                view.onUpdateFail(msg)
            }
        })
    }
}
