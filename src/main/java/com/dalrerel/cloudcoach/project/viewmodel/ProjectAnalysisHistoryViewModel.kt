/*
 * Loads a list of analysis history items and, on refresh, first fetches and caches the compare
 * header data. The overrides give CacheViewModel the list method name, the parameters and the
 * parser. handleRefresh runs requestBaseData before the list request, while handleLoad passes the
 * list straight to the view. The header JSON is stored in Preference under HISTORY_COMPARE_HEAD.
 * parseData reads it back into projectAnalyseCompareEntity every time it parses a list, so the
 * entity is rebuilt even when requestBaseData did not run first.
 */
package com.dalrerel.cloudcoach.project.viewmodel

import android.util.Log

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.LoadListView
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.comm.viewmodel.CacheViewModel
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriberNew
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.project.model.ProjectAnalyseCompareEntity
import com.dalrerel.cloudcoach.project.model.ProjectAnalyzeHistoryBean
import com.dalrerel.cloudcoach.utils.Preference

import io.reactivex.rxjava3.core.Observable

class ProjectAnalysisHistoryViewModel(baseView: BaseView) : CacheViewModel(baseView) {

    companion object {
        const val HISTORY_COMPARE_HEAD = "history_compare_base_data"
        const val BASE_DATA_METHOD = "pp.logicAnalyse.compare_head"
    }

    /**
     * This is sent only when set, so it must be assigned before a request for it to take effect.
     */
    var project_id: String? = null

    var projectAnalyseCompareEntity: ProjectAnalyseCompareEntity? = null

    override fun getParams(): Map<String, Any> {
        val params = hashMapOf("token" to token)
        project_id?.run {
            params["project_id"] = this
        }

        return params
    }

    override fun handleLoad(observable: Observable<Any>?) {
        val view = this.view as LoadListView<ProjectAnalyzeHistoryBean>
        // Each emission is cast to a list without a check. Anything else fails in the cast and
        // goes to loadFail.
        observable?.flatMap {
            Observable.just(it as List<ProjectAnalyzeHistoryBean>)
        }?.subscribe(object : RxSubscriberNew<List<ProjectAnalyzeHistoryBean>>() {
            override fun _onNext(t: List<ProjectAnalyzeHistoryBean>) {
                view.loadComplete(t)
            }

            override fun _onError(msg: String) {
                view.loadFail(msg)
            }
        })
    }

    override fun handleRefresh(ob: Observable<Any>?) {
        val view = this.view as RefreshListView<ProjectAnalyzeHistoryBean>
        // The header reply is discarded and the list request runs only after it succeeds. A header
        // failure ends the refresh in refreshFail. If requestBaseData returns null, the view
        // receives no callback.
        requestBaseData()?.flatMap {
            ob!!
        }?.flatMap {
            Observable.just(it as List<ProjectAnalyzeHistoryBean>)
        }?.subscribe(object : RxSubscriberNew<List<ProjectAnalyzeHistoryBean>>() {
            override fun _onNext(t: List<ProjectAnalyzeHistoryBean>) {
                view.refreshComplete(t)
            }

            override fun _onError(msg: String) {
                view.refreshFail(msg)
            }
        })
    }

    private fun requestBaseData(): Observable<Any>? {
        val params = hashMapOf<String, Any?>(
            "token" to token,
        )

        return doPostNoDialog(BASE_DATA_METHOD, JSONExtension.toJSONString(params))
            ?.map {
                val json = JSONExtension.toJSONString(it)
                Log.d("*************", json)
                // Saved so that parseData can restore the header later.
                Preference.getInstance(context).put(HISTORY_COMPARE_HEAD, json)

                // The value emitted by this map is Unit from the assignment, which is why the
                // flatMap above ignores it.
                projectAnalyseCompareEntity =
                    JSONExtension.parseObject(json, ProjectAnalyseCompareEntity::class.java)
            }
    }

    override fun parseData(data: String): Observable<Any> {
        Log.d("**********************", data)
        val list = JSONExtension.parseArray(data, ProjectAnalyzeHistoryBean::class.java)
        val json = Preference.getInstance(context).get(HISTORY_COMPARE_HEAD)

        projectAnalyseCompareEntity = JSONExtension.parseObject(json, ProjectAnalyseCompareEntity::class.java)
        return Observable.just(list)
    }

    override fun getMethod(): String {
        return "pp.logicAnalyse.logicList"
    }
}
