/*
 * Drives a project's detail screen and its edits. Each method builds a parameter map carrying the
 * token, posts it as JSON through doPost or doPostNoDialog, and turns the reply into beans by a
 * JSON round trip before handing it to the view interface that the base view is cast to. Loading
 * the detail is one chained stream that runs the login refresh, the field template, both follow-up
 * counts, the custom fields, the detail itself and then the analysis flag, and it ends in
 * handleResult. Edits to member lists post first and then fetch the detail again into
 * handleResult. The shared fields projectId and forceRefresh are read by the requests in a chain,
 * so they have to be set before that chain is built.
 */
package com.dalrerel.cloudcoach.project.viewmodel

import android.util.Log

import com.dalrerel.cloudcoach.comm.model.CommMember
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.DelView
import com.dalrerel.cloudcoach.comm.view.LoadSucessView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.comm.view.ShareItemView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.model.Group
import com.dalrerel.cloudcoach.im.utils.ConvertUtils
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.project.model.BnProjectStageEntity
import com.dalrerel.cloudcoach.project.model.ProductBean
import com.dalrerel.cloudcoach.project.model.ProjectAnalysisDetailBean
import com.dalrerel.cloudcoach.project.model.ProjectCustomBean
import com.dalrerel.cloudcoach.project.model.ProjectDetailBean
import com.dalrerel.cloudcoach.project.model.ProjectDetailShareEntity
import com.dalrerel.cloudcoach.project.model.ProjectDetailStageEntity
import com.dalrerel.cloudcoach.project.model.ProjectStageUpdateListItem
import com.dalrerel.cloudcoach.project.model.ProjectStatusEntity
import com.dalrerel.cloudcoach.project.view.ProjectCloseView
import com.dalrerel.cloudcoach.project.view.ProjectCopyView
import com.dalrerel.cloudcoach.project.view.ProjectDetailView
import com.dalrerel.cloudcoach.project.view.ProjectForwardView
import com.dalrerel.cloudcoach.project.view.ProjectGroupView
import com.dalrerel.cloudcoach.project.view.ProjectReportView
import com.dalrerel.cloudcoach.widget.autolayoutview.EditTemplateDescEntity

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Function

import org.greenrobot.eventbus.EventBus

class ProjectDetailViewModel(baseView: BaseView) : ViewModel(baseView) {
    /**
     * Every constant here is a remote method name passed as the first argument of doPost or
     * doPostNoDialog. The template request in loadFieldTemplate uses an inline name instead.
     */
    companion object {
        const val DETAIL_METHOD = "pp.project.project_particulars"
        const val COPY_PROJECT_METHOD = "pp.project.copy_project"
        const val DEL_PROJECT_METHOD = "pp.project.del_project"
        const val DEL_ROLE_METHOD = "pp.project.del_people"
        const val FORWARD_PROJECT_METHOD = "pp.project.transfer_project"
        const val CLOSE_PROJECT_METHOD = "pp.projectNew.close_project"
        const val QUERY_EXISTS_ANALYSIS = "pp.logicAnalyse.exists_projectAnalyse"
        const val RUN_REPORT_METHOD = "pp.logicAnalyse.do_project_an"
        const val DETAIL_ANALYES_METHOD = "pp.logicAnalyse.index"
        const val SAVE_PARTNERS_METHOD = "pp.project.save_partners"
        const val SAVE_CONTACTS_METHOD = "pp.project.save_contacts"
        const val SAVE_OBSERVERS_METHOD = "pp.project.save_observer"
        const val GET_PROJECT_GROUP_METHOD = "pp.consult.get_project_group_new"
        const val GET_NEW_FOLLOW_RECORD_COUNT_METHOD = "pp.followup.red_point"
        const val GET_NEW_FOLLOW_RECORD_MESSAGE_COUNT_METHOD = "pp.followup.new_message_num"
        const val QUERY_PROJECT_CLOSE_DATA = "pp.project.project_status"
        const val ACCEPT_AUDIT_METHOD = "pp.projectcloseaudit.project_approve"
        const val AUDIT_USER_CLOSE_PROJECT = "pp.project.after_audit_project_save"
        const val GET_CUSTOM_FIELDS = "pp.project.get_custom_fields"
        const val GET_FENTAN_INFO = "pp.project.get_fentan_info"
        const val GET_NEXT_STAGE_METHOD = "pp.projectFunnel.funnel_not_judge_next_stage"
        const val GET_STAGE_TASK_METHOD = "pp.projectFunnel.funnel_stage_task"
        const val UPDATE_CLIENT_ACTION = "pp.projectFunnel.update_client_action"
        const val UPDATE_SALES_ACTION = "pp.projectFunnel.update_sales_action"
        const val BN_PROJECT_API_ALERT = "pp.projectfunnel.bn_project_api_alert"
        const val UPDATA_MESSAGE = "pp.AppMessage.updateMessage"
        const val UPDATE_NOTE_METHOD = "pp.projectFunnel.update_note"
    }

    /**
     * The project that the detail chain works on. loadFieldTemplate, refreshNewFollowCount and
     * refreshNewFollowMessageCount read this field rather than a parameter, so the methods that
     * reach them assign it before building their streams.
     */
    private var projectId: String? = null
    /**
     * Set from the "is_have" entry of the follow-up count reply each time refreshNewFollowCount
     * gets a reply. It stays 0 until the first reply arrives.
     */
    var newRecordCount: Int = 0
        private set
    /**
     * Set from the "new_message_num" entry each time refreshNewFollowMessageCount gets a reply. It
     * stays 0 until then.
     */
    var newMessageCount: Int = 0
        private set
    /**
     * The whole detail reply as a map, stored by loadProjectDetaila and queryProjectDetail.
     * handleResult passes this map, not the bean, to a RefreshItemView. queryProjectDetailAsDialog
     * leaves it as it was.
     */
    private var dataMap: Map<String, Any>? = null
    /**
     * The last bean delivered through handleResult. It is replaced on each successful load and
     * keeps its old value when a load fails.
     */
    var projectDetailBean: ProjectDetailBean? = null

