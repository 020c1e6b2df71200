/*
 * Loads a project's close-audit detail and sends apply, reject, approve and recall requests for
 * it. Each method builds a map holding the token and project id, serializes it to JSON and posts
 * it under one of the companion's method names. loadDetail turns the response into a
 * ProjectAuditDetailEntity and hands it to the view as a RefreshItemView. The four action methods
 * cast baseView to RefreshOperationView or DelView and report success or failure. On success they
 * call loadDetail again and post an AuditProjectDetailRefresh event, so the host view must
 * implement every interface its calls cast to.
 */
package com.dalrerel.cloudcoach.visit.viewmodel

import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.DelView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.comm.view.RefreshOperationView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.Log
import com.dalrerel.cloudcoach.im.utils.parseObject
import com.dalrerel.cloudcoach.im.utils.toJSONString
import com.dalrerel.cloudcoach.visit.model.ProjectAuditDetailEntity
import io.reactivex.rxjava3.core.Observable
import org.greenrobot.eventbus.EventBus

class ProjectAuditDetailViewModel(baseView: BaseView) : ViewModel(baseView) {

    /**
     * Sent as the "content" field only by projectAppove, so callers set it before approving;
     * projectReject takes its text as a parameter instead.
     */
    var content =""

    fun loadDetail(id:String?){
        val param = mutableMapOf<String,Any>()
        param["token"] = token
        // A null id leaves project_id out of the request entirely, whereas the action methods send
        // an empty string.
        id?.let {
            param["project_id"] = it
        }
        val view = this.view as RefreshItemView<ProjectAuditDetailEntity>
        // If doPostNoDialog returns null, nothing is subscribed and the view gets neither
        // refreshComplete nor refreshFail.
        doPostNoDialog(METHOD,param.toJSONString())?.flatMap {
            val result = it.toJSONString()
            Log.d("**********",result)
            // The response is serialized back to a JSON string and bound to the entity type before
            // it reaches the subscriber.
            val members = result.parseObject(ProjectAuditDetailEntity::class.java)
            Observable.just(members)
        }
            ?.subscribe(object : RxSubscriber<ProjectAuditDetailEntity>(){
                override fun _onNext(t: ProjectAuditDetailEntity?) {
                    view.refreshComplete(t)
                }

                override fun _onError(msg: String?) {
                    view.refreshFail(msg)
                }
            })
    }

    fun projectApply(id:String?){
        val param = mutableMapOf<String,Any>()
        param["token"] = token
        param["project_id"] = id ?: ""
        val view = baseView as RefreshOperationView
        doPost(APPLY_METHOD,param.toJSONString())?.map {
            val result = it.toJSONString()
            result
        }?.subscribe(object : RxSubscriber<String>(){
            override fun _onNext(t: String?) {
                view.refreshOperationSucess()
                // Reloading after success shows the new audit state here, and the event lets other
                // subscribers refresh as well.
                loadDetail(id)
                EventBus.getDefault().post(Event.AuditProjectDetailRefresh())
            }

            override fun _onError(msg: String?) {
                view.refreshOperationFail(msg)
            }

        })
    }

    fun projectReject(id:String?, auditDetailEntity: ProjectAuditDetailEntity?, seleIndex:Int, content:String?){
        val param = mutableMapOf<String,Any>()
        var templateId : String? = null
        // A template id is sent only for node type "2"; otherwise template_id goes out as an empty
        // string. The lookup needs seleIndex to name an existing flow entry whose child list is
        // not empty.
        if(auditDetailEntity?.projectNodeType == "2"){
            templateId = auditDetailEntity.projectAuditFlow?.get(seleIndex)?.child?.get(0)?.templateId
        }
        param["token"] = token
        param["template_id"] = templateId ?: ""
        // A null reason is sent as an empty string rather than being left out.
        param["reject_reason"] = content ?: ""
        param["project_id"] = id ?: ""
        val view = baseView as DelView
        doPost(REJECT_METHOD,param.toJSONString())?.map {
            val result = it.toJSONString()
            result
        }?.subscribe(object : RxSubscriber<String>(){
            override fun _onNext(t: String?) {
                view.onDelSuccess(t)
                loadDetail(id)
                EventBus.getDefault().post(Event.AuditProjectDetailRefresh())
            }

            override fun _onError(msg: String?) {
                view.onDelFail(msg)
            }

        })
    }

    fun projectAppove(id:String?, auditDetailEntity: ProjectAuditDetailEntity?, seleIndex:Int){
        var templateId : String? = null
        val param = mutableMapOf<String,Any>()
        if(auditDetailEntity?.projectNodeType == "2"){
            // Same template lookup as in projectReject: node type "2", the flow entry at
            // seleIndex, then its first child.
            templateId = auditDetailEntity.projectAuditFlow?.get(seleIndex)?.child?.get(0)?.templateId
        }
        param["token"] = token
        param["template_id"] = templateId ?: ""
        param["project_id"] = id ?: ""
        // Reads the content property, not a parameter, so approval text must be assigned
        // beforehand.
        param["content"] = content
        val view = baseView as DelView
        doPost(APPROVE_METHOD,param.toJSONString())?.map {
            val result = it.toJSONString()
            result
        }?.subscribe(object : RxSubscriber<String>(){
            override fun _onNext(t: String?) {
                view.onDelSuccess(t)
                loadDetail(id)
                EventBus.getDefault().post(Event.AuditProjectDetailRefresh())
            }

            override fun _onError(msg: String?) {
                view.onDelFail(msg)
            }

        })
    }

    fun projectRecall(id:String?){
        val param = mutableMapOf<String,Any>()
        param["token"] = token
        param["project_id"] = id ?: ""
        val view = baseView as RefreshOperationView
        doPost(RECALL_METHOD,param.toJSONString())?.map {
            val result = it.toJSONString()
            result
        }?.subscribe(object : RxSubscriber<String>(){
            override fun _onNext(t: String?) {
                view.refreshOperationSucess()
                loadDetail(id)
                EventBus.getDefault().post(Event.AuditProjectDetailRefresh())
            }

            override fun _onError(msg: String?) {
                view.refreshOperationFail(msg)
            }

        })
    }

    /**
     * Remote method names; each one selects the server operation that a request above invokes.
     */
    companion object{
        const val METHOD = "pp.projectcloseaudit.getprojectauditdetail"
        const val APPLY_METHOD = "pp.projectcloseaudit.project_apply"
        const val APPROVE_METHOD = "pp.projectcloseaudit.project_approve"
        const val REJECT_METHOD = "pp.projectcloseaudit.project_reject"
        const val RECALL_METHOD = "pp.projectcloseaudit.project_recall"
    }
}
