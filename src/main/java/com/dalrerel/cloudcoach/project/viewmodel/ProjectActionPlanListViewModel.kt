/*
 * Fetches a project's action plans from two endpoints, a logic-analysis list and a project-funnel
 * list, and feeds either result to the same LoadListView callbacks. Set projectId before calling
 * either load method, because both read it when they build the request.
 */
package com.dalrerel.cloudcoach.project.viewmodel

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.LoadListView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.project.model.ProjectActionPlanItemBean

class ProjectActionPlanListViewModel(baseView: BaseView): ViewModel(baseView) {
    var projectId:String? = null
    fun loadActionPlanList(){
        val map = hashMapOf<String,Any?>()
        map["token"] = getToken()
        // Calling toString() on a null projectId gives the text "null", so an unset id is still
        // sent and not left out.
        map["project_id"] = projectId.toString()
        // The type argument cannot be checked at runtime, so this cast only checks that the view
        // implements LoadListView.
        val view = this.view as LoadListView<ProjectActionPlanItemBean>
        val observable = this.doPost(METHOD,JSONExtension.toJSONString(map))
        // The emitted response is turned back into JSON text and parsed into
        // ProjectActionPlanItemBean objects.
        observable?.map { JSONExtension.parseArray(JSONExtension.toJSONString(it),ProjectActionPlanItemBean::class.java) }
            ?.subscribe(object : RxSubscriber<List<ProjectActionPlanItemBean>>(){
            override fun _onNext(t: List<ProjectActionPlanItemBean>) {
                view.loadComplete(t)
            }
            override fun _onError(msg: String) {
                view.loadFail(msg)
            }
        })
    }
    fun loadFunnelActionPlanList() {
        val map = hashMapOf<String,Any?>()
        map["token"] = getToken()
        // The same id goes under pro_id here instead of project_id.
        map["pro_id"] = projectId.toString()
        val view = this.view as LoadListView<ProjectActionPlanItemBean>
        val observable = this.doPost(FUNNEL_ACTION_LIST,JSONExtension.toJSONString(map))
        observable?.map { JSONExtension.parseArray(JSONExtension.toJSONString(it),ProjectActionPlanItemBean::class.java) }
            ?.subscribe(object : RxSubscriber<List<ProjectActionPlanItemBean>>(){
                override fun _onNext(t: List<ProjectActionPlanItemBean>) {
                    view.loadComplete(t)
                }
                override fun _onError(msg: String) {
                    view.loadFail(msg)
                }
            })
    }

    companion object {
        const val METHOD = "pp.logicAnalyse.list_action_plan"
        const val FUNNEL_ACTION_LIST = "pp.projectFunnel.action_list"
    }
}