    // 更新销售端项目状态 ------ 更新项目阶段列表
    @Suppress("UNCHECKED_CAST")
    fun loadProjectStageUpdateList(funnel_stage_id: String, pro_id: String, action_id: String) {
        // Only RefreshListView itself is checked at runtime, because the type argument is erased.
        // A list view of another item type passes this cast and fails later, when items are read
        // as ProjectStageUpdateListItem.
        val view = getBaseView() as RefreshListView<ProjectStageUpdateListItem>
        val dataMap2: MutableMap<String, Any?> = HashMap()
        dataMap2["token"] = getToken()
        // toString on these non-null String parameters returns them unchanged, so the three ids go
        // into the map as given.
        dataMap2["funnel_stage_id"] = funnel_stage_id.toString()
        dataMap2["pro_id"] = pro_id.toString()
        dataMap2["action_id"] = action_id.toString()
        // Whatever shape the reply arrives in, it is serialized to JSON again and parsed as an
        // array of ProjectStageUpdateListItem. A parse failure ends the stream with an error
        // instead of a value.
        val observable = doPost(UPDATE_NOTE_METHOD, JSONExtension.toJSONString(dataMap2))
        observable
            ?.map { t: Any -> JSONExtension.toJSONString(t) }
            ?.map { json: String ->
                Log.d("**", json)
                JSONExtension.parseArray(json, ProjectStageUpdateListItem::class.java)
            }
            ?.subscribe(object : RxSubscriber<List<ProjectStageUpdateListItem?>?>() {
                override fun _onNext(t: List<ProjectStageUpdateListItem?>?) {
                    // The unchecked cast only drops the nullability of the elements. A null list
                    // passes through as null.
                    view.refreshComplete(t as List<ProjectStageUpdateListItem>?)
                }

                override fun _onError(msg: String?) {
                    view.refreshFail(msg)
                }
            })
    }

    // 修改顾客阶段状态
    @Suppress("UNCHECKED_CAST")
    fun updateStageBejaviorItem(projectId: String, action_id: String, process: String, note: String) {
        // Builds the same parameter set as updateStageSalesItem. Only the remote method name
        // differs.
        val dataMap: MutableMap<String, Any?> = HashMap()
        dataMap["token"] = getToken()
        dataMap["project_id"] = projectId.toString()
        dataMap["action_id"] = action_id.toString()
        dataMap["process"] = process.toString()
        dataMap["note"] = note.toString()
        val view = getView() as LoadSucessView
        // The reply is not parsed. The view receives the reply object's toString text.
        val observable = doPost(UPDATE_CLIENT_ACTION, JSONExtension.toJSONString(dataMap))
        observable?.flatMap(
            Function { t -> Observable.just(t.toString()) })
            ?.subscribe(object : RxSubscriber<String?>() {
                override fun _onNext(t: String?) {
                    view.loadSucessComplete(t)
                }

                override fun _onError(msg: String?) {
                    view.loadFail(msg)
                }
            })
    }

    // 修改销售阶段状态
    @Suppress("UNCHECKED_CAST")
    fun updateStageSalesItem(projectId: String, action_id: String, process: String, note: String) {
        val dataMap: MutableMap<String, Any?> = HashMap()
        dataMap["token"] = getToken()
        dataMap["project_id"] = projectId.toString()
        dataMap["action_id"] = action_id.toString()
        dataMap["process"] = process.toString()
        dataMap["note"] = note.toString()
        val view = getView() as LoadSucessView
        // The reply is passed on as its toString text, as in updateStageBejaviorItem.
        val observable = doPost(UPDATE_SALES_ACTION, JSONExtension.toJSONString(dataMap))
        observable?.flatMap(
            Function { t -> Observable.just(t.toString()) })
            ?.subscribe(object : RxSubscriber<String?>() {
                override fun _onNext(t: String?) {
                    view.loadSucessComplete(t)
                }

                override fun _onError(msg: String?) {
                    view.loadFail(msg)
                }
            })
    }

    // 拉取同步阶段数据
    @Suppress("UNCHECKED_CAST")
    fun getSynchronStage(projectID: String?) {
        val dataMap: MutableMap<String, Any?> = HashMap()
        dataMap["token"] = getToken()
        // A null projectID is sent as an empty string instead of being left out.
        dataMap["project_id"] = projectID ?: ""
        val view = getView() as ShareItemView<BnProjectStageEntity?>
        val observable = doPost(BN_PROJECT_API_ALERT, JSONExtension.toJSONString(dataMap))
        // The reply is parsed into a single BnProjectStageEntity for refreshShareComplete.
        // downLoadStageListData and getFentanInfoData follow the same shape with other entity
        // types.
        observable?.flatMap(
            Function { t: Any ->
                Observable.just(
                    JSONExtension.parseObject(
                        JSONExtension.toJSONString(t),
                        BnProjectStageEntity::class.java
                    )
                )
            })
            ?.subscribe(object : RxSubscriber<BnProjectStageEntity?>() {
                override fun _onNext(t: BnProjectStageEntity?) {
                    view.refreshShareComplete(t)
                }

                override fun _onError(msg: String?) {
                    view.refreshFail(msg)
                }
            })
    }
    // 获取下个切换的阶段数据
    @Suppress("UNCHECKED_CAST")
    fun getNextStage(projectId: String?, is_bidder: String?) {
        val dataMap: MutableMap<String, Any?> = HashMap()
        dataMap["token"] = getToken()
        // Both parameters are nullable, and toString on a null String? yields "null". So a missing
        // value is sent as the text "null", not omitted or sent empty.
        dataMap["project_id"] = projectId.toString()
        dataMap["is_bidder"] = is_bidder.toString()
        val view = getView() as LoadSucessView
        val observable = doPost(GET_NEXT_STAGE_METHOD, JSONExtension.toJSONString(dataMap))
        observable?.flatMap(
            Function { t -> Observable.just(t.toString()) })
            ?.subscribe(object : RxSubscriber<String?>() {
                override fun _onNext(t: String?) {
                    view.loadSucessComplete(t)
                }

                override fun _onError(msg: String?) {
                    view.loadFail(msg)
                }
            })
    }
    // 根据项目id获取项目阶段
    @Suppress("UNCHECKED_CAST")
    fun downLoadStageListData(id: String?) {
        val dataMap: MutableMap<String, Any?> = HashMap()
        dataMap["token"] = getToken()
        // The id goes under the key "id", not "project_id", and a null id is sent as an empty
        // string.
        dataMap["id"] = id ?: ""
        val view = getView() as ShareItemView<ProjectDetailStageEntity?>
        val observable = doPost(GET_STAGE_TASK_METHOD, JSONExtension.toJSONString(dataMap))
        observable?.flatMap(
            Function { t: Any ->
                Observable.just(
                    JSONExtension.parseObject(
                        JSONExtension.toJSONString(t),
                        ProjectDetailStageEntity::class.java
                    )
                )
            })
            ?.subscribe(object : RxSubscriber<ProjectDetailStageEntity?>() {
                override fun _onNext(t: ProjectDetailStageEntity?) {
                    view.refreshShareComplete(t)
                }

                override fun _onError(msg: String?) {
                    view.refreshFail(msg)
                }
            })
    }

