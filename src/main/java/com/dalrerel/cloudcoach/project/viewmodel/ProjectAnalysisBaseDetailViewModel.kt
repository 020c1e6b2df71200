/*
 * Loads project logic-analysis data from the backend and hands the parsed result to the view this
 * model was built with. loadData and loadHistoryData store the ids in fields; request then reads
 * them through getParams, posts to DETAIL_METHOD, turns the response back into JSON and parses it
 * into a ProjectAnalysisDetailBean. handleResult converts the warning and three-broad-axe items
 * before calling the RefreshItemView. The three analysis methods each build their own parameters,
 * post to their own method, parse a ProjectAnalyseProEntity and report to a
 * ProjectAnalysisProView. The view must implement whichever interface the called method casts to.
 */
package com.dalrerel.cloudcoach.project.viewmodel

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Log
import com.dalrerel.cloudcoach.project.model.ProjectAnalyseProEntity
import com.dalrerel.cloudcoach.project.model.ProjectAnalysisDetailBean
import com.dalrerel.cloudcoach.project.model.ProjectAnalysisDetailThreeBroadAxeItem
import com.dalrerel.cloudcoach.project.model.ProjectAnalysisDetailWarningItem
import com.dalrerel.cloudcoach.project.view.ProjectAnalysisProView

import io.reactivex.rxjava3.core.Observable

class ProjectAnalysisBaseDetailViewModel : ViewModel {

    companion object {
        /**
         * These strings are passed as the first argument of doPost or doPostNoDialog to choose the
         * backend operation.
         */
        const val DETAIL_METHOD = "pp.logicAnalyse.index"
        const val SITUATION_METHOD = "pp.logicAnalyse.pro_an_situ"
        const val TARGET_METHOD = "pp.logicAnalyse.pro_an_goal"
        const val ROLES_COVER_METHOD = "pp.logicAnalyse.pro_an_role"
    }

    /**
     * Written by loadData and loadHistoryData just before request() runs. getParams reads them, so
     * the last caller's values are the ones sent.
     */
    private var id: String? = null
    private var logic_id: String? = null

    constructor(view: BaseView) : super(view)

    private val method: String
        get() = DETAIL_METHOD


    /**
     * Null fields are left out rather than sent as null, while the token is always included. For
     * example, id = "12" and logic_id = null give {token, project_id = "12"}.
     */
    private fun getParams(): Map<String, Any?> {
        var params = HashMap<String, Any?>()
        params["token"] = token
        id?.let {
            params["project_id"] = it
        }
        logic_id?.let {
            params["logic_id"] = it
        }
        return params
    }

    private fun handleResult(observable: Observable<Any>?) {
        // This is an unchecked cast, so a view that is not a RefreshItemView causes a
        // ClassCastException here.
        val refreshView = view as RefreshItemView<ProjectAnalysisDetailBean>
        observable
            ?.flatMap {
                val data = it as ProjectAnalysisDetailBean
                //这里为了方便在页面解析，直接将本地数据做一个判断，不放在页面中解析
                data.risk_warning?.risk_warning?.forEach(ProjectAnalysisDetailWarningItem::convert)
                data.three_broad_axe?.three_broad_axe?.forEach(ProjectAnalysisDetailThreeBroadAxeItem::convert)
                Observable.just(data)
            }
            ?.subscribe(object : RxSubscriber<ProjectAnalysisDetailBean>() {
                override fun _onNext(t: ProjectAnalysisDetailBean?) {
                    refreshView.refreshComplete(t)
                }

                override fun _onError(msg: String?) {
                    refreshView.refreshFail(msg)
                }
            })
    }


    /**
     * Logs the raw JSON under the tag "****" and then parses it into the detail bean.
     */
    private fun parseData(data: String): Observable<Any>? {
        Log.d("****", data)
        return Observable.just(JSONExtension.parseObject(data, ProjectAnalysisDetailBean::class.java))
    }

    /**
     * The untyped response is serialized to a JSON string and parsed again into the typed bean. If
     * doPostNoDialog returns null, the whole chain is null and handleResult subscribes to nothing,
     * so the view gets no callback.
     */
    private fun request(): Observable<Any>? {
        return doPostNoDialog(
            method, com.dalrerel.cloudcoach.im.utils.JSONExtension.toJSONString(getParams())
        )?.flatMap {
            parseData(com.dalrerel.cloudcoach.im.utils.JSONExtension.toJSONString(it))
        }
    }

