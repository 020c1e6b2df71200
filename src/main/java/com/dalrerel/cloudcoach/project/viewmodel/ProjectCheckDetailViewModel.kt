/*
 * Sends project-check requests to the backend through the ViewModel base class's post helpers.
 * Each method starts a parameter map with the token, serialises it to JSON and subscribes with an
 * RxSubscriber. The two loaders turn the response into a detail entity and hand it to the view.
 * Submit, approve, recall and reject post Event.OnUpdateProjectSuccess on the default EventBus
 * when they succeed and report failure through DelView. Approve reads the mutable content and
 * taskID fields and reject reads taskID, so callers set them before those calls.
 */
package com.dalrerel.cloudcoach.project.viewmodel

import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.DelView
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.comm.view.LoadSucessView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Log
import com.dalrerel.cloudcoach.project.model.ProjectAuditTaskDetailEntity
import com.dalrerel.cloudcoach.project.model.ProjectCheckDetailEntity
import io.reactivex.rxjava3.core.Observable
import org.greenrobot.eventbus.EventBus
import java.util.HashMap

class ProjectCheckDetailViewModel : ViewModel {
    companion object {
        /**
         * These action names are passed as the first argument to doPost or doPostNoDialog, which
         * decides which backend operation runs.
         */
        const val METHOD = "PP.AppProjectCheck.pro_check_detail"
        const val PROJECT_APPLY = "PP.AppProjectCheck.project_apply"
        const val PROJECT_APPROVE = "PP.AppProjectCheck.project_approve_v2"
        const val PROJECT_REJECT = "PP.AppProjectCheck.project_reject_v2"
        const val RECAL_METHOD = "pp.appProjectCheck.project_recall"
        const val AUDIT_TASK_DETAIL = "PP.AppProjectCheck.audit_task_detail"
        const val UPDATA_MESSAGE = "pp.AppMessage.updateMessage"
    }
    /**
     * Only projectAppove reads this field, and it sends it as-is, so it is an empty string unless
     * set. projectReject sends its own content argument instead.
     */
    var content = "";
    /**
     * Sent as task_id by projectAppove and projectReject. It stays an empty string unless a caller
     * assigns it first.
     */
    var taskID = "";
    constructor(baseView: BaseView) : super(baseView) {
    }

    fun loadAuditTaksDetail(task_id : String?) {
        val params = HashMap<String, Any?>()
        params["token"] = token
        // A null task_id leaves the key out of the request entirely. The action methods below
        // instead send an empty string.
        task_id?.let { params.set("task_id", it) }
        // This is an unchecked cast, so a view that doesn't implement LoadItemView throws
        // ClassCastException here, before any request is sent.
        val view = getView() as LoadItemView<ProjectAuditTaskDetailEntity>
        doPostNoDialog(AUDIT_TASK_DETAIL, JSONExtension.toJSONString(params))
            ?.flatMap {
                // The emitted response is serialised back to JSON and parsed again, which converts
                // whatever object doPostNoDialog emits into the entity type. The JSON is logged
                // before parsing.
                JSONExtension.toJSONString(it).run {
                    Log.d("**********", this)
                    Observable.just(JSONExtension.parseObject(this, ProjectAuditTaskDetailEntity::class.java))
                }
            }?.subscribe(object : RxSubscriber<ProjectAuditTaskDetailEntity>() {
                override fun _onNext(t: ProjectAuditTaskDetailEntity?) {
                    view.loadComplete(t)
                }
                override fun _onError(msg: String?) {
                    view.loadFail(msg)
                }
            })
    }

    /**
     * This follows the same pipeline as loadAuditTaksDetail but reports through RefreshItemView. A
     * null id omits projectid from the request.
     */
    fun loadDetail(id : String?) {
        val params = HashMap<String, Any?>()
        params["token"] = token
        id?.let { params.set("projectid", it) }
        val view = getView() as RefreshItemView<ProjectCheckDetailEntity>
        doPostNoDialog(METHOD, JSONExtension.toJSONString(params))
            ?.flatMap {
                JSONExtension.toJSONString(it).run {
                    Log.d("**********", this)
                    Observable.just(JSONExtension.parseObject(this, ProjectCheckDetailEntity::class.java))
                }
            }?.subscribe(object : RxSubscriber<ProjectCheckDetailEntity>() {
                override fun _onNext(t: ProjectCheckDetailEntity?) {
                    view.refreshComplete(t)
                }

                override fun _onError(msg: String?) {
                    view.refreshFail(msg)
                }
            })
    }