    /**
     * Posts GET_FENTAN_INFO for a project and close status, sending each as an empty string when
     * it is null. The parsed ProjectDetailShareEntity goes to the same ShareItemView callbacks
     * that the stage methods use.
     */
    @Suppress("UNCHECKED_CAST")
    fun getFentanInfoData(id: String?, close_status: String?) {
        val dataMap: MutableMap<String, Any?> = HashMap()
        dataMap["token"] = getToken()
        dataMap["id"] = id ?: ""
        dataMap["close_status"] = close_status ?: ""
        val view = getView() as ShareItemView<ProjectDetailShareEntity?>
        val observable = doPost(GET_FENTAN_INFO, JSONExtension.toJSONString(dataMap))
        observable?.flatMap(
            Function { t: Any ->
                Observable.just(
                    JSONExtension.parseObject(
                        JSONExtension.toJSONString(t),
                        ProjectDetailShareEntity::class.java
                    )
                )
            })
            ?.subscribe(object : RxSubscriber<ProjectDetailShareEntity?>() {
                override fun _onNext(t: ProjectDetailShareEntity?) {
                    view.refreshShareComplete(t)
                }

                override fun _onError(msg: String?) {
                    view.refreshFail(msg)
                }
            })
    }



    /**
     * A standalone load of the custom fields into a list view. Unlike loadCustomDetailNew, it
     * neither stores customList nor calls convertCustomData.
     */
    @Suppress("UNCHECKED_CAST")
    fun loadCustomDetail(id: String?) {
        val view = getBaseView() as RefreshListView<ProjectCustomBean>
        val dataMap: MutableMap<String, Any?> = HashMap()
        dataMap["token"] = getToken()
        dataMap["projectid"] = id ?: ""
        // The current value of forceRefresh is passed through, so this load depends on whether
        // loadDetail or refresh ran last.
        val observable = doPostNoDialog(GET_CUSTOM_FIELDS, JSONExtension.toJSONString(dataMap), forceRefresh)
        observable?.map { t: Any -> JSONExtension.toJSONString(t) }
            ?.map { json ->
                Log.d("**", json)
                JSONExtension.parseArray(json, ProjectCustomBean::class.java)
            }
            ?.subscribe(object : RxSubscriber<List<ProjectCustomBean?>?>() {
                override fun _onNext(t: List<ProjectCustomBean?>?) {
                    view.refreshComplete(t as List<ProjectCustomBean>?)
                }

                override fun _onError(msg: String?) {
                    view.refreshFail(msg)
                }
            })
    }

    /**
     * The custom fields as loaded with the detail (loadCustomDetailNew), before convertCustomData.
     */
    var customList: List<ProjectCustomBean>? = null

    /**
     * Filled by loadFieldTemplate from the template reply. It stays null until that step of the
     * detail chain succeeds, and each later load replaces it.
     */
    var editTemplateDescEntity: EditTemplateDescEntity? = null

    /**
     * projectId is assigned before loadProjectDetaila is called, because the template and
     * follow-up count requests build their maps from the field. forceRefresh is reset to false, so
     * the chain's doPostNoDialog calls receive false.
     */
    fun loadDetail(id: String?) {
        projectId = id
        forceRefresh = false
        handleResult(loadProjectDetaila(id))
    }

    @Suppress("UNCHECKED_CAST")
    private fun loadCustomDetailNew(id: String?): Observable<String>? {
        val dataMap: MutableMap<String, Any?> = HashMap()
        dataMap["token"] = getToken()
        dataMap["projectid"] = id ?: ""
        // forceRefresh is read when this method runs inside the chain, not when loadDetail or
        // refresh was called.
        val observable = doPostNoDialog(GET_CUSTOM_FIELDS, JSONExtension.toJSONString(dataMap), forceRefresh)
        return observable
            ?.flatMap(Function { t: Any ->
                val json = JSONExtension.toJSONString(t)
                Log.d("**", json)
                customList = JSONExtension.parseArray(json, ProjectCustomBean::class.java)
                convertCustomData(customList)
                // The parsed list is kept for the view's custom part; the raw JSON flows on, and
                // the next step in loadProjectDetaila ignores it.
                return@Function Observable.just(json)
            })
    }

    /**
     * Builds the same chain as loadDetail but sets forceRefresh to true first. The template,
     * custom-field, detail and analysis requests receive that flag.
     */
    fun refresh(projectId: String?) {
        forceRefresh = true
        this.projectId = projectId
        handleResult(loadProjectDetaila(projectId))
    }

