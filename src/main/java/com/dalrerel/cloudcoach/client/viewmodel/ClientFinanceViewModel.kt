/*
 * Wraps the client-finance backend calls. Each method builds a map with the session token and an
 * id, sends it as JSON through doPost or doPostNoDialog, converts the response, and hands the
 * result to the view. The view is cast to the interface that method needs (LoadItemView,
 * LoadDetailItemView, ReimbursementListView, ClientTypeListView or UpdateView), so the hosting
 * screen must implement it or the cast throws. Failures reported by RxSubscriber go to the view's
 * fail callback. The content field is shared state read by auditApprove and auditReject.
 * auditApply and auditRecall also post an EventBus event when they succeed.
 */
package com.dalrerel.cloudcoach.client.viewmodel

import com.dalrerel.cloudcoach.client.model.ClientTypeEntity
import com.dalrerel.cloudcoach.client.view.ClientTypeListView
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.LoadDetailItemView
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.comm.view.ReimbursementListView
import com.dalrerel.cloudcoach.comm.view.UpdateView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Log
import com.dalrerel.cloudcoach.project.model.ProjectAuditTaskDetailEntity
import com.dalrerel.cloudcoach.reimbursement.model.ReimbursementDetailEntity

import io.reactivex.rxjava3.core.Observable

import org.greenrobot.eventbus.EventBus

class ClientFinanceViewModel (baseView: BaseView):ViewModel(baseView) {
    /**
     * Request method names passed as the first argument of doPost and doPostNoDialog, one per
     * backend operation.
     */
    companion object{
        private var DETAIL_METHOD: String="pp.client.caiwu_info"
        private var CLIENT_TYPE_LIST="pp.client.kp_type_list"
        private var ADD_FINANCE_METHOD: String="pp.client.caiwu_save"
        private var FINANCE_AUDIT_METHOD: String = "pp.client.caiwu_audit_detail"
        private val AUDIT_TASK_DETAIL= "PP.AppProjectCheck.audit_task_detail"
        private val APPROVE_METHOD="pp.audit.approve"
        private val REJECT_METHOD="pp.audit.reject"
        private val APPLE_METHOD="pp.client.caiwu_apply"
        private val RECALL_METHOD = "pp.client.caiwu_recall"
    }
    /**
     * A null client_id is sent as an empty string, so the key is always present. The request uses
     * FINANCE_AUDIT_METHOD, not DETAIL_METHOD. If doPostNoDialog returns null, the safe-call chain
     * never subscribes and the view gets no callback.
     */
    fun loadCaiwuDetail(client_id: String?){
        val view=baseView as LoadItemView<ReimbursementDetailEntity>
        val map=HashMap<String,Any>()
        map["token"]= getToken()
        map["client_id"]=client_id ?: ""
        // The response is turned back into a JSON string and parsed into
        // ReimbursementDetailEntity. Observable.just emits that single entity to _onNext.
        doPostNoDialog(FINANCE_AUDIT_METHOD,JSONExtension.toJSONString(map))
            ?.flatMap {
                val str=JSONExtension.toJSONString(it)
                Log.d("**********",str)
                Observable.just(JSONExtension.parseObject(str, ReimbursementDetailEntity::class.java))

            }
            ?.subscribe(object : RxSubscriber<ReimbursementDetailEntity>(){
                override fun _onNext(t: ReimbursementDetailEntity) {
                    view.loadComplete(t)
                }

                override fun _onError(msg: String) {
                    view.loadFail(msg)
                }


            })
    }
    /**
     * Unlike the other methods, a null task_id leaves the key out entirely instead of sending an
     * empty string.
     */
    fun loadAuditTaksDetail(task_id: String?){
        val map=HashMap<String,Any>()
        map["token"]= getToken()
        if (task_id!=null){
            map["task_id"]=task_id
        }
        val view=getView()
        // This cast smart-casts view for the rest of the method. If the view has the wrong type,
        // it throws before any request is sent.
        view as LoadDetailItemView<ProjectAuditTaskDetailEntity>
        doPostNoDialog(AUDIT_TASK_DETAIL,JSONExtension.toJSONString(map))
            ?.flatMap {
                val str=JSONExtension.toJSONString(it)
                Log.d("**********",str)
                Observable.just(JSONExtension.parseObject(str, ProjectAuditTaskDetailEntity::class.java))
            }
            ?.subscribe(object : RxSubscriber<ProjectAuditTaskDetailEntity>(){
                override fun _onNext(t: ProjectAuditTaskDetailEntity) {
                    view.loadDetailComplete(t)
                }

                override fun _onError(msg: String) {
                    view.loadFail(msg)
                }

            })
    }
    /**
     * Loads the finance detail with DETAIL_METHOD and hands it to the view as an untyped key/value
     * map instead of an entity.
     */
    fun getDetail(id: String?){
        val map=HashMap<String,Any>()
        map["token"]= getToken()
        map["id"]=id ?: ""
        val view=getView()
        view as ReimbursementListView<HashMap<String,Any>>

        doPost(DETAIL_METHOD,JSONExtension.toJSONString(map))
            ?.map {
                Log.d("*********",JSONExtension.toJSONString(it))
                val map=JSONExtension.parseMap(JSONExtension.toJSONString(it))
                (map as HashMap<String,Any>)
            }
            ?.subscribe(object : RxSubscriber<HashMap<String,Any>>(){
                override fun _onNext(t: HashMap<String,Any>) {
                   view.loadComplete(t)
                }

                override fun _onError(msg: String) {
                    view.loadFail(msg)
                }

            })
    }
    /**
     * Adds the token directly into the caller's map, so the caller sees it afterwards. On success
     * the view receives the raw JSON string of the response.
     */
    fun addFinanceData(data:HashMap<String,Any?>?){
        data?.put("token", getToken())
        val view=baseView as UpdateView
       doPost(ADD_FINANCE_METHOD,JSONExtension.toJSONString(data))
           ?.map {
               val str=JSONExtension.toJSONString(it)
               Log.d("**",str)
               str
           }
           ?.subscribe(object : RxSubscriber<String>(){
               override fun _onNext(t: String) {
                   view.onUpdateSuccess(t)
               }

               override fun _onError(msg: String) {
                   view.onUpdateFail(msg)
               }

           })
    }

