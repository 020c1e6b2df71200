/*
 * Requests plan type data for a project and a set of members, and hands the parsed list to a
 * RefreshListView. loadData joins the member ids into one field, posts it with the project id and
 * token, parses the reply as a list of ProjectPlanTypeBean, and calls refreshComplete or
 * refreshFail.
 */
package com.dalrerel.cloudcoach.project.viewmodel

import com.dalrerel.cloudcoach.comm.model.Member
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Log
import com.dalrerel.cloudcoach.project.model.ProjectPlanTypeBean
import io.reactivex.rxjava3.core.Observable
import java.util.ArrayList

class ProjectPlanTypeViewModel(baseView: BaseView) : ViewModel(baseView) {

    companion object {
        const val METHOD = "pp.logicAnalyse.action_plan_star"
    }

    fun loadData(projectId: String?, peopleList: ArrayList<Member>?) {
        val params = hashMapOf<String, String>()

        // Joins ids with commas: members with ids 3, 7 and 9 give "3,7,9"; a null or empty list
        // gives an empty string.
        val builder = StringBuilder()
        peopleList?.apply {
            forEach {
                if (builder.isNotEmpty()) {
                    builder.append(",")
                }
                builder.append(it.id)
            }
        }
        // A null projectId is sent as an empty string rather than left out.
        params["project_id"] = projectId ?: ""
        params["peoples_id"] = builder.toString()
        params["token"] = token
        // Unchecked cast; the view must implement RefreshListView for this call to work.
        val view = this.view as RefreshListView<ProjectPlanTypeBean>
        doPostNoDialog(METHOD, JSONExtension.toJSONString(params))
                ?.flatMap {
                    // The reply is serialized back to JSON, logged, then parsed as an array of
                    // beans.
                    val result = JSONExtension.toJSONString(it)
                    Log.d("****", result)
                    Observable.just(JSONExtension.parseArray(result, ProjectPlanTypeBean::class.java))
                }
                ?.subscribe(object: RxSubscriber<List<ProjectPlanTypeBean>?>(){
                    override fun _onNext(t: List<ProjectPlanTypeBean>?) {
                        view.refreshComplete(t)
                    }

                    override fun _onError(msg: String?) {
                        view.refreshFail(msg)
                    }
                })
    }

}