    @Suppress("UNCHECKED_CAST")
    private fun handleResult(observable: Observable<ProjectDetailBean>?) {
        // This cast runs at once. So the view must be a ProjectDetailView when handleResult is
        // called, even though the callbacks test the type again.
        val view = getView() as ProjectDetailView
        observable
            ?.flatMap(Function<ProjectDetailBean, ObservableSource<ProjectDetailBean?>> { projectDetailBean -> Observable.just(projectDetailBean) })
            ?.subscribe(object : RxSubscriber<ProjectDetailBean?>() {
                override fun _onNext(t: ProjectDetailBean?) {
                    projectDetailBean = t
                    if (getView() is RefreshItemView<*>) {
                        (getView() as RefreshItemView<Map<String, Any>?>).refreshComplete(dataMap)
                    } else if (getView() is ProjectDetailView) {
                        (getView() as ProjectDetailView).onLoadDetailSuccess(t)
                    }
                }

                override fun _onError(msg: String?) {
                    if (getView() is RefreshItemView<*>) {
                        (getView() as RefreshItemView<Map<String, Any>?>).refreshFail(msg)
                    } else if (getView() is ProjectDetailView) {
                        (getView() as ProjectDetailView).onLoadDetailFail(msg)
                    }
                }
            })
    }

    /* 获取项目模板 */
    @Suppress("UNCHECKED_CAST")
    private fun loadFieldTemplate(): Observable<Any>? {
        // The map is built when loadFieldTemplate is called, so it captures projectId and the app
        // version at that moment. forceRefresh is read only later, when the template request
        // starts after the login refresh.
        val dataMapData: MutableMap<String, Any?> = HashMap()
        dataMapData["token"] = getToken()
        // The app's versionCode is sent as text; for example, versionCode 42 is sent as "42". If
        // context is null the safe-call chain yields null and "0" is sent.
        dataMapData["number"] = (context?.packageManager?.getPackageInfo(context?.packageName ?: "", 0)?.versionCode ?: 0).toString()
        dataMapData["access"] = "project_detail"
        dataMapData["project_id"] = projectId.toString()
        // The value emitted by refreshLoginUserInfo is ignored; the template request starts only
        // after that emission arrives. The template reply is stored in editTemplateDescEntity and
        // mapped to Unit. Then refreshNewFollowCount runs, which also runs
        // refreshNewFollowMessageCount, so this stream emits what the message-count step emits.
        return refreshLoginUserInfo() // 获取最新的登录信息
            ?.flatMap(Function { o ->
                return@Function doPostNoDialog(
                    "pp.template.index",
                    JSONExtension.toJSONString(dataMapData),
                    forceRefresh
                )
                    ?.map { t: Any ->
                        val json = JSONExtension.toJSONString(t)
                        com.dalrerel.cloudcoach.im.utils.Log.d("**********", json)
                        editTemplateDescEntity = JSONExtension.parseObject<EditTemplateDescEntity?>(json, EditTemplateDescEntity::class.java)
                        return@map Unit
                    }
                    ?.flatMap(Function { o: Any? -> refreshNewFollowCount() })
            })
    }

    /* 获取项目详情 */
    @Suppress("UNCHECKED_CAST")
    private fun loadProjectDetaila(projectId: String?): Observable<ProjectDetailBean>? {
        // Each step starts inside the flatMap of the step before it, so the order is strict:
        // template and follow-up counts, then custom fields, then the detail, then the analysis
        // flag. Earlier results are discarded and matter only for the fields they set. A failure
        // at any step ends the whole chain with an error, so handleResult reports a failure even
        // when the detail request itself would have succeeded.
        val dataMapProductInfo: MutableMap<String, Any?> = HashMap()
        dataMapProductInfo["token"] = getToken()
        // When projectId is null, project_id is left out rather than sent empty.
        if (projectId != null) {
            dataMapProductInfo["project_id"] = projectId
        }
        return loadFieldTemplate() // 先获取字段模板
            ?.flatMap(Function { o: Any? -> loadCustomDetailNew(projectId) as Observable<Any> }) // 再获取自定义字段
            ?.flatMap(Function { result2 ->
                return@Function doPostNoDialog(
                    DETAIL_METHOD,
                    JSONExtension.toJSONString(dataMapProductInfo),
                    forceRefresh
                )
            }) // 再获取项目详情
            ?.flatMap(Function { t ->
                val json = JSONExtension.toJSONString(t)
                // dataMap keeps the reply as a map and bean keeps the typed form. convert() runs
                // on the bean before it is emitted. If parsing yields null, RxJava's
                // Observable.just rejects the null and the chain ends with an error.
                dataMap = JSONExtension.parseMap(json)
                val bean = JSONExtension.parseObject(json, ProjectDetailBean::class.java)
                bean?.convert()
                return@Function Observable.just(bean)
            }) // 解析数据
            ?.flatMap(Function { t -> queryProjectExistsAnalysis(t) })
    }

    @Suppress("UNCHECKED_CAST")
    private fun queryProjectDetail(projectId: String?): Observable<ProjectDetailBean>? {
        val dataMapQuery: MutableMap<String, Any?> = HashMap()
        dataMapQuery["token"] = getToken()
        if (projectId != null) {
            dataMapQuery["project_id"] = projectId
        }
        return refreshNewFollowCount()
            ?.flatMap(Function { o: Any? -> doPostNoDialog(DETAIL_METHOD, JSONExtension.toJSONString(dataMapQuery)) }) // 再获取项目详情
            ?.flatMap(Function { t ->
                val json = JSONExtension.toJSONString(t)
                dataMap = JSONExtension.parseMap(json)
                val bean = JSONExtension.parseObject(json, ProjectDetailBean::class.java)
                bean?.convert()
                return@Function Observable.just(bean)
            }) // 解析数据
            ?.flatMap(Function { t -> queryProjectExistsAnalysis(t) })
    }

