/*
 * Backs a view screen for adding, editing and auditing remedy (supplement) cards by posting JSON
 * requests through the inherited doPost and doPostNoDialog calls and reporting results to the base
 * view. Every request map carries the token from getToken plus ids or form fields, and responses
 * are either re-serialized to JSON and parsed into an entity or turned into a success message. The
 * mutable fields is_Normal, content and detailID must be set by the caller before save, approve or
 * reject, because those methods read them rather than taking them as arguments. After each
 * successful write, the list-refresh event is posted, and audit and state changes also reload the
 * detail.
 */
package com.dalrerel.cloudcoach.rechargecard.viewmodel

import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.LoadDetailItemView
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.comm.view.SubmitAddCodeView
import com.dalrerel.cloudcoach.comm.view.UpdateView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.project.model.ProjectAuditTaskDetailEntity
import com.dalrerel.cloudcoach.rechargecard.model.RechargeCardDetailEntity
import com.dalrerel.cloudcoach.rechargecard.model.RechargeCardEditeEntity
import io.reactivex.rxjava3.core.Observable
import org.greenrobot.eventbus.EventBus

class RechargeCardAddViewModel(baseView: BaseView): ViewModel(baseView) {

    /**
     * Server method names passed as the first argument of each post; each public method uses
     * exactly one of them.
     */
    private val ADD_METHOD = "pp.remedyCard.add"
    private val REMEDYCARD_METHOD = "pp.remedyCard.anomalous_remedy_add"
    private val REMEDYCARD_DETAIL = "pp.remedyCardAudit.details"
    private val APPROVE_METHOD = "pp.audit.approve"
    private val REJECT_METHOD = "pp.audit.reject"
    private val APPLEY_METHOD = "pp.remedyCardAudit.remedy_card_apply"
    private val RECALL_METHOD = "pp.remedyCardAudit.remedy_card_recall"
    private val AUDIT_TASK_DETAIL = "PP.AppProjectCheck.audit_task_detail"
    private val EDITE_DETAIL_METHOD = "pp.remedyCard.detail"
    private val REMEDYCARD_SAVE_METHOD = "pp.remedyCard.save"

    /**
     * Chooses the endpoint in save: true posts ADD_METHOD, false posts REMEDYCARD_METHOD.
     */
    var is_Normal: Boolean = true
    /**
     * Sent as the "content" field by both approve and reject, so it must hold the audit remark
     * before either is called.
     */
    var content: String = ""
    /**
     * Id reloaded by approve and reject after success; if never assigned, the reload requests id
     * "".
     */
    var detailID: String = ""

    /**
     * 补充卡编辑详情
     */
    fun loadEditeDetail(id: String){

        // The base view must implement LoadItemView, or this cast throws before any request is
        // sent.
        var view = getBaseView() as LoadItemView<RechargeCardEditeEntity>
        var map = HashMap<String, Any?>()
        map["token"] = getToken()
        map["id"] = id

        // The post result is nullable; when it is null, the ?. chain skips subscribing and the
        // view receives neither loadComplete nor loadFail.
        doPostNoDialog(EDITE_DETAIL_METHOD, JSONExtension.toJSONString(map))
                ?.flatMap {
                    // Serializing the emitted response back to JSON and parsing it gives a typed
                    // entity whatever object type the post emits; the JSON is also logged.
                    val json = JSONExtension.toJSONString(it)
                    var nStr = json
                    com.dalrerel.cloudcoach.im.utils.Log.d("**********", nStr)
                    val entity = JSONExtension.parseObject(nStr, RechargeCardEditeEntity::class.java)
                    Observable.just(entity)
                }
                ?.subscribe(object : RxSubscriber<RechargeCardEditeEntity>(){
                    override fun _onNext(t: RechargeCardEditeEntity?) {
                        view.loadComplete(t)
                    }

                    override fun _onError(msg: String?) {
                        view.loadFail(msg)
                    }
                })
    }
    /**
     * 补充卡详情
     */
    fun loadRemedyDetail(id: String){

        var view = getBaseView() as LoadItemView<RechargeCardDetailEntity>
        var map = HashMap<String, Any?>()
        map["token"] = getToken()
        map["id"] = id

        // Same parse-and-deliver flow as loadEditeDetail but for the audit detail entity; approve,
        // reject, apply and recall call this again to refresh the screen.
        doPostNoDialog(REMEDYCARD_DETAIL, JSONExtension.toJSONString(map))
                ?.flatMap {
                    val json = JSONExtension.toJSONString(it)
                    var nStr = json
                    com.dalrerel.cloudcoach.im.utils.Log.d("**********", nStr)
                    val entity = JSONExtension.parseObject(nStr, RechargeCardDetailEntity::class.java)
                    Observable.just(entity)
                }
                ?.subscribe(object : RxSubscriber<RechargeCardDetailEntity>(){
                    override fun _onNext(t: RechargeCardDetailEntity?) {
                        view.loadComplete(t)
                    }

                    override fun _onError(msg: String?) {
                        view.loadFail(msg)
                    }
                })
    }

