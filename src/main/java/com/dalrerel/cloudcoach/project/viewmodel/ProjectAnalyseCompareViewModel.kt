/*
 * Asks the server to compare two logic entries of one project and shows the result. compare posts
 * the project id, both logic ids and the token, then parses the reply into a
 * ProjectAnalyseCompareEntity and stamps the project id onto it. It hands that entity to the
 * RefreshItemView, or passes the error message to refreshFail.
 */
package com.dalrerel.cloudcoach.project.viewmodel

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.project.model.ProjectAnalyseCompareEntity

class ProjectAnalyseCompareViewModel(baseView: BaseView) : ViewModel(baseView) {

    companion object {
        const val METHOD = "pp.logicAnalyse.comparative_analysis"
    }

    fun compare(projectId: String?, id1: String?, id2: String?) {
        val map = HashMap<String,String?>()
        map["token"] = token
        // Calling toString on a null String? gives the text "null", so a missing id is sent as
        // that word rather than left out.
        map["project_id"] = projectId.toString()
        map["logic_id_one"] = id1.toString()
        map["logic_id_two"] = id2.toString()

        val view = baseView as RefreshItemView<ProjectAnalyseCompareEntity>
        doPost(METHOD, JSONExtension.toJSONString(map))
            ?.map { `object` : Any ->
                val entity = JSONExtension.parseObject(JSONExtension.toJSONString(`object`), ProjectAnalyseCompareEntity::class.java)
                entity.projectId = projectId
                entity
            }
            ?.subscribe(object : RxSubscriber<ProjectAnalyseCompareEntity>() {
                override fun _onError(msg: String?) {
                    view.refreshFail(msg)
                }

                override fun _onNext(t: ProjectAnalyseCompareEntity?) {
                    view.refreshComplete(t)
                }

            })
    }
}