    /**
     * 刷新最新跟进记录
     */
    @Suppress("UNCHECKED_CAST")
    private fun refreshNewFollowCount(): Observable<Any>? {
        // Uses the projectId field, not a parameter, and omits the "id" key when the field is
        // null. Its Unit result is replaced by refreshNewFollowMessageCount's, so callers see an
        // emission only after both counts are stored.
        val dataMapQuery2: MutableMap<String, Any?> = HashMap()
        dataMapQuery2["token"] = getToken()
        if (projectId != null) {
            dataMapQuery2["id"] = projectId
        }
        return doPostNoDialog(GET_NEW_FOLLOW_RECORD_COUNT_METHOD, JSONExtension.toJSONString(dataMapQuery2))
            ?.map { t: Any ->
                val json = JSONExtension.toJSONString(t)
                com.dalrerel.cloudcoach.im.utils.Log.d("*************", json)
                val map = JSONExtension.parseMap(json)
                // 最新跟进数量
                newRecordCount = ConvertUtils.getIntFromString(map["is_have"].toString())
                return@map Unit
            }
            // 获取最新消息数量
            ?.flatMap(Function { o: Any? -> refreshNewFollowMessageCount() })
    }

    @Suppress("UNCHECKED_CAST")
    private fun refreshNewFollowMessageCount(): Observable<Any>? {
        // The last link of the follow-up count steps. It stores new_message_num in newMessageCount
        // and emits Unit. A missing entry is passed on as "null", as with is_have.
        val dataMapQuery3: MutableMap<String, Any?> = HashMap()
        dataMapQuery3["token"] = getToken()
        if (projectId != null) {
            dataMapQuery3["id"] = projectId
        }
        return doPostNoDialog(GET_NEW_FOLLOW_RECORD_MESSAGE_COUNT_METHOD, JSONExtension.toJSONString(dataMapQuery3))
            ?.map { t: Any ->
                val json = JSONExtension.toJSONString(t)
                val map = JSONExtension.parseMap(json)
                // 最新跟进消息数量
                newMessageCount = ConvertUtils.getIntFromString(map["new_message_num"].toString())
                com.dalrerel.cloudcoach.im.utils.Log.d("*************", json)
                return@map Unit
            }
    }

    // 项目复制
    @Suppress("UNCHECKED_CAST")
    fun copyProject(projectId: String?, name: String?, item_coding: String?) {
        // Each of the three keys is left out when its argument is null. On success, both the view
        // and the EventBus event receive the reply's toString text.
        val dataMapQuery: MutableMap<String, Any?> = HashMap()
        dataMapQuery["token"] = getToken()
        if (projectId != null) {
            dataMapQuery["project_id"] = projectId
        }
        if (name != null) {
            dataMapQuery["new_name"] = name
        }
        if (item_coding != null) {
            dataMapQuery["item_coding"] = item_coding
        }
        val observable = doPost(COPY_PROJECT_METHOD, JSONExtension.toJSONString(dataMapQuery))
        observable
            ?.subscribe(
                object : RxSubscriber<Any?>() {
                    override fun _onNext(t: Any?) {
                        // The view is looked up when the reply arrives, not when copyProject is
                        // called, so it is whichever view is attached at that moment.
                        val view = getView() as ProjectCopyView
                        view.onCopySuccess(t.toString())
                        EventBus.getDefault().post(Event.OnAddProjectSuccess(t.toString()))
                    }

                    override fun _onError(msg: String?) {
                        val view = getView() as ProjectCopyView
                        view.onCopyFail(msg)
                    }
                })
    }

    @Suppress("UNCHECKED_CAST")
    private fun queryProjectExistsAnalysis(projectDetailBean: ProjectDetailBean?): Observable<ProjectDetailBean>? {
        val dataMapQuery: MutableMap<String, Any?> = HashMap()
        dataMapQuery["token"] = getToken()
        dataMapQuery["project_id"] = projectDetailBean?.id ?: (""
                )
        return doPostNoDialog(QUERY_EXISTS_ANALYSIS, JSONExtension.toJSONString(dataMapQuery), forceRefresh)
            ?.flatMap(
                Function { o: Any ->
                    var resultMap = HashMap<String, Any?>()
                    // A reply that is already a HashMap is used directly. Any other reply is
                    // serialized to JSON and parsed into a HashMap.
                    if (o is HashMap<*, *>) {
                        resultMap = o as HashMap<String, Any?>
                    } else {
                        resultMap = JSONExtension.parseObject(JSONExtension.toJSONString(o), HashMap::class.java) as HashMap<String, Any?>
                    }
                    // A code of "1" becomes 1 and a missing code becomes 0. A non-integer code
                    // makes toInt throw, which ends the stream with an error. With a null bean,
                    // neither field is set and Observable.just(null) fails the stream.
                    projectDetailBean?.analysisCode =
                        resultMap["code"]?.toString()?.toInt() ?: 0
                    projectDetailBean?.analysisMsg = resultMap["msg"]?.toString()
                    Observable.just(projectDetailBean)
                })
    }

    @Suppress("UNCHECKED_CAST")
    private fun queryProjectDetailAsDialog(projectId: String?): Observable<ProjectDetailBean>? {
        val dataMapDetail: MutableMap<String, Any?> = HashMap()
        dataMapDetail["token"] = getToken()
        if (projectId != null) {
            dataMapDetail["project_id"] = projectId
        }
        return doPost(
            DETAIL_METHOD,
            JSONExtension.toJSONString(dataMapDetail)
        ) // 再获取项目详情
            ?.flatMap(Function { t ->
                val bean = JSONExtension.parseObject(
                    JSONExtension.toJSONString(t),
                    ProjectDetailBean::class.java
                )
                bean?.convert()
                return@Function Observable.just(bean)
            })
            ?.flatMap(Function { t -> queryProjectExistsAnalysis(t) })
    }

