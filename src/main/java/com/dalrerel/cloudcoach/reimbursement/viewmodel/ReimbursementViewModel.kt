/*
 * Sends reimbursement voucher and audit requests to a remote service and reports each result back
 * to the screen's view. Every public method builds a HashMap holding the token from getToken()
 * and, in most cases, form_key and an id. It serializes the map with JSONExtension, posts it under
 * one of the method-name strings below, and subscribes with an RxSubscriber that forwards success
 * or an error message to the view. The view is cast to a different interface per method
 * (RefreshListView, LoadItemView, LoadDetailItemView, AddView, UpdateView), so the view must
 * implement the interface of every method it calls or the cast throws ClassCastException. The
 * form_key and content fields are shared mutable state, so set them before calling methods that
 * read them.
 */
package com.dalrerel.cloudcoach.reimbursement.viewmodel

import android.util.Log

import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.AddView
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.LoadDetailItemView
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.comm.view.UpdateView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.project.model.ProjectAuditTaskDetailEntity
import com.dalrerel.cloudcoach.project.model.ProjectCustomBean
import com.dalrerel.cloudcoach.reimbursement.model.ReimbursementDetailEntity

import io.reactivex.rxjava3.core.Observable

import org.greenrobot.eventbus.EventBus

class ReimbursementViewModel(baseView: BaseView) : ViewModel(baseView){
    /**
     * Remote method names passed as the first argument to doPost or doPostNoDialog; each public
     * method below uses exactly one of them.
     */
    private val GET_CUSTOM_FIELDS_LIST = "pp.custom_voucher.load_field"
    private var ADD_VOUCHER_METHOD = "pp.custom_voucher.add_data"
    private var VOUCHER_DETAIL = "pp.custom_voucher.detail"
    private val AUDIT_TASK_DETAIL = "PP.AppProjectCheck.audit_task_detail"
    private val APPROVE_METHOD = "pp.audit.approve"
    private val REJECT_METHOD = "pp.audit.reject"
    private val DELETE_METHOD = "pp.custom_voucher.del_data"
    private val APPLE_METHOD = "pp.custom_voucher.apply"
    private val RECALL_METHOD = "pp.custom_voucher.recall"
    private val LOAD_EDITE_DATA = "pp.custom_voucher.load_edit_data"
    private val ADD_UPDATA_METHOD = "pp.custom_voucher.update_data"
    /**
     * Sent as "form_key" by every request except loadAuditTaksDetail, auditApprove and
     * auditReject; it starts empty, so callers must assign it before those requests.
     */
    var form_key = ""
    /**
     * Remark text sent as "content" only by auditApprove and auditReject.
     */
    var content = ""
    /**
     * Loads the field definitions for form_key and hands them to refreshComplete, or the error
     * message to refreshFail.
     */
    fun loadCustomDetail(){
        val view: RefreshListView<ProjectCustomBean> = baseView as RefreshListView<ProjectCustomBean>
        var map: HashMap<String, Any> = HashMap()
        map["token"] = getToken()
        map["form_key"] = form_key
        // When doPostNoDialog returns null, the safe calls skip the subscription, so no request
        // runs and the view gets neither callback.
        var ob = doPostNoDialog(GET_CUSTOM_FIELDS_LIST, JSONExtension.toJSONString(map))
        ob?.map {
            // The untyped response is written back to a JSON string and then parsed as an array,
            // which turns it into typed ProjectCustomBean objects; the raw string is logged under
            // the tag "**".
            val jsonString = JSONExtension.toJSONString(it)
            Log.d("**", jsonString)
            return@map JSONExtension.parseArray(jsonString, ProjectCustomBean::class.java)
        }?.subscribe(object : RxSubscriber<List<ProjectCustomBean>>(){
            override fun _onNext(t: List<ProjectCustomBean>) {
                view.refreshComplete(t)
            }

            override fun _onError(msg: String) {
                view.refreshFail(msg)
            }
        })
    }

    /**
     * Loads one voucher's editable data by id and delivers it through loadComplete; the chain
     * matches loadVoucherDetail except for the LOAD_EDITE_DATA endpoint.
     */
    fun loadDetailEdite(id: String){
        val view: LoadItemView<ReimbursementDetailEntity> = baseView as LoadItemView<ReimbursementDetailEntity>
        var map: HashMap<String, Any> = HashMap()
        map["token"] = getToken()
        map["form_key"] = form_key
        map["id"] = id
        var ob = doPostNoDialog(LOAD_EDITE_DATA, JSONExtension.toJSONString(map))
        // flatMap with Observable.just emits exactly one parsed ReimbursementDetailEntity per
        // response.
        ob?.flatMap {
            val jsonString = JSONExtension.toJSONString(it)
            com.dalrerel.cloudcoach.im.utils.Log.d("**********", jsonString)
            return@flatMap Observable.just(JSONExtension.parseObject(jsonString, ReimbursementDetailEntity::class.java))
        }?.subscribe(object : RxSubscriber<ReimbursementDetailEntity>(){

            override fun _onNext(t: ReimbursementDetailEntity) {
                view.loadComplete(t)
            }

            override fun _onError(msg: String) {
                view.loadFail(msg)
            }
        })
    }

