/*
 * Requests a plan suggestion for a project and logic pair, then shifts any negative parameter
 * ranges so their minimums become zero before handing the model to the view. The request map is
 * posted, the generic response is re-serialized into ProjectAnalysisStrategySuggestModel, and the
 * result is passed through RxHelper with the provider. The subscriber then stamps the ids onto the
 * result and applies the same offsets to each person's matching values.
 */
package com.dalrerel.cloudcoach.project.viewmodel

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.viewmodel.RxHelper
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Log
import com.dalrerel.cloudcoach.project.model.ProjectAnalysisStrategySuggestModel
import com.dalrerel.cloudcoach.project.view.ProjectAnalysisStrategySuggestView
import io.reactivex.rxjava3.core.Observable
import kotlin.math.abs

class ProjectAnalysisStrategySuggestViewModel(baseView: BaseView) : ViewModel(baseView) {
    companion object{
        var METHOD : String = "pp.logicAnalyse.get_planSuggestion"
    }
    /**
     * When an id is null it is left out of the request, but it is still written back onto the
     * result as null.
     */
    fun loadData(project_id:String?,logic_id:String?){
        var map = HashMap<String,String>()
        map.put("token",token)
        project_id?.let { map.put("project_id", it) }
        logic_id?.let { map.put("logic_id", it) }
        val suggestView = view as ProjectAnalysisStrategySuggestView
        // If this returns null, neither onLoadSuccess nor onLoadFail is called.
        val observable = doPostNoDialog(METHOD,JSONExtension.toJSONString(map))
        observable?.flatMap { o ->
            Log.d("***", JSONExtension.toJSONString(o))
            // The response is serialized back to JSON and parsed again, because the emitted object
            // is untyped.
            val entity = JSONExtension.parseObject<ProjectAnalysisStrategySuggestModel>(
                JSONExtension.toJSONString(
                    o
                ), ProjectAnalysisStrategySuggestModel::class.java
            )
            RxHelper.handleObservable(Observable.just(entity),provider)
        }?.subscribe(object : RxSubscriber<ProjectAnalysisStrategySuggestModel>() {
            override fun _onNext(t: ProjectAnalysisStrategySuggestModel?) {
                t?.project_id = project_id
                t?.logic_id = logic_id
                //修正负数
                val support_min = t?.parameter?.support_min?:0f
                if (support_min < 0){
                    t?.parameter?.support_min = (t?.parameter?.support_min ?: 0f) + abs(support_min)
                    t?.parameter?.support_max = (t?.parameter?.support_max ?: 0f) + abs(support_min)
                }

                val engagement_min = t?.parameter?.engagement_min?:0f
                if (engagement_min < 0){
                    t?.parameter?.engagement_min = (t?.parameter?.engagement_min ?: 0f) + abs(engagement_min)
                    t?.parameter?.engagement_max = (t?.parameter?.engagement_max ?: 0f) + abs(engagement_min)
                }

                val circle_size_min = t?.parameter?.circle_size_min?:0f
                if (circle_size_min < 0){
                    t?.parameter?.circle_size_min = (t?.parameter?.circle_size_min ?: 0f) + abs(circle_size_min)
                    t?.parameter?.circle_size_max = (t?.parameter?.circle_size_max ?: 0f) + abs(circle_size_min)
                }

                // The loop uses the minimums captured before they were shifted, so each person
                // gets the same offset as the range. A null people list is treated as empty.
                for (bean in t?.people?:ArrayList()){
                    if (support_min < 0){
                        bean.circle_support = bean.circle_support + abs(support_min)
                    }
                    if (engagement_min < 0){
                        bean.circle_engagement = bean.circle_engagement + abs(engagement_min)
                    }
                    if (circle_size_min < 0){
                        bean.circle_size = bean.circle_size + abs(circle_size_min)
                    }
                }
                // The model may still be null at this point, and the view receives it unchanged.
                suggestView.onLoadSuccess(t)
            }

            override fun _onError(msg: String?) {
                suggestView.onLoadFail(msg)
            }
        })
    }

}