    //获取关闭项目的状态
    @Suppress("UNCHECKED_CAST")
    fun queryCloseStatus(projectId: String?) {
        // Stores the id so that later calls of the chain methods in this view model work on this
        // project.
        this.projectId = projectId
        val dataMapCloseStatus: MutableMap<String, Any?> = HashMap()
        dataMapCloseStatus["token"] = getToken()
        if (projectId != null) {
            dataMapCloseStatus["project_id"] = projectId
        }

        // The reply is parsed as a list of ProjectStatusEntity and passed to ProjectCloseView. The
        // view is looked up in each callback, when the reply arrives.
        val observable = doPost(QUERY_PROJECT_CLOSE_DATA, JSONExtension.toJSONString(dataMapCloseStatus))
        observable
            ?.map { t: Any -> JSONExtension.toJSONString(t) }
            ?.map { json ->
                com.dalrerel.cloudcoach.im.utils.Log.d("*****************", json)
                JSONExtension.parseArray(json, ProjectStatusEntity::class.java)
            }
            ?.subscribe(object : RxSubscriber<List<ProjectStatusEntity?>?>() {
                override fun _onNext(t: List<ProjectStatusEntity?>?) {
                    val view = getView() as ProjectCloseView
                    view.onQueryCloseStatusSuccess(t as List<ProjectStatusEntity>?)
                }

                override fun _onError(msg: String?) {
                    val view = getView() as ProjectCloseView
                    view.onQueryCloseStatusFail(msg)
                }
            })
    }

    @Suppress("UNCHECKED_CAST")
    fun savePartners(
        projectId: String?,
        list: ArrayList<CommMember>?
    ) {
        // Partners are sent as the comma-joined ids from getUserIds. After the save reply arrives,
        // the detail is fetched again through queryProjectDetailAsDialog and delivered by
        // handleResult. A failure of either request goes to the detail failure callback.
        this.projectId = projectId
        val dataMapPartner: MutableMap<String, Any?> = HashMap()
        dataMapPartner["token"] = getToken()
        if (projectId != null) {
            dataMapPartner["project_id"] = projectId
        }
        dataMapPartner["partners"] = getUserIds(list)
        val observable = doPost(
            SAVE_PARTNERS_METHOD,
            JSONExtension.toJSONString(dataMapPartner)
        )
        // The save reply is discarded. Only the fresh detail bean reaches handleResult.
        val observable2 = observable?.flatMap(
            Function { t -> queryProjectDetailAsDialog(projectId) }
        )
        handleResult(observable2)
    }

    @Suppress("UNCHECKED_CAST")
    fun forwardProject(projectId: String?, userId: String?) {
        // On success this posts the same OnDelProjectSuccess event that delProject posts, carrying
        // the project id, after the view's success callback.
        this.projectId = projectId
        val dataMapTransform: MutableMap<String, Any?> = HashMap()
        dataMapTransform["token"] = getToken()
        if (projectId != null) {
            dataMapTransform["project_id"] = projectId
        }
        if (userId != null) {
            dataMapTransform["transfer_userid"] = userId
        }
        val view = getView() as ProjectForwardView
        val observable =
            doPost(FORWARD_PROJECT_METHOD, JSONExtension.toJSONString(dataMapTransform))
        observable
            ?.subscribe(
                object : RxSubscriber<Any?>() {
                    override fun _onNext(t: Any?) {
                        view.onForwardSuccess()
                        EventBus.getDefault()
                            .post(Event.OnDelProjectSuccess(projectId))
                    }

                    override fun _onError(msg: String?) {
                        view.onForwardFail(msg)
                    }
                })
    }

    @Suppress("UNCHECKED_CAST")
    fun delProject(projectId: String?) {
        this.projectId = projectId
        val dataDel: MutableMap<String, Any?> = HashMap()
        dataDel["token"] = getToken()
        if (projectId != null) {
            dataDel["project_id"] = projectId
        }
        val view = getView() as DelView
        val observable = doPost(DEL_PROJECT_METHOD, JSONExtension.toJSONString(dataDel))
        observable
            ?.subscribe(
                object : RxSubscriber<Any?>() {
                    override fun _onNext(t: Any?) {
                        view.onDelSuccess(t)
                        EventBus.getDefault().post(Event.OnDelProjectSuccess(projectId))
                    }

                    override fun _onError(msg: String?) {
                        view.onDelFail(msg)
                    }
                })
    }

    @Suppress("UNCHECKED_CAST")
    fun getProjectGroup(projectId: String?) {
        this.projectId = projectId
        val dataGroup: MutableMap<String, Any?> = HashMap()
        dataGroup["token"] = getToken()
        if (projectId != null) {
            dataGroup["project_id"] = projectId
        }
        // The cast is made when getProjectGroup is called, so the view must be a ProjectGroupView
        // at that time. The reply is parsed into a Group.
        val view = getView() as ProjectGroupView
        val observable = doPost(GET_PROJECT_GROUP_METHOD, JSONExtension.toJSONString(dataGroup))
        observable
            ?.flatMap(
                Function { t: Any ->
                    Observable.just(
                        JSONExtension.parseObject(
                            JSONExtension.toJSONString(t),
                            Group::class.java
                        )
                    )
                })
            ?.subscribe(object : RxSubscriber<Group?>() {
                override fun _onNext(t: Group?) {
                    view.onGetProjectGroupSuccess(t)
                }

                override fun _onError(msg: String?) {
                    view.onGetProjectGroupFail(msg)
                }
            })
    }