    /**
     * Loads the list of client types: the response is re-serialized and parsed as an array of
     * ClientTypeEntity.
     */
    fun selectClientType(){
        val view=getView()
        view as ClientTypeListView
        val map=HashMap<String,Any>()
        map["token"]= getToken()
        doPost(CLIENT_TYPE_LIST,JSONExtension.toJSONString(map))
            ?.flatMap {
                Observable.just(JSONExtension.parseArray(JSONExtension.toJSONString(it), ClientTypeEntity::class.java))
            }
            ?.subscribe(object : RxSubscriber<List<ClientTypeEntity>>(){
                override fun _onNext(t: List<ClientTypeEntity>) {
                    view.onLoadTypeListSuccess(t)
                }

                override fun _onError(msg: String) {
                    view.onLoadTypeListFail(msg)
                }

            })
    }
    /**
     * Sends the id as task_id together with the current content field. The response body is
     * discarded and the view gets a fixed success message.
     */
    fun auditApprove(id: String?){
        val map=HashMap<String,Any>()
        map["token"]= getToken()
        map["task_id"]=id ?: ""
        map["content"]=content ?: ""
        val view=baseView as UpdateView
        doPost(APPROVE_METHOD,JSONExtension.toJSONString(map))
            ?.map {
                val msg=JSONExtension.toJSONString(it)
                msg
            }
            ?.subscribe(object : RxSubscriber<String>(){
                override fun _onNext(t: String) {
                    view.onUpdateSuccess("审核通过")
                }

                override fun _onError(msg: String) {
                    view.onUpdateFail(msg)
                }

            })
    }
    /**
     * Review remark read by auditApprove and auditReject. A null value is sent as an empty string.
     * Neither method clears it, so it carries over to the next call unless reset.
     */
    var content: String?=""
    /**
     * Takes the same parameters as auditApprove but calls REJECT_METHOD, and reports its own fixed
     * success message.
     */
    fun auditReject(id: String?){
        val map=HashMap<String,Any>()
        map["token"]= getToken()
        map["content"]= content ?: ""
        map["task_id"]=id ?: ""
        val view=baseView as UpdateView
        doPost(REJECT_METHOD,JSONExtension.toJSONString(map))
            ?.map {
                val msg=JSONExtension.toJSONString(it)
                msg
            }
            ?.subscribe(object : RxSubscriber<String>(){
                override fun _onNext(t: String) {
                    view.onUpdateSuccess("驳回成功")
                }

                override fun _onError(msg: String) {
                    view.onUpdateFail(msg)
                }

            })
    }
    /**
     * Sends the id as client_id. On success, Event.OnDelAskOfLeave(id) is posted to the default
     * EventBus before the view is told, so subscribers are notified first.
     */
    fun auditApply(id: String?){
        val map=HashMap<String,Any>()
        map["token"]= getToken()
        map["client_id"]=id ?: ""
        val view=baseView as UpdateView
        doPost(APPLE_METHOD,JSONExtension.toJSONString(map))
            ?.map {
                val msg=JSONExtension.toJSONString(it)
                msg
            }
            ?.subscribe(object : RxSubscriber<String>(){
                override fun _onNext(t: String) {
                    EventBus.getDefault().post(Event.OnDelAskOfLeave(id))
                    view.onUpdateSuccess("提交成功")
                }

                override fun _onError(msg: String) {
                    view.onUpdateFail(msg)
                }

            })
    }

    /**
     * Same flow as auditApply, but calls RECALL_METHOD. It posts the same event and shows its own
     * fixed success message.
     */
    fun auditRecall(id: String?){
        val map=HashMap<String,Any>()
        map["token"]= getToken()
        map["client_id"]=id ?: ""
        val view=baseView as UpdateView
        doPost(RECALL_METHOD,JSONExtension.toJSONString(map))
            ?.map {
                val msg=JSONExtension.toJSONString(it)
                msg
            }
            ?.subscribe(object : RxSubscriber<String>(){
                override fun _onNext(t: String) {
                    EventBus.getDefault().post(Event.OnDelAskOfLeave(id))
                    view.onUpdateSuccess("撤回成功")
                }

                override fun _onError(msg: String) {
                    view.onUpdateFail(msg)
                }

            })
    }
}
