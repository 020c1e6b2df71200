/*
 * Builds request maps for project creation and editing calls, posts them as JSON and sends each
 * reply to the matching callback on the screen. Each map carries the current token. Replies go
 * through JSONExtension: they are re-serialized, then parsed into an entity, list, map or string.
 * Each method casts the host view to its own callback interface, so the host must implement the
 * interface of every method it calls. The add and save methods change the map the caller passes
 * in. On success they post EventBus events, and `project_check` must be set before
 * `loadCustomDetailWithID` reads it.
 */
package com.dalrerel.cloudcoach.project.viewmodel

import android.annotation.SuppressLint
import android.util.Log
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.FieldTemplateView
import com.dalrerel.cloudcoach.comm.view.LoadAuditView
import com.dalrerel.cloudcoach.comm.view.LoadListView
import com.dalrerel.cloudcoach.comm.view.LoadSucessView
import com.dalrerel.cloudcoach.comm.view.RefreshItemListView
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.comm.view.ShareItemView
import com.dalrerel.cloudcoach.comm.view.UpdateView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.project.activity.ProjectCheckListActivity
import com.dalrerel.cloudcoach.project.model.ProjectApportionListEntity
import com.dalrerel.cloudcoach.project.model.ProjectCustomBean
import com.dalrerel.cloudcoach.project.model.ProjectLevellListEntity
import com.dalrerel.cloudcoach.project.view.ProjectCheckView
import com.dalrerel.cloudcoach.widget.autolayoutview.EditTemplateDescEntity

import io.reactivex.rxjava3.core.Observable

import org.greenrobot.eventbus.EventBus