    fun loadData(id: String?, logic_id: String?) {
        this.id = id
        this.logic_id = logic_id
        handleResult(request())
    }

    /**
     * Has the same body as loadData: it overwrites both fields and sends the same DETAIL_METHOD
     * request.
     */
    fun loadHistoryData(id: String?, logic_id: String?) {
        this.id = id
        this.logic_id = logic_id
        handleResult(request())
    }

    /**
     * The default logic_id is "", which is not null, so logic_id = "" is sent unless the caller
     * passes null explicitly.
     */
    fun situationAnalysis(project_id: String?, logic_id: String? = "") {
        val refreshView = view as ProjectAnalysisProView
        val params = HashMap<String, Any?>()
        params["token"] = token
        project_id?.let {
            params["project_id"] = it
        }
        logic_id?.let {
            params["logic_id"] = it
        }
        // Unlike the detail request, this uses doPost. A null return means no subscription and no
        // view callback.
        doPost(SITUATION_METHOD, com.dalrerel.cloudcoach.im.utils.JSONExtension.toJSONString(params))
            ?.flatMap {
                Observable.just(
                    com.dalrerel.cloudcoach.im.utils.JSONExtension.parseObject(
                        com.dalrerel.cloudcoach.im.utils.JSONExtension.toJSONString(it), ProjectAnalyseProEntity::class.java
                    )
                )
            }
            ?.subscribe(object : RxSubscriber<ProjectAnalyseProEntity>() {
                // Here t is declared non-null, unlike in the detail subscriber.
                override fun _onNext(t: ProjectAnalyseProEntity) {
                    refreshView.onLoadSuccess(t)
                }

                override fun _onError(msg: String?) {
                    refreshView.onLoadFail(msg)
                }
            })
    }

    /**
     * Follows the same flow as situationAnalysis but posts TARGET_METHOD. Its result reaches the
     * same onLoadSuccess, so the view cannot tell the three analyses apart by callback.
     */
    fun targetAnalysis(project_id: String?, logic_id: String? = "") {
        val refreshView = view as ProjectAnalysisProView
        val params = HashMap<String, Any?>()
        params["token"] = token
        project_id?.let {
            params["project_id"] = it
        }
        logic_id?.let {
            params["logic_id"] = it
        }
        doPost(TARGET_METHOD, com.dalrerel.cloudcoach.im.utils.JSONExtension.toJSONString(params))
            ?.flatMap {
                Observable.just(
                    com.dalrerel.cloudcoach.im.utils.JSONExtension.parseObject(
                        com.dalrerel.cloudcoach.im.utils.JSONExtension.toJSONString(it), ProjectAnalyseProEntity::class.java
                    )
                )
            }
            ?.subscribe(object : RxSubscriber<ProjectAnalyseProEntity>() {
                override fun _onNext(t: ProjectAnalyseProEntity) {
                    refreshView.onLoadSuccess(t)
                }

                override fun _onError(msg: String?) {
                    refreshView.onLoadFail(msg)
                }
            })
    }

    /**
     * Follows the same flow again, with ROLES_COVER_METHOD, and reports success and failure to the
     * same ProjectAnalysisProView callbacks.
     */
    fun rolesCoverAnalysis(project_id: String?, logic_id: String? = "") {
        val refreshView = view as ProjectAnalysisProView
        val params = HashMap<String, Any?>()
        params["token"] = token
        project_id?.let {
            params["project_id"] = it
        }
        logic_id?.let {
            params["logic_id"] = it
        }
        doPost(ROLES_COVER_METHOD, com.dalrerel.cloudcoach.im.utils.JSONExtension.toJSONString(params))
            ?.flatMap {
                Observable.just(
                    com.dalrerel.cloudcoach.im.utils.JSONExtension.parseObject(
                        com.dalrerel.cloudcoach.im.utils.JSONExtension.toJSONString(it), ProjectAnalyseProEntity::class.java
                    )
                )
            }
            ?.subscribe(object : RxSubscriber<ProjectAnalyseProEntity>() {
                override fun _onNext(t: ProjectAnalyseProEntity) {
                    refreshView.onLoadSuccess(t)
                }

                override fun _onError(msg: String?) {
                    refreshView.onLoadFail(msg)
                }
            })
    }

}
