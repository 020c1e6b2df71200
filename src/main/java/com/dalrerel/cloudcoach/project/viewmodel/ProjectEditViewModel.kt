/*
 * Loads a project for editing or for audit review, building on `ProjectAddViewModel`. Each load
 * first refreshes the login user info, then fetches the edit field template, and only after that
 * requests the project or audit detail. This happens because the requests are chained with
 * `flatMap`. The template, the typed detail and the project id are kept on fields, while the view
 * receives the detail response as an untyped map. `projectId` must be set before
 * `loadFieldTemplate` runs, because the template request reads it, and both load methods assign it
 * first.
 */
package com.dalrerel.cloudcoach.project.viewmodel

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Log
import com.dalrerel.cloudcoach.project.model.ProjectCheckDetailEntity
import com.dalrerel.cloudcoach.project.model.ProjectDetailBean
import com.dalrerel.cloudcoach.widget.autolayoutview.EditTemplateDescEntity
import io.reactivex.rxjava3.core.Observable

class ProjectEditViewModel(baseView: BaseView) : ProjectAddViewModel(baseView) {

    companion object {
        const val DETAIL_METHOD = "pp.project.project_particulars"
        const val METHOD = "PP.AppProjectCheck.pro_check_detail"
        var COMPANY_AUDIT = "pp.appcomminterface.getcompanyaudit"
    }

    /**
     * Holds the last parsed field template; it is written inside `loadFieldTemplate` each time a
     * load runs.
     */
    var editTemplateDescEntity: EditTemplateDescEntity? = null
    var projectId: String? = null
    var detailData: ProjectDetailBean? = null

    /**
     * Typed audit detail from the most recent `loadAuditDetailData`; it stays null until that call
     * succeeds.
     */
    var projectCheckDetailEntity : ProjectCheckDetailEntity ?= null


    /**
     * `project_id` is only sent when non-null, but the id is stored first either way so that the
     * template request uses the same value.
     */
    fun loadEditData(projectId: String?) {
        this.projectId = projectId

        val map = HashMap<String, Any?>()
        map["token"] = super.getToken()
        if (projectId != null) {
            map["project_id"] = projectId
        }

        val view = baseView as RefreshItemView<Map<String, Any>>

        // The template result is ignored by this `flatMap`; it only sequences the calls. A failure
        // at any step goes straight to `_onError` and `refreshFail`.
        loadFieldTemplate()
                ?.flatMap {
                    doPostNoDialog(DETAIL_METHOD, JSONExtension.toJSONString(map))
                }
                ?.flatMap {
                    val json = JSONExtension.toJSONString(it)

                    // A typed copy is kept on `detailData` and run through `convert()`, while the
                    // view gets an untyped map parsed from the same JSON.
                    detailData = JSONExtension.parseObject(json, ProjectDetailBean::class.java)
                    detailData?.convert()

                    return@flatMap Observable.just(JSONExtension.parseMap(json))
                }
                ?.subscribe(object : RxSubscriber<Map<String, Any>>() {

                    override fun _onNext(it: Map<String, Any>?) {
                        view.refreshComplete(it)
                    }

                    override fun _onError(msg: String?) {
                        view.refreshFail(msg)
                    }
                })
    }
    /**
     * Same sequence as `loadEditData`, but it posts to the audit detail method and sends the id
     * under `projectid` rather than `project_id`.
     */
    fun loadAuditDetailData(projectId: String?){
        this.projectId = projectId
        val map = HashMap<String, Any?>()
        map["token"] = super.getToken()
        if (projectId != null) {
            map["projectid"] = projectId
        }

        val view = baseView as RefreshItemView<Map<String, Any>>

        loadFieldTemplate()
            ?.flatMap {
                doPostNoDialog(METHOD, JSONExtension.toJSONString(map))
            }
            ?.flatMap {
                val json = JSONExtension.toJSONString(it)
                // The parsed audit detail is stored here and is not converted, unlike
                // `detailData`.
                projectCheckDetailEntity = JSONExtension.parseObject(json,ProjectCheckDetailEntity::class.java)
                return@flatMap Observable.just(JSONExtension.parseMap(json))
            }?.subscribe(object : RxSubscriber<Map<String, Any>>() {

                override fun _onNext(it: Map<String, Any>?) {
                    view.refreshComplete(it)
                }

                override fun _onError(msg: String?) {
                    view.refreshFail(msg)
                }
            })
    }

    /**
     * Returns null when `refreshLoginUserInfo` returns null; the callers' `?.` chains then
     * subscribe to nothing, and the view gets no callback at all.
     */
    private fun loadFieldTemplate(): Observable<EditTemplateDescEntity>? {
        val map = HashMap<String, Any?>()

        map["token"] = super.getToken()
        map["access"] = "project_edit"
        // `toString()` on a null `projectId` yields the text "null", which is what gets sent in
        // that case.
        map["project_id"] = projectId.toString()

        // Sends the app's version code, falling back to 0 when there is no context or no package
        // info.
        map["number"] = (context?.packageManager?.getPackageInfo(context?.packageName ?: "", 0)?.versionCode ?: 0).toString()

        return super.refreshLoginUserInfo()?.flatMap {
            doPostNoDialog("pp.template.index", JSONExtension.toJSONString(map))?.map {
                val json = JSONExtension.toJSONString(it)
                Log.d("**********", json)

                // The template is cached on the field and also emitted, so callers can read it
                // later without keeping the stream value.
                editTemplateDescEntity = JSONExtension.parseObject(json, EditTemplateDescEntity::class.java)
                return@map editTemplateDescEntity
            }
        }

    }

}
