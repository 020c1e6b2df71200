/*
 * Loads role radar data for a project's logic entry without a progress dialog and hands it to the
 * screen. loadData posts the token and whichever ids are given, then parses the reply into one
 * ProjectAnalyseRoleRadar. It passes that object to refreshComplete, or the error text to
 * refreshFail.
 */
package com.dalrerel.cloudcoach.project.viewmodel

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.project.model.ProjectAnalyseRoleRadar

import io.reactivex.rxjava3.core.Observable

class ProjectAnalyseRoleRadarViewModel(baseView: BaseView) : ViewModel(baseView) {

    companion object {
        const val CHECK_METHOD = "pp.logicAnalyse.roleRadar"
    }

    fun loadData(project_id: String? = "", logic_id: String? = "", _res: String? = "") {
        val params = HashMap<String, String?>()
        params["token"] = token
        // Each parameter is added only when it is not null. The default empty string is non-null,
        // so an omitted argument is still sent as an empty value.
        project_id?.let {
            params["project_id"] = project_id
        }
        logic_id?.let {
            params["logic_id"] = logic_id
        }
        _res?.let {
            params["_res"] = _res
        }

        // The view must implement RefreshItemView, and the type argument is not checked at run
        // time.
        val view = getView() as RefreshItemView<ProjectAnalyseRoleRadar>
        doPostNoDialog(CHECK_METHOD, JSONExtension.toJSONString(params))
            ?.flatMap { `object` : Any ->
                Observable.just(JSONExtension.parseObject(JSONExtension.toJSONString(`object`), ProjectAnalyseRoleRadar::class.java))
            }
            ?.subscribe(object : RxSubscriber<ProjectAnalyseRoleRadar>(){
                override fun _onNext(t: ProjectAnalyseRoleRadar?) {
                    view.refreshComplete(t)
                }

                override fun _onError(msg: String?) {
                    view.refreshFail(msg)
                }
            })
    }
}