    @Suppress("UNCHECKED_CAST")
    fun closeProject(projectId: String?,
                     closeStatus: String?,
                     is_apportion: String?,
                     dataStr: String?,
                     loss_reason: String?,
                     apportion_info: ArrayList<HashMap<String, Any>>,
                     competitor: ArrayList<HashMap<String, Any>>,
                     productInfo: ArrayList<ProductBean>,
                     amount: Double?
    ) {
        // The project id is sent under both "id" and "project_id". A null loss_reason or
        // is_apportion becomes an empty string and a null amount becomes 0. businesstime and
        // close_status are left out when null. The three lists are placed in the map as objects
        // and serialized along with the rest of it.
        this.projectId = projectId
        val dataCLose: MutableMap<String, Any?> = HashMap()
        dataCLose["token"] = getToken()
        if (projectId != null) {
            dataCLose["id"] = projectId
        }
        if (projectId != null) {
            dataCLose["project_id"] = projectId
        }
        dataCLose["loss_reason"] = loss_reason ?: ""
        dataCLose["apportion_info"] = apportion_info
        dataCLose["competitor"] = competitor
        dataCLose["is_apportion"] = is_apportion ?: ""
        if (dataStr != null) {
            dataCLose["businesstime"] = dataStr
        }
        dataCLose["product_info"] = productInfo
        dataCLose["amount"] = amount ?: 0

        if (closeStatus != null) {
            dataCLose["close_status"] = closeStatus
        }
        val view = getView() as ProjectCloseView
        val observable =
            doPost(CLOSE_PROJECT_METHOD, JSONExtension.toJSONString(dataCLose))
        observable
            ?.map(Function { t -> "1" })
            ?.subscribe(
                object : RxSubscriber<String?>() {
                    override fun _onNext(t: String?) {
                        view.onCLoseSuccess(t)
                        // The update event is posted after the view's success callback and carries
                        // the id that was passed in.
                        EventBus.getDefault().post(Event.OnUpdateProjectSuccess(projectId))
                    }

                    override fun _onError(msg: String?) {
                        view.onCLoseFail(msg)
                    }
                })
    }

    @Suppress("UNCHECKED_CAST")
    fun auditUserCloseProject(projectId: String?,
                     template: String,
                     is_apportion: String?,
                     dataStr: String?,
                     apportion_info: ArrayList<HashMap<String, Any>>,
                     competitor: ArrayList<HashMap<String, Any>>,
                     productInfo: ArrayList<ProductBean>,
                     amount: Double
    ) {
        // Runs two requests in order. The close data is saved first, and acceptAudit with the
        // template id runs only after that reply arrives. A failure in either request goes to
        // onCLoseFail. Competitors are sent under "competitor_info" here, where closeProject uses
        // "competitor", and amount cannot be null.
        this.projectId = projectId
        val dataCLose: MutableMap<String, Any?> = HashMap()
        dataCLose["token"] = getToken()
        if (projectId != null) {
            dataCLose["id"] = projectId
        }
        if (projectId != null) {
            dataCLose["project_id"] = projectId
        }
        dataCLose["apportion_info"] = apportion_info
        dataCLose["competitor_info"] = competitor
        dataCLose["is_apportion"] = is_apportion ?: ""
        dataCLose["product_info"] = productInfo

        dataCLose["amount"] = amount
        if (dataStr != null) {
            dataCLose["businesstime"] = dataStr
        }

        val view = getView() as ProjectCloseView
        val observable =
            doPost(AUDIT_USER_CLOSE_PROJECT, JSONExtension.toJSONString(dataCLose))
        // The save reply is discarded. onCLoseSuccess receives the "1" that acceptAudit emits.
        observable?.flatMap(Function { t ->
            acceptAudit(projectId, template)
        })
        ?.subscribe(
                object : RxSubscriber<String?>() {
                    override fun _onNext(t: String?) {
                        view.onCLoseSuccess(t)
                        EventBus.getDefault().post(Event.OnUpdateProjectSuccess(projectId))
                    }

                    override fun _onError(msg: String?) {
                        view.onCLoseFail(msg)
                    }
                })
    }
    // 审核用户提交结项
    @Suppress("UNCHECKED_CAST")
    private fun acceptAudit(projectId: String?,template: String?): Observable<String>? {
        // A null project id or template id is sent as an empty string. The reply is discarded and
        // replaced by "1".
        val dataAudit: MutableMap<String, Any?> = HashMap()
        dataAudit["token"] = getToken()
        dataAudit["project_id"] = projectId ?: ""
        dataAudit["template_id"] = template ?: ""
        return doPostNoDialog(ACCEPT_AUDIT_METHOD, JSONExtension.toJSONString(dataAudit))
            ?.flatMap(Function { t ->
                return@Function Observable.just("1")
            })
    }

    // 获取分析报告
    @Suppress("UNCHECKED_CAST")
    private fun queryAnalyseIndex(projectDetailBean: ProjectDetailBean?): Observable<ProjectAnalysisDetailBean>? {
        // project_id and logic_id are each added only when the bean and that field are non-null,
        // so a null bean sends the token alone. The reply is parsed into a
        // ProjectAnalysisDetailBean.
        val dataAnalyse: MutableMap<String, Any?> = HashMap()
        dataAnalyse["token"] = getToken()
        if (projectDetailBean != null) {
            projectDetailBean.id?.let { dataAnalyse["project_id"] = it }
        }
        if (projectDetailBean != null) {
            projectDetailBean.pro_anaylse_logic_id?.let { dataAnalyse["logic_id"] = it }
        }
        return doPostNoDialog(DETAIL_ANALYES_METHOD, JSONExtension.toJSONString(dataAnalyse))
            ?.flatMap(Function { t ->
                Observable.just(
                    JSONExtension.parseObject(
                        JSONExtension.toJSONString(t),
                        ProjectAnalysisDetailBean::class.java
                    )
                )
            })
    }

    @Suppress("UNCHECKED_CAST")
    fun doRunReport(projectId: String?) {
        // Holds the detail bean from the second step until the last one. The analysis stream emits
        // only the analysis bean, but onReportSuccess needs both.
        var bean: ProjectDetailBean? = null
        this.projectId = projectId
        val dataRunReport: MutableMap<String, Any?> = HashMap()
        dataRunReport["token"] = getToken()
        if (projectId != null) {
            dataRunReport["project_id"] = projectId
        }
        dataRunReport["act"] = ""
        val view = getView() as ProjectReportView
        val observable =
            doPostNoDialog(RUN_REPORT_METHOD, JSONExtension.toJSONString(dataRunReport))
        // The order is: run the report, fetch the detail again (which also refreshes both
        // follow-up counts), then fetch the analysis index for that bean. The reply from running
        // the report is discarded.
        observable
            ?.flatMap { t -> queryProjectDetail(projectId) }
            ?.flatMap {
                bean = it
                queryAnalyseIndex(it)
            }
            ?.subscribe(
                object : RxSubscriber<ProjectAnalysisDetailBean?>() {
                    // This override calls onReportStart when the stream is subscribed, before any
                    // reply is delivered.
                    override fun onSubscribe(d: Disposable) {
                        view.onReportStart()
                    }

                    override fun _onNext(t: ProjectAnalysisDetailBean?) {
                        // The completion event is posted before the view receives both beans.
                        EventBus.getDefault().post(Event.OnAnalysisComplete())
                        view.onReportSuccess(bean, t)
                    }

                    override fun _onError(msg: String?) {
                        view.onReportFail(msg)
                    }
                })
    }

