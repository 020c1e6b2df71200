/*
 * Sends action-plan requests for business opportunities and sales funnels to the server and
 * reports each outcome to the attached view. Every public method puts the shared token (and
 * usually an id) into a string map, serializes it to JSON and passes it with a method name to
 * doPost or doPostNoDialog. The response is turned back into a JSON string, or parsed into a
 * ProjectPlanItemBean for detail loads, and handed to an RxSubscriber. On success, write
 * operations post EventBus events before calling the view's success callback. Failures go only to
 * the view's fail callback.
 */
package com.dalrerel.cloudcoach.project.viewmodel

import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.AddView
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.DelView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.comm.view.UpdateView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Log
import com.dalrerel.cloudcoach.im.utils.toJSONString
import com.dalrerel.cloudcoach.im.utils.parseObject
import com.dalrerel.cloudcoach.project.model.ProjectPlanItemBean
import com.dalrerel.cloudcoach.project.view.PlanActionView

import io.reactivex.rxjava3.core.Observable

import org.greenrobot.eventbus.EventBus

import java.util.HashMap

/**
 * The view passed in must also implement each interface a called method casts getView() to:
 * AddView, UpdateView, DelView, PlanActionView or RefreshItemView. Otherwise that call throws
 * ClassCastException.
 */
class ProjectPlanViewModel(baseView: BaseView) : ViewModel(baseView){

    companion object{
        /**
         * These remote method names are sent as the first argument of doPost. The plain
         * action-plan ones identify the record by "action_id", while the projectFunnel ones use
         * "id".
         */
        const val ADD_METHOD="pp.logicAnalyse.add_action_plan"
        const val UPDATE_METHOD="pp.logicAnalyse.save_action_plan"
        const val DEL_METHOD="pp.logicAnalyse.del_action_plan"
        const val COMPLETE_METHOD="pp.logicAnalyse.achieve_action_plan"
        const val DETAIL_METHOD="pp.logicAnalyse.action_plan_one"
        //销售漏斗
        const val PROJECT_FUNNEL_DETAIL="pp.projectFunnel.detail"
        //新增动作
        const val PROJECT_FUNNEL_ADD_ACTION="pp.projectFunnel.add_action"
        //编辑动作
        const val PROJECTFUNNEL_SAVE_ACTION="pp.projectFunnel.save_action"
    }

    /**
     * 商机新增动作
     */
    fun add(projectId: String?,params: HashMap<String,String>?){
        // A null projectId is sent as an empty string, so the key is present whenever params is
        // non-null. If params is null, both puts are skipped.
        params?.put("project_id",projectId?:"")
        params?.put("token", token)
        (getView() as AddView).run {
            // doPost returns a nullable Observable, and with null the ?. chain never subscribes,
            // so neither callback runs. flatMap re-serializes the response so the subscriber
            // always receives a String.
            doPost(ADD_METHOD,params.toJSONString())?.flatMap {
                Log.d("*************",it.toJSONString())
                Observable.just(it.toJSONString())
            }?.subscribe(object :RxSubscriber<String>(){
                override fun _onNext(t: String) {
                    // Listeners get the add event with an empty payload, then the home-refresh
                    // event, both before the view's own success callback runs.
                    EventBus.getDefault().post(Event.OnAddProjectPlan(""))
                    //首页刷新
                    EventBus.getDefault().post(Event.OnProjectPlanRefreshHome())

                    onAddSuccess(t)
                }

                override fun _onError(msg: String) {
                    onAddFail(msg)
                }
            })
        }
    }
    /**
     * 商机新增动作
     */
    fun projectFunnelAdd(projectId: String?,params: HashMap<String,String>?){
        // This does the same as add but targets the funnel add endpoint. It still posts the same
        // OnAddProjectPlan and home-refresh events.
        params?.put("project_id",projectId?:"")
        params?.put("token", token)
        (getView() as AddView).run {
            doPost(PROJECT_FUNNEL_ADD_ACTION,params.toJSONString())?.flatMap {
                Log.d("*************",it.toJSONString())
                Observable.just(it.toJSONString())
            }?.subscribe(object :RxSubscriber<String>(){
                override fun _onNext(t: String) {
                    EventBus.getDefault().post(Event.OnAddProjectPlan(""))
                    //首页刷新
                    EventBus.getDefault().post(Event.OnProjectPlanRefreshHome())

                    onAddSuccess(t)
                }

                override fun _onError(msg: String) {
                    onAddFail(msg)
                }
            })
        }
    }

    /**
     * 行动计划修改
     */
    fun update(actionId: String?,params: HashMap<String,String>?){
        // The edited record is keyed by "action_id". A null actionId becomes an empty string.
        params?.put("action_id",actionId?:"")
        params?.put("token",token)
        (getView() as UpdateView).run {
            doPost(UPDATE_METHOD,params.toJSONString())?.flatMap {
                Log.d("*************",it.toJSONString())
                Observable.just(it.toJSONString())
            }?.subscribe(object :RxSubscriber<String>(){
                override fun _onNext(t: String) {
                    // The event carries the possibly null actionId, so listeners can find the
                    // changed item.
                    EventBus.getDefault().post(Event.OnUpdateProjectPlan(actionId))
                    //首页刷新
                    EventBus.getDefault().post(Event.OnProjectPlanRefreshHome())

                    onUpdateSuccess(t)
                }

                override fun _onError(msg: String) {
                    onUpdateFail(msg)
                }
            })
        }
    }