    /***
     * 报销详情
     * */
    fun loadVoucherDetail(id: String){
        // Shares the LoadItemView callbacks with loadDetailEdite, so a view using both cannot tell
        // from the callback which request finished.
        val view: LoadItemView<ReimbursementDetailEntity> = baseView as LoadItemView<ReimbursementDetailEntity>
        var map: HashMap<String, Any> = HashMap()
        map["token"] = getToken()
        map["form_key"] = form_key
        map["id"] = id
        var ob = doPostNoDialog(VOUCHER_DETAIL, JSONExtension.toJSONString(map))
        ob?.flatMap {
            val jsonString = JSONExtension.toJSONString(it)
            com.dalrerel.cloudcoach.im.utils.Log.d("**********", jsonString)
            return@flatMap Observable.just(JSONExtension.parseObject(jsonString, ReimbursementDetailEntity::class.java))
        }?.subscribe(object : RxSubscriber<ReimbursementDetailEntity>(){

            override fun _onNext(t: ReimbursementDetailEntity) {
                view.loadComplete(t)
            }

            override fun _onError(msg: String) {
                view.loadFail(msg)
            }
        })
    }

    /**
     * 审核详情
     */
    fun loadAuditTaksDetail(task_id: String?) {
        // Unlike the approve and reject calls, a null task_id is left out of the map entirely
        // rather than sent as an empty string.
        val map = HashMap<String, Any>()
        map["token"] = getToken()
        task_id?.let {
            map["task_id"] = it
        }
        // Casts the base class's view property rather than baseView, and reports success through
        // loadDetailComplete instead of loadComplete.
        val view: LoadDetailItemView<ProjectAuditTaskDetailEntity?> = this.view as LoadDetailItemView<ProjectAuditTaskDetailEntity?>
        val doPostNoDialog: Observable<Any>? = doPostNoDialog(AUDIT_TASK_DETAIL, JSONExtension.toJSONString(map))
        doPostNoDialog?.flatMap {
            val jSONString = JSONExtension.toJSONString(it)
            com.dalrerel.cloudcoach.im.utils.Log.d("**********", jSONString)
            Observable.just(JSONExtension.parseObject(jSONString, ProjectAuditTaskDetailEntity::class.java))
        }?.subscribe(object : RxSubscriber<ProjectAuditTaskDetailEntity>() {
            override fun _onNext(t: ProjectAuditTaskDetailEntity) {
                view.loadDetailComplete(t)
            }

            override fun _onError(msg: String?) {
                view.loadFail(msg)
            }
        })
    }

    /**
     * Writes token and form_key straight into the caller's map, overwriting any entries already
     * under those keys, then posts it as a new voucher.
     */
    fun add(data: HashMap<String, Any>){
        val aView : AddView = view as AddView
        data["token"] = getToken()
        data["form_key"] = form_key
        var ob = doPost(ADD_VOUCHER_METHOD, JSONExtension.toJSONString(data))
        // The response is reduced to its toString() text, and that text is what onAddSuccess
        // receives.
        ob?.flatMap { Observable.just(it.toString()) }
                ?.subscribe(object : RxSubscriber<String>(){
                    override fun _onNext(t: String) {
                        aView.onAddSuccess(t.toString())
                    }

                    override fun _onError(msg: String) {
                        aView.onAddFail(msg)
                    }
                })

    }
    /**
     * Same flow as add but posts to the update endpoint; both report through onAddSuccess and
     * onAddFail.
     */
    fun addUpdata(data: HashMap<String, Any>){
        val aView : AddView = view as AddView
        data["token"] = getToken()
        data["form_key"] = form_key
        var ob = doPost(ADD_UPDATA_METHOD, JSONExtension.toJSONString(data))
        ob?.flatMap { Observable.just(it.toString()) }
                ?.subscribe(object : RxSubscriber<String>(){
                    override fun _onNext(t: String) {
                        aView.onAddSuccess(t.toString())
                    }

                    override fun _onError(msg: String) {
                        aView.onAddFail(msg)
                    }
                })

    }