    //重开项目
    @Suppress("UNCHECKED_CAST")
    fun reOpenProject(projectId: String?) {
        // Reuses CLOSE_PROJECT_METHOD, with act "restart" and close_status "0". Before
        // onReopenSuccess, the reply is replaced by the project id, or by an empty string when the
        // id is null.
        this.projectId = projectId

        val dataReOpen: MutableMap<String, Any?> = HashMap()
        dataReOpen["token"] = getToken()
        if (projectId != null) {
            dataReOpen["project_id"] = projectId
        }
        dataReOpen["act"] = "restart"
        dataReOpen["close_status"] = "0"
        val view = getView() as ProjectCloseView
        val observable =
            doPost(CLOSE_PROJECT_METHOD, JSONExtension.toJSONString(dataReOpen))
        observable
            ?.map(Function<Any, String> { t -> projectId ?: "" })
            ?.subscribe(
                object : RxSubscriber<String?>() {
                    override fun _onNext(t: String?) {
                        view.onReopenSuccess(t)
                        EventBus.getDefault().post(Event.OnUpdateProjectSuccess(projectId))
                    }

                    override fun _onError(msg: String?) {
                        view.onReopenFail(msg)
                    }
                })
    }

    @Suppress("UNCHECKED_CAST")
    fun delRole(projectId: String?, peopleId: String?) {
        // Only people_id is posted. projectId is used for the follow-up re-query and is stored in
        // the field that the re-query's count requests read.
        this.projectId = projectId
        val dataDelRole: MutableMap<String, Any?> = HashMap()
        dataDelRole["token"] = getToken()
        if (peopleId != null) {
            dataDelRole["people_id"] = peopleId
        }
        val observable = doPost(
            DEL_ROLE_METHOD,
            JSONExtension.toJSONString(dataDelRole)
        )
        val observable2 = observable?.flatMap(
            Function<Any, Observable<ProjectDetailBean>> { t ->
                EventBus.getDefault().post(Event.OnDelPeopleSuccess(peopleId))
                queryProjectDetail(projectId)
            }
        )

        handleResult(observable2)
    }

    @Suppress("UNCHECKED_CAST")
    fun saveObservers(
        projectId: String?,
        list: ArrayList<CommMember>?
    ) {
        // Observers are sent as comma-joined ids under "observer". The detail is then fetched
        // again through queryProjectDetail and delivered by handleResult, as in saveContacts.
        this.projectId = projectId
        val dataMapObservers: MutableMap<String, Any?> = HashMap()
        dataMapObservers["token"] = getToken()
        if (projectId != null) {
            dataMapObservers["project_id"] = projectId
        }
        dataMapObservers["observer"] = getUserIds(list)
        val observable = doPost(
            SAVE_OBSERVERS_METHOD,
            JSONExtension.toJSONString(dataMapObservers)
        )
        val observable2 = observable?.flatMap(
            Function<Any, Observable<ProjectDetailBean>> { t ->
                queryProjectDetail(
                    projectId
                )
            })

        handleResult(observable2)
    }

    @Suppress("UNCHECKED_CAST")
    fun saveContacts(
        projectId: String?,
        list: ArrayList<CommMember>?
    ) {
        this.projectId = projectId
        val dataMapContacts: MutableMap<String, Any?> = HashMap()
        dataMapContacts["token"] = getToken()
        if (projectId != null) {
            dataMapContacts["project_id"] = projectId
        }
        // The contacts are JSON-encoded on their own and then embedded as a string inside the
        // outer JSON. Partners and observers are sent as comma-joined ids instead. A null list
        // leaves the key out.
        if (list != null) {
            dataMapContacts["contacts"] = JSONExtension.toJSONString(list)
        }
        val observable = doPost(
            SAVE_CONTACTS_METHOD,
            JSONExtension.toJSONString(dataMapContacts)
        )

        val observable2 = observable?.flatMap(
            Function<Any, Observable<ProjectDetailBean>> { t ->
                queryProjectDetail(
                    projectId
                )
            })

        handleResult(observable2)
    }

    /**
     * Joins each member's commId with commas and no spaces; for example, ids 3 and 7 give "3,7". A
     * null or empty list gives an empty string.
     */
    private fun getUserIds(userList: ArrayList<CommMember>?): String {
        val sb = StringBuilder()
        if (userList != null) {
            for (commMember in userList) {
                // The separator is added only when the builder already holds text, so there is no
                // leading comma.
                if (sb.isNotEmpty()) {
                    sb.append(",")
                }
                sb.append(commMember.commId)
            }
        }
        return sb.toString()
    }

    // 更新待办事项已读
    @Suppress("UNCHECKED_CAST")
    fun editeMessage(id: String?) {
        val dataMap: MutableMap<String, Any?> = HashMap()
        dataMap["token"] = getToken()
        // toString on a null id yields "null", so a missing id is sent as that text. The reply
        // reaches loadSucessComplete as its toString text.
        dataMap["messageid"] = id.toString()
        val view = getView() as LoadSucessView
        val observable = doPost(UPDATA_MESSAGE, JSONExtension.toJSONString(dataMap))
        observable?.flatMap(
            Function { t -> Observable.just(t.toString()) })
            ?.subscribe(object : RxSubscriber<String?>() {
                override fun _onNext(t: String?) {
                    view.loadSucessComplete(t)
                }

                override fun _onError(msg: String?) {
                    view.loadFail(msg)
                }
            })
    }

}