    /**
     * 行动计划修改
     */
    fun projectFunnelPpdate(actionId: String?,params: HashMap<String,String>?){
        // The funnel save endpoint takes the record key as "id" rather than "action_id". The
        // events posted on success are the same ones update posts.
        params?.put("id",actionId?:"")
        params?.put("token",token)
        (getView() as UpdateView).run {
            doPost(PROJECTFUNNEL_SAVE_ACTION,params.toJSONString())?.flatMap {
                Log.d("*************",it.toJSONString())
                Observable.just(it.toJSONString())
            }?.subscribe(object :RxSubscriber<String>(){
                override fun _onNext(t: String) {
                    EventBus.getDefault().post(Event.OnUpdateProjectPlan(actionId))
                    //首页刷新
                    EventBus.getDefault().post(Event.OnProjectPlanRefreshHome())

                    onUpdateSuccess(t)
                }

                override fun _onError(msg: String) {
                    onUpdateFail(msg)
                }
            })
        }
    }


    /**
     * 删除跟进计划
     */
    fun del(actionId: String?){
        // del builds its own map, so callers pass only the id.
        val params=HashMap<String,String>()
        params["action_id"]=actionId?:""
        params["token"]=token
        (getView() as DelView).run {
            doPost(DEL_METHOD,params.toJSONString())?.flatMap {
                Log.d("*************",it.toJSONString())
                Observable.just(it.toJSONString())
            }?.subscribe(object :RxSubscriber<String>(){
                override fun _onNext(t: String) {
                    // Listeners receive the deleted id before the view's onDelSuccess runs.
                    EventBus.getDefault().post(Event.OnDelProjectPLan(actionId))
                    //首页刷新
                    EventBus.getDefault().post(Event.OnProjectPlanRefreshHome())

                    onDelSuccess(t)
                }

                override fun _onError(msg: String) {
                    onDelFail(msg)
                }
            })
        }
    }


    /**\
     * 完成
     */
    fun complete(actionId: String?){
        // This path mirrors del but uses the completion method name.
        val params= HashMap<String,String>()
        params["action_id"]=actionId?:""
        params["token"]=token
        (getView() as PlanActionView).run {
            doPost(COMPLETE_METHOD,params.toJSONString())?.flatMap {
                Log.d("*************",it.toJSONString())
                Observable.just(it.toJSONString())
            }?.subscribe(object :RxSubscriber<String>(){
                override fun _onNext(t: String) {
                    // Completion posts OnUpdateProjectPlan rather than a dedicated event, so
                    // listeners treat a completed plan as an updated one.
                    EventBus.getDefault().post(Event.OnUpdateProjectPlan(actionId))
                    //首页刷新
                    EventBus.getDefault().post(Event.OnProjectPlanRefreshHome())
                    // The result goes to PlanActionView.onCompleteSuccess, not to UpdateView.
                    onCompleteSuccess(t)
                }

                override fun _onError(msg: String) {
                    onCompleteFail(msg)
                }
            })
        }
    }

    /**
     * 加载详情数据
     */
    fun loadDetail(id: String?){
        // The detail lookup is keyed by "action_id", and the request goes through doPostNoDialog
        // instead of doPost.
        val params= HashMap<String,String>()
        params["action_id"]=id?:""
        params["token"]=token
        (getView() as RefreshItemView<ProjectPlanItemBean>).run {

            (doPostNoDialog(DETAIL_METHOD, params.toJSONString())?.flatMap {
                Log.d("*************", it.toJSONString())
                // The response is round-tripped through a JSON string to map it onto
                // ProjectPlanItemBean. convert() runs only when parsing yields a non-null bean.
                val entry = it.toJSONString().parseObject(ProjectPlanItemBean::class.java)
                entry?.convert()
                Observable.just(entry)

            })?.subscribe(object :RxSubscriber<ProjectPlanItemBean>(){
                override fun _onNext(t: ProjectPlanItemBean?) {
                    // Both detail loaders report the parsed bean through refreshComplete and any
                    // error message through refreshFail.
                    refreshComplete(t)
                }

                override fun _onError(msg: String) {
                    refreshFail(msg)
                }
            })


        }
    }


    /**
     * 加载详情数据
     */
    fun loadProjectFunnelDetail(id: String?){
        val params= HashMap<String,String>()
        // Funnel details are keyed by "id", matching the funnel save endpoint.
        params["id"]=id?:""
        params["token"]=token
        (getView() as RefreshItemView<ProjectPlanItemBean>).run {

            (doPostNoDialog(PROJECT_FUNNEL_DETAIL, params.toJSONString())?.flatMap {
                Log.d("*************", it.toJSONString())
                // This parsing and convert() step is the same as in loadDetail, so both detail
                // sources yield the same bean type for the view.
                val entry = it.toJSONString().parseObject(ProjectPlanItemBean::class.java)
                entry?.convert()
                Observable.just(entry)

            })?.subscribe(object :RxSubscriber<ProjectPlanItemBean>(){
                override fun _onNext(t: ProjectPlanItemBean?) {
                    refreshComplete(t)
                }

                override fun _onError(msg: String) {
                    refreshFail(msg)
                }
            })


        }
    }
}