    /*
    审核通过
     */
    fun auditApprove(id: String?) {
        val map: HashMap<String, Any> = HashMap()
        map["token"] = getToken()
        // A null id is sent as an empty task_id rather than omitted.
        map["task_id"] = id ?: ""
        map["content"] = content ?: ""
        val updateView: UpdateView = baseView as UpdateView
        val doPost = doPost(APPROVE_METHOD, JSONExtension.toJSONString(map))
        // The mapped JSON string is not used; success always shows the fixed text passed to
        // onUpdateSuccess.
        doPost?.map { JSONExtension.toJSONString(it) }?.subscribe(object : RxSubscriber<String>() {
            override fun _onNext(t: String) {
                updateView.onUpdateSuccess("审核通过")
            }

            override fun _onError(msg: String) {
                updateView.onUpdateFail(msg)
            }
        })
    }

    /*
    审核驳回
     */
    fun auditReject(id: String?) {
        // Builds the same payload as auditApprove (token, content, task_id) but posts it to the
        // reject endpoint.
        val map: HashMap<String, Any> = HashMap()
        map["token"] = getToken()
        map["content"] = content ?: ""
        map["task_id"] = id ?: ""
        val updateView: UpdateView = baseView as UpdateView
        val doPost = doPost(REJECT_METHOD, JSONExtension.toJSONString(map))
        doPost?.map { JSONExtension.toJSONString(it) }?.subscribe(object : RxSubscriber<String>() {
            override fun _onNext(t: String) {
                updateView.onUpdateSuccess("驳回成功")
            }

            override fun _onError(msg: String) {
                updateView.onUpdateFail(msg)
            }
        })
    }

    /*
   删除
    */
    fun auditDelete(id: String?) {
        // Deletes the voucher identified by id within form_key; a null id is sent as an empty
        // string.
        val map: HashMap<String, Any> = HashMap()
        map["token"] = getToken()
        map["form_key"] = form_key
        map["id"] = id ?: ""
        val updateView: UpdateView = baseView as UpdateView
        val doPost = doPost(DELETE_METHOD, JSONExtension.toJSONString(map))
        doPost?.map { JSONExtension.toJSONString(it) }?.subscribe(object : RxSubscriber<String>() {
            override fun _onNext(t: String) {
                // Default EventBus subscribers receive OnDelAskOfLeave with the id, which may be
                // null, before the view callback runs; the view is then told "1" rather than a
                // message.
                EventBus.getDefault().post(Event.OnDelAskOfLeave(id))
                updateView.onUpdateSuccess("1")
            }

            override fun _onError(msg: String) {
                updateView.onUpdateFail(msg)
            }
        })
    }

    /*
   提交申请
   */
    fun auditApply(id: String?) {
        // Submits the voucher identified by id for approval.
        val map: HashMap<String, Any> = HashMap()
        map["token"] = getToken()
        map["form_key"] = form_key
        map["id"] = id ?: ""
        val updateView: UpdateView = baseView as UpdateView
        val doPost = doPost(APPLE_METHOD, JSONExtension.toJSONString(map))
        doPost?.map { JSONExtension.toJSONString(it) }?.subscribe(object : RxSubscriber<String>() {
            override fun _onNext(t: String) {
                // Posts the same OnDelAskOfLeave event as auditDelete and auditRecall, so any
                // subscriber to it reacts identically to delete, apply and recall.
                EventBus.getDefault().post(Event.OnDelAskOfLeave(id))
                updateView.onUpdateSuccess("提交成功")
            }

            override fun _onError(msg: String) {
                updateView.onUpdateFail(msg)
            }
        })
    }

    /*
 撤回
  */
    fun auditRecall(id: String?) {
        // Withdraws a submitted voucher identified by id; a null id is sent as an empty string.
        val map: HashMap<String, Any> = HashMap()
        map["token"] = getToken()
        map["form_key"] = form_key
        map["id"] = id ?: ""
        val updateView: UpdateView = baseView as UpdateView
        val doPost = doPost(RECALL_METHOD, JSONExtension.toJSONString(map))
        doPost?.map { JSONExtension.toJSONString(it) }?.subscribe(object : RxSubscriber<String>() {
            override fun _onNext(t: String) {
                // As in auditApply, the event is posted before onUpdateSuccess, so subscribers run
                // first.
                EventBus.getDefault().post(Event.OnDelAskOfLeave(id))
                updateView.onUpdateSuccess("撤回成功")
            }

            override fun _onError(msg: String) {
                updateView.onUpdateFail(msg)
            }
        })
    }

}
