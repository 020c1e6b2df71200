/*
 * Requests a win-index result for an optional project and logic pair and passes the parsed
 * ProjectIndexBean to a RefreshItemView, reporting any failure through refreshFail.
 */
package com.dalrerel.cloudcoach.project.viewmodel

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.comm.viewmodel.RxHelper
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.project.model.ProjectIndexBean

import io.reactivex.rxjava3.core.Observable

class ProjectAnalysisIndexViewModel(baseView: BaseView) : ViewModel(baseView) {
    companion object {
        /**
         * This is a mutable companion property, so changing it affects every instance and every
         * later call.
         */
        var METHOD = "pp.logicAnalyse.winindex"
    }

    fun loadData(
        project_id: String?,
        logic_id: String?,
    ) {
        // Each id is added only when non-null, so the request may carry only the token.
        val params = hashMapOf<String, Any?>(
            "token" to token,
        )
        project_id?.run { params["project_id"] = this }
        logic_id?.run { params["logic_id"] = this }

        val view = this.view as RefreshItemView<ProjectIndexBean>
        doPostNoDialog(METHOD, JSONExtension.toJSONString(params))
            ?.flatMap {
                // The reply is re-serialised and parsed into ProjectIndexBean when it arrives,
                // then re-emitted through RxHelper.handleObservable with provider. A parse
                // exception reaches _onError as refreshFail.
                RxHelper.handleObservable(
                    Observable.just(
                        JSONExtension.parseObject(JSONExtension.toJSONString(it), ProjectIndexBean::class.java)
                    ),
                    provider
                )
            }
            ?.subscribe(object : RxSubscriber<ProjectIndexBean>() {
                override fun _onError(msg: String) {
                    view.refreshFail(msg)
                }

                override fun _onNext(t: ProjectIndexBean) {
                    view.refreshComplete(t)
                }
            })
    }
}