open class ProjectAddViewModel(
    baseView: BaseView,
) : ViewModel(baseView) {
    /**
     * Method names sent as the first argument of `doPost`/`doPostNoDialog`. They are mutable
     * `var`s in the companion, so a reassignment changes the endpoint for every instance.
     */
    companion object {
        var ADD_METHOD = "pp.project.add_projects_custom"
        var CHECK_NAME = "pp.project.check_project"
        var SAVE_METHOD = "pp.project.save_project_custom"
        var COMPANY_AUDIT = "pp.appcomminterface.getcompanyaudit"
        var GET_CUSTOM_FIELDS_LIST = "pp.project.get_custom_fields_list"
        var GET_CUSTOM_FIELDS = "pp.project.get_custom_fields"
        var PROJECT_LEVEL_LIST = "pp.project.project_level"
        var GET_APPORTION_STATUS = "PP.AppCommInterface.apportionstatus"

        //根据金额获取状态条信息
        var GET_FUNNEL_MODEL_TYPE = "pp.projectNew.get_funnel_model_by_amount"
    }

    /**
     * Empty means no filter: `loadCustomDetailWithID` sends it as `type` only when it is
     * non-empty, so set it before that call.
     */
    public var project_check: String = ""

    /**
     * Asks for the funnel model that matches an amount and hands the reply to the host as a map.
     */
    fun getFunnelModelTypeWithAmount(amount: String?) {
        val data = HashMap<String, Any?>()
        data["token"] = token
        val str = amount
        // A null amount is sent as an empty string, so the key is always present.
        data["amount"] = str ?: ""
        // Unchecked cast. A host that does not implement `ShareItemView` fails here with a class
        // cast error before any request is made.
        val view = baseView as ShareItemView<Map<String, Any>>
        // The reply is serialized back to JSON and parsed as a map, so `refreshShareComplete` gets
        // plain keys and values, not the raw response object.
        doPost(GET_FUNNEL_MODEL_TYPE, JSONExtension.toJSONString(data))
            ?.flatMap { o ->
                Observable.just(JSONExtension.parseMap(JSONExtension.toJSONString(o)))
            }
            ?.subscribe(object : RxSubscriber<Map<String, Any>>() {
                override fun _onNext(t: Map<String, Any>) {
                    view.refreshShareComplete(t)
                }

                override fun _onError(msg: String) {
                    view.refreshFail(msg)
                }
            })


    }
    /**
     * Loads the apportion status options as a list of `ProjectApportionListEntity`, which goes to
     * `loadComplete`, or the error text to `loadFail`.
     */
    fun getApportionStatus(){
        val view = baseView as LoadListView<ProjectApportionListEntity>
        val map = HashMap<String, Any?>()
        map["token"] = token //在缺省状态下，默认值为当前的token值
        doPostNoDialog(GET_APPORTION_STATUS, JSONExtension.toJSONString(map))
            ?.map { o ->
                JSONExtension.parseArray(JSONExtension.toJSONString(o), ProjectApportionListEntity::class.java)
            }
            ?.subscribe(object : RxSubscriber<List<ProjectApportionListEntity?>?>() {


                override fun _onNext(o: List<ProjectApportionListEntity?>?) {
                    view.loadComplete(o)
                }

                override fun _onError(msg: String) {
                    view.loadFail(msg)
                }
            })
    }


    /**
     * Loads project levels the same way, but reports through `RefreshItemListView`
     * (`refreshListComplete` / `refreshFail`).
     */
    fun loadProjectLevelData() {
        val view = baseView as RefreshItemListView<ProjectLevellListEntity>
        val map = HashMap<String, Any?>()
        map["token"] = token //在缺省状态下，默认值为当前的token值
        doPostNoDialog(PROJECT_LEVEL_LIST, JSONExtension.toJSONString(map))
            ?.map { o ->
                JSONExtension.parseArray(JSONExtension.toJSONString(o), ProjectLevellListEntity::class.java)
            }?.subscribe(object : RxSubscriber<List<ProjectLevellListEntity?>?>() {


                override fun _onNext(o: List<ProjectLevellListEntity?>?) {
                    view.refreshListComplete(o)
                }

                override fun _onError(msg: String) {
                    view.refreshFail(msg)
                }
            })
    }

    //加载自定义信息
    open fun loadTemplate() {
        // The template comes from `loadAddTemplate`. If that returns null, nothing is subscribed
        // and neither callback fires.
        val view = baseView as FieldTemplateView
        loadAddTemplate()?.subscribe(object : RxSubscriber<EditTemplateDescEntity>() {

            override fun _onNext(t: EditTemplateDescEntity) {
                view.onLoadTemplateSuccess(t)
            }

            override fun _onError(msg: String) {
                view.onLoadTemplateFail(msg)
            }
        })
    }

    //获取公司审批设置
    open fun loadAuditData() {
        // Reads the company approval settings. The reply is handed over as its `toString()` text,
        // not re-serialized JSON, so the host must parse that form itself.
        val data = HashMap<String, Any?>()
        data["token"] = token
        // Casts `view`, not `baseView` as the neighbouring loaders do. The host must implement
        // `LoadAuditView`.
        val view = view as LoadAuditView
        doPostNoDialog(COMPANY_AUDIT, JSONExtension.toJSONString(data))
            ?.flatMap { o -> Observable.just(o.toString()) }
            ?.subscribe(object : RxSubscriber<String>() {
                override fun _onNext(res: String) {
                    view.loadAuditComplete(res)
                }

                override fun _onError(msg: String) {
                    view.loadAuditshFail(msg)
                }
            })
    }

    @SuppressLint("CheckResult")
    fun loadCustomDetail() {
        // Loads the full list of custom field definitions, with no project id, for an empty add
        // form.
        var view = baseView as RefreshListView<ProjectCustomBean>
        var map = HashMap<String, Any?>()
        map["token"] = token //在缺省状态下，默认值为当前的token值
        doPostNoDialog(GET_CUSTOM_FIELDS_LIST, JSONExtension.toJSONString(map))
            ?.map { o ->
                val str = JSONExtension.toJSONString(o)
                Log.d("**", str)
                JSONExtension.parseArray(str, ProjectCustomBean::class.java)
            }?.subscribe(object : RxSubscriber<List<ProjectCustomBean?>?>() {


                override fun _onNext(o: List<ProjectCustomBean?>?) {
                    view.refreshComplete(o)
                }

                override fun _onError(msg: String) {
                    view.refreshFail(msg)
                }
            })
    }

    //获取详情
    @SuppressLint("CheckResult")
    fun loadCustomDetailWithID(projectid: String?) {
        var view = baseView as RefreshListView<ProjectCustomBean>
        var map = HashMap<String, Any?>()
        map["token"] = token //在缺省状态下，默认值为当前的token值
        // `toString()` on a null id sends the text "null", not an empty value.
        map["projectid"] = projectid.toString()
        // Compared against the empty string, so only a value set by the caller adds the `type`
        // filter.
        if(project_check!=""){
            map["type"] = project_check.toString()
        }
        doPostNoDialog(GET_CUSTOM_FIELDS, JSONExtension.toJSONString(map))
            ?.map { o ->
                val str = JSONExtension.toJSONString(o)
                Log.d("**", str)
                JSONExtension.parseArray(str, ProjectCustomBean::class.java)
            }?.subscribe(object : RxSubscriber<List<ProjectCustomBean?>?>() {


                override fun _onNext(o: List<ProjectCustomBean?>?) {
                    view.refreshComplete(o)
                }

                override fun _onError(msg: String) {
                    view.refreshFail(msg)
                }
            })
    }
    /**
     * Shared by `loadTemplate` and subclasses. It returns the unsubscribed stream so the caller
     * chooses the callbacks. `access` fixes the template to the add-project screen.
     */
    protected fun loadAddTemplate(): Observable<EditTemplateDescEntity>? {
        val map: MutableMap<String, Any?> = HashMap()
        map["token"] = token //在缺省状态下，默认值为当前的token值
        // Sends the installed app's versionCode as text. When `context` or the package manager is
        // null, the chain falls back to "0".
        map["number"] = (context?.packageManager?.getPackageInfo(context?.packageName ?: "", 0)?.versionCode ?: 0).toString()
        map["access"] = "project_add"
        return doPostNoDialog("pp.template.index", JSONExtension.toJSONString(map))
            ?.map { o ->
                val str = JSONExtension.toJSONString(o)
                Log.d("**********", str)
                JSONExtension.parseObject(str, EditTemplateDescEntity::class.java)
            }
    }

    /**
     * Creates a project with `apportion_save` set to "0" when `auditType` is "1". For any other
     * `auditType` the key is left out. The caller's `data` map is changed in place.
     */
    fun onlyAdd(
        data: HashMap<String, Any>,
        auditType: String?,
        customList: ArrayList<HashMap<String, Any>>,
    ) {
        val view = view as LoadSucessView
        // Only the exact string "1" counts. A null or other `auditType` takes the non-audit path
        // both here and in the success handler.
        if (auditType == "1") {
            data.put("apportion_save", "0")
        }
        // The custom field list is nested under `custom` and goes inside the same JSON body as the
        // standard fields.
        data.put("custom", customList)
        data["token"] = token
        doPost(ADD_METHOD, JSONExtension.toJSONString(data))
            ?.flatMap { o ->
                Observable.just(o.toString())
            }
            ?.subscribe(object : RxSubscriber<String>() {

                override fun _onNext(t: String) {
                    // Audit path: the host is notified, then the check list screen opens with
                    // enter and exit animation ids of 0.
                    if (auditType == "1") {
                        view.loadPushComplete(t)
                        ActivityUtils.startActivity(
                            ProjectCheckListActivity::class.java,
                            0,
                            0
                        )
                    } else {

                        // Non-audit path: listeners learn of the new project and are told to
                        // refresh the client project list before the host is notified.
                        EventBus.getDefault()
                            .post(Event.OnAddProjectSuccess(t))
                        EventBus.getDefault()
                            .post(Event.OnClientProjectList())
                        view.loadSucessComplete(t)

                    }

                }

                override fun _onError(msg: String) {
                    view.loadFail(msg)
                }
            })
    }

    /**
     * Same request as `onlyAdd`, except `apportion_save` is "1" for audit type "1".
     */
    fun add(
        data: HashMap<String, Any>, auditType: String?,
        customList: ArrayList<HashMap<String, Any>>,
    ) {
        val view = view as LoadSucessView
        if (auditType == "1") {
            data.put("apportion_save", "1")
        }
        data.put("custom", customList)
        data["token"] = token
        doPost(ADD_METHOD, JSONExtension.toJSONString(data))
            ?.flatMap { o ->
                Observable.just(o.toString())
            }
            ?.subscribe(object : RxSubscriber<String>() {
                override fun _onError(msg: String) {
                    view.loadFail(msg)
                }

                override fun _onNext(res: String) {
                    if (auditType == "1") {
                        view.loadPushComplete(res)
                        ActivityUtils.startActivity(
                            ProjectCheckListActivity::class.java,
                            0,
                            0
                        )
                    } else {
                        EventBus.getDefault()
                            .post(Event.OnAddProjectSuccess(res))
                        EventBus.getDefault()
                            .post(Event.OnClientProjectList())
                        // On success it also posts `OnClientBackProjectList`, which `onlyAdd` does
                        // not.
                        EventBus.getDefault()
                            .post(Event.OnClientBackProjectList())
                        view.loadSucessComplete(res)

                    }
                }
            })
    }


    /**
     * Updates an existing project. Unlike `onlySave`, it always sends `apportion_save`: "1" when
     * `auditType` is "1", otherwise "0". If `data` is null, every put is skipped and the post
     * still runs.
     */
    fun save(
        projectId: String?, data: HashMap<String, Any>?, editeFrom: String,
        auditType: String, customList: ArrayList<HashMap<String, Any>>,
    ) {
        data?.put("token", token)
        // A null project id is sent as an empty string.
        data?.put("project_id", projectId ?: "")
        // When `editeFrom` is "1`, `ifaudit` is added and the save is marked as an audit edit.
        // Otherwise the key is left out.
        if (editeFrom == "1") {
            data?.put("ifaudit", "1")
        }

        if (auditType == "1") {
            data?.put("apportion_save", "1")
        } else {
            data?.put("apportion_save", "0")
        }
        data?.put("custom", customList)
        (view as UpdateView).apply {
            doPost(ProjectAddViewModel.SAVE_METHOD, JSONExtension.toJSONString(data))
                ?.flatMap { o ->
                    Observable.just(JSONExtension.toJSONString(o))
                }
                ?.subscribe(object : RxSubscriber<String>() {

                    override fun _onNext(t: String) {
                        // The event is posted before the host callback, so listeners see the
                        // update first. The reply body itself is ignored.
                        EventBus.getDefault()
                            .post(Event.OnUpdateProjectSuccess(projectId))
                        onUpdateSuccess(projectId)
                    }

                    override fun _onError(msg: String) {
                        onUpdateFail(msg)
                    }
                })
        }
    }

    /**
     * Same as `save`, except `apportion_save` is sent as "0" only when `auditType` is "1". For
     * other values the key is left out.
     */
    fun onlySave(
        projectId: String?, data: HashMap<String, Any>?, editeFrom: String,
        auditType: String, customList: ArrayList<HashMap<String, Any>>,
    ) {
        data?.put("token", token)
        data?.put("project_id", projectId ?: "")
        if (editeFrom == "1") {
            data?.put("ifaudit", "1")
        }

        if (auditType == "1") {
            data?.put("apportion_save", "0")
        }
        data?.put("custom", customList)
        (view as UpdateView).apply {
            doPost(ProjectAddViewModel.SAVE_METHOD, JSONExtension.toJSONString(data))
                ?.flatMap { o ->
                    Observable.just(JSONExtension.toJSONString(o))
                }
                ?.subscribe(object : RxSubscriber<String>() {

                    override fun _onNext(t: String) {
                        EventBus.getDefault()
                            .post(Event.OnUpdateProjectSuccess(projectId))
                        onUpdateSuccess(projectId)
                    }

                    override fun _onError(msg: String) {
                        onUpdateFail(msg)
                    }
                })
        }
    }

    /**
     * Asks the server whether a project name is usable. `id` defaults to "0" and a null id is also
     * sent as "0", which covers a name check for a project that does not exist yet.
     */
    fun checkProject(name: String, id: String? = "0") {
        val map = HashMap<String, Any?>()
        map["project_id"] = id ?: "0"
        map["name"] = name
        map["token"] = token

        (view as ProjectCheckView).apply {
            doPost(CHECK_NAME, JSONExtension.toJSONString(map))
                ?.flatMap { o ->
                    Observable.just(JSONExtension.toJSONString(o))
                }
                ?.subscribe(object : RxSubscriber<String>() {

                    // Any reply that reaches `_onNext` counts as a pass. The converted body is not
                    // inspected, so a rejection must arrive through `_onError`.
                    override fun _onNext(t: String) {
                        onCheckSuccess()
                    }

                    override fun _onError(msg: String) {
                        onCheckFail(msg)
                    }
                })

        }


    }
}