    /**
     * 保存补充卡
     */
    fun save(params: HashMap<String, Any?>?){
        // Mutates the caller's map by adding the token; a null map skips this and is serialized as
        // given.
        params?.put("token", getToken())
        // For example, is_Normal = false sends the form to "pp.remedyCard.anomalous_remedy_add"
        // instead of "pp.remedyCard.add".
        var METHOD = if(is_Normal){
            ADD_METHOD
        }else{
            REMEDYCARD_METHOD
        }

        // Requires the base view to implement SubmitAddCodeView, which also receives coded
        // failures.
        var view = getBaseView() as SubmitAddCodeView
        doPost(METHOD, JSONExtension.toJSONString(params),  false)
                ?.map {
                    it.toString()
                }
                ?.subscribe(object : RxSubscriber<String>(){
                    override fun _onNext(t: String?) {
                        // Posted before notifying the view, so subscribed list screens refresh
                        // even if this view then closes.
                        EventBus.getDefault().post(Event.OnUpdateRechargeCardList())
                        view.onUpdateSuccess(t)
                    }

                    override fun _onError(msg: String?) {
                        view.onUpdateFail(msg)
                    }

                    // Keeps the base handling through super, then also hands the numeric code to
                    // the view so it can react to specific server codes.
                    override fun _onError(code: Int?, msg: String?, jsonData: String?) {
                        super._onError(code, msg, jsonData)
                        view.onBackCodeFail(code, msg)
                    }
                })
    }