    fun submit(id: String?) {
        val params = HashMap<String, Any?>()
        params["token"] = token
        params["projectid"] =  id ?: ""
        // The cast is on baseView rather than getView(), so that object must implement DelView or
        // this line throws.
        val view = baseView as DelView
        doPost(PROJECT_APPLY, JSONExtension.toJSONString(params))
            ?.map {
                JSONExtension.toJSONString(it)
            }
            ?.subscribe(object : RxSubscriber<String>() {
                override fun _onNext(t: String?) {
                    // The response string is ignored, and only the id, which may be null, travels
                    // in the event. Nothing is called on the view after a success.
                    EventBus.getDefault().post(Event.OnUpdateProjectSuccess(id))
                }
                override fun _onError(msg: String?) {
                    view.onDelFail(msg)
                }
            })
    }

    fun projectAppove(id: String?) {
        val params = HashMap<String, Any?>()
        params["token"] = token
        params["projectid"] =  id ?: ""
        params["content"] =  content
        params["task_id"] =  taskID
        val view = baseView as DelView
        doPost(PROJECT_APPROVE, JSONExtension.toJSONString(params))
            ?.map {
                JSONExtension.toJSONString(it)
            }
            ?.subscribe(object : RxSubscriber<String>() {
                override fun _onNext(t: String?) {
                    EventBus.getDefault().post(Event.OnUpdateProjectSuccess(id))
                }
                override fun _onError(msg: String?) {
                    view.onDelFail(msg)
                }
            })
    }

    fun recall(id : String?) {
        val params = HashMap<String, Any?>()
        params["token"] = token
        // This action sends the id under the key project_id, while the other actions use
        // projectid.
        params["project_id"] = id ?: ""
        val view = baseView as DelView
        doPost(RECAL_METHOD, JSONExtension.toJSONString(params))
            ?.map {
                JSONExtension.toJSONString(it)
            }
            ?.subscribe(object : RxSubscriber<String>() {
                override fun _onNext(t: String?) {
                    EventBus.getDefault().post(Event.OnUpdateProjectSuccess(id))
                }
                override fun _onError(msg: String?) {
                    view.onDelFail(msg)
                }
            })
    }

    fun projectReject(id: String?, content : String?) {
        val params = HashMap<String, Any?>()
        params["token"] = token
        params["task_id"] =  taskID
        // The method's content parameter shadows the field, so the argument is sent and a null
        // becomes an empty string.
        params["content"] =  content ?: ""
        params["projectid"] =  id ?: ""
        val view = baseView as DelView
        doPost(PROJECT_REJECT, JSONExtension.toJSONString(params))
            ?.map {
                JSONExtension.toJSONString(it)
            }
            ?.subscribe(object : RxSubscriber<String>() {
                override fun _onNext(t: String?) {
                    EventBus.getDefault().post(Event.OnUpdateProjectSuccess(id))
                }
                override fun _onError(msg: String?) {
                    view.onDelFail(msg)
                }
            })
    }

    fun editeMessage(id : String?) {
        val params = HashMap<String, Any?>()
        params["token"] = token
        // Because Kotlin's toString on a null reference gives the text "null", a null id is sent
        // as that word rather than as an empty string.
        params["messageid"] = id.toString()
        val view = getView() as LoadSucessView
        doPost(UPDATA_MESSAGE, JSONExtension.toJSONString(params))
            ?.flatMap {
                // The response is converted with toString instead of JSON serialisation. The view
                // therefore receives that object's toString text.
                Observable.just(it.toString())
            }
            ?.subscribe(object : RxSubscriber<String>() {
                override fun _onNext(t: String?) {
                    view.loadSucessComplete(t)
                }
                override fun _onError(msg: String?) {
                    view.loadFail(msg)
                }
            })
    }
}