    fun remedy_card_save(params: HashMap<String, Any?>?){
        params?.put("token", getToken())

        // Unlike save, this only needs UpdateView and ignores is_Normal, always posting
        // REMEDYCARD_SAVE_METHOD.
        var view = getBaseView() as UpdateView

        doPost(REMEDYCARD_SAVE_METHOD, JSONExtension.toJSONString(params),  false)
                ?.map {
                    val json = JSONExtension.toJSONString(it)
                    json
                }
                ?.subscribe(object : RxSubscriber<String>(){
                    override fun _onNext(t: String?) {
                        EventBus.getDefault().post(Event.OnUpdateRechargeCardList())
                        // The view gets a fixed message, not the server response mapped above.
                        view.onUpdateSuccess("保存成功")
                    }

                    override fun _onError(msg: String?) {
                        view.onUpdateFail(msg)
                    }
                })
    }
    /**
     * 补充卡通过
     */
    fun remedy_card_approve(id: String?){

        var map = HashMap<String, Any?>()
        map["token"] = getToken()
        map["content"] = content
        // A null task id is sent as an empty string rather than omitted.
        map["task_id"] = id?:""
        // The same base view is later cast to LoadItemView by the reload, so it must implement
        // both interfaces.
        var view = getBaseView() as UpdateView

        doPost(APPROVE_METHOD, JSONExtension.toJSONString(map),  false)
                ?.map {
                    val json = JSONExtension.toJSONString(it)
                    json
                }
                ?.subscribe(object : RxSubscriber<String>(){
                    override fun _onNext(t: String?) {
                        EventBus.getDefault().post(Event.OnUpdateRechargeCardList())
                        view.onUpdateSuccess("审核通过")
                        // Reloads by detailID, not by the task id just audited, because the audit
                        // task and the card detail use different ids.
                        loadRemedyDetail(detailID)
                    }

                    override fun _onError(msg: String?) {
                        view.onUpdateFail(msg)
                    }
                })
    }
    /**
     * 补充卡驳回
     */
    fun remedy_card_reject(id: String?){

        var map = HashMap<String, Any?>()
        map["token"] = getToken()
        map["content"] = content
        map["task_id"] = id?:""
        var view = getBaseView() as UpdateView

        // Identical to approve except for the endpoint and the success message, including its
        // reliance on content and detailID.
        doPost(REJECT_METHOD, JSONExtension.toJSONString(map),  false)
                ?.map {
                    val json = JSONExtension.toJSONString(it)
                    json
                }
                ?.subscribe(object : RxSubscriber<String>(){
                    override fun _onNext(t: String?) {
                        EventBus.getDefault().post(Event.OnUpdateRechargeCardList())
                        view.onUpdateSuccess("审核驳回")
                        loadRemedyDetail(detailID)
                    }

                    override fun _onError(msg: String?) {
                        view.onUpdateFail(msg)
                    }
                })
    }
    /**
     * 补充卡提交
     */
    fun remedy_card_apply(id: String?){

        var map = HashMap<String, Any?>()
        map["token"] = getToken()
        map["id"] = id?:""
        var view = getBaseView() as UpdateView

        // Called without the false third argument that save and the audit methods pass, so the
        // default of doPost applies.
        doPost(APPLEY_METHOD, JSONExtension.toJSONString(map))
                ?.map {
                    val json = JSONExtension.toJSONString(it)
                    json
                }
                ?.subscribe(object : RxSubscriber<String>(){
                    override fun _onNext(t: String?) {
                        EventBus.getDefault().post(Event.OnUpdateRechargeCardList())
                        view.onUpdateSuccess("提交成功")
                        // Reloads using the card id just submitted instead of detailID, since
                        // apply and recall are keyed by the card id.
                        loadRemedyDetail(id.toString())
                    }

                    override fun _onError(msg: String?) {
                        view.onUpdateFail(msg)
                    }
                })
    }
    /**
     * 补充卡撤回
     */
    fun remedy_card_recall(id: String?){

        var map = HashMap<String, Any?>()
        map["token"] = getToken()
        map["id"] = id?:""
        var view = getBaseView() as UpdateView

        // Mirrors apply with the recall endpoint; success also posts the list refresh and reloads
        // the same card.
        doPost(RECALL_METHOD, JSONExtension.toJSONString(map))
                ?.map {
                    val json = JSONExtension.toJSONString(it)
                    json
                }
                ?.subscribe(object : RxSubscriber<String>(){
                    override fun _onNext(t: String?) {
                        EventBus.getDefault().post(Event.OnUpdateRechargeCardList())
                        view.onUpdateSuccess("撤回成功")
                        loadRemedyDetail(id.toString())
                    }

                    override fun _onError(msg: String?) {
                        view.onUpdateFail(msg)
                    }
                })
    }
    /**
     * 审核任务详情
     */
    fun loadAuditTaksDetail(task_id: String?){

        var map = HashMap<String, Any?>()
        map["token"] = getToken()
        // A null task id leaves the key out of the request entirely, unlike approve and reject,
        // which send "".
        task_id?.let { map["task_id"] = it }
        // Uses getView instead of getBaseView, and the view must implement LoadDetailItemView,
        // whose success callback differs from LoadItemView.
        var view = getView() as LoadDetailItemView<ProjectAuditTaskDetailEntity>

        doPostNoDialog(AUDIT_TASK_DETAIL, JSONExtension.toJSONString(map))
                ?.flatMap {
                    val json = JSONExtension.toJSONString(it)
                    var nStr = json
                    com.dalrerel.cloudcoach.im.utils.Log.d("**********", nStr)
                    val resultEntity = JSONExtension.parseObject(nStr, ProjectAuditTaskDetailEntity::class.java)
                    Observable.just(resultEntity)
                }
                ?.subscribe(object : RxSubscriber<ProjectAuditTaskDetailEntity>(){
                    override fun _onNext(t: ProjectAuditTaskDetailEntity?) {
                        // Delivered through loadDetailComplete, while failures share the loadFail
                        // callback used by the other loaders.
                        view.loadDetailComplete(t)
                    }

                    override fun _onError(msg: String?) {
                        view.loadFail(msg)
                    }
                })
    }



}
