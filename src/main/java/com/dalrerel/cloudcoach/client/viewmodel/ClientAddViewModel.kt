/*
 * Creates, edits and merges client records, and loads the data that the client add screen needs.
 * Each method builds a parameter map that carries the token, posts it as JSON through doPost or
 * doPostNoDialog, turns the reply back into JSON and parses it into a model, then passes the
 * result to whichever view interface it casts baseView or view to. A method throws
 * ClassCastException if the host view does not implement the interface that method expects.
 * loadTemplate fills the clientTemplate, contactTemplate and can_set_client fields, and
 * loadAddCustom reads client_type_id. add reports error code 10060 to the view as a merge case,
 * and saveMergeResult later saves the merged values through EDIT_METHOD.
 */
package com.dalrerel.cloudcoach.client.viewmodel

import android.util.Log
import com.dalrerel.cloudcoach.client.model.ClientCompareData
import com.dalrerel.cloudcoach.client.model.ClientCompareResultData
import com.dalrerel.cloudcoach.client.model.ClientItem
import com.dalrerel.cloudcoach.client.model.ClientLevelEntity
import com.dalrerel.cloudcoach.client.model.ClientTemplateDescEntity
import com.dalrerel.cloudcoach.client.model.ClientTypeEntity
import com.dalrerel.cloudcoach.client.view.ClientAddTemplateView
import com.dalrerel.cloudcoach.client.view.ClientAddView
import com.dalrerel.cloudcoach.client.view.ClientLevelListView
import com.dalrerel.cloudcoach.client.view.ClientTypeListView
import com.dalrerel.cloudcoach.client.view.InitView
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.comm.view.ShareItemView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.project.model.ProjectCustomBean
import com.dalrerel.cloudcoach.widget.autolayoutview.EditTemplateDescEntity
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet
import org.greenrobot.eventbus.EventBus

open class ClientAddViewModel constructor(baseView: BaseView): ViewModel(baseView){

    /**
     * Remote method names. Only EDIT_METHOD is const; the others are vars on the companion, so
     * reassigning one changes it for every instance and subclass.
     */
    companion object{
        const val EDIT_METHOD = "pp.client.client_private_save"
        var ADD_METHOD = "pp.client.client_private_add_customize"
        var ADD_OPEN_METHOD = "pp.client.client_international_waters_add"
        var DETAIL_METHOD = "pp.clientContact.client_one"

        var CLIENT_OPEN_METHOD = "pp.client.get_client_gonghai"
        var CLIENT_LEVEL_LIST = "pp.client.client_level_list"
        var GET_CLIENT_CUSTOM_FIELDS_LIST = "pp.client.get_custom_fields_list"
        var CLIENT_TYPE_LIST = "pp.client.client_type_list"
        var GET_COMPANY_DETAILS = "pp.clientContact.getCompanyDetails"
    }

    /**
     * Both stay null until loadTemplate has loaded the client and contact templates.
     */
    var clientTemplate: EditTemplateDescEntity? = null
    var contactTemplate: EditTemplateDescEntity? = null

    /**
     * Starts at 1 and is overwritten by the can_set_client field of the loaded client template,
     * which makes it null if the template lacks that field.
     */
    var can_set_client:Int? = 1
    /**
     * Read by loadAddCustom to pick which custom fields to load; null is sent as "".
     */
    var client_type_id: String? = "" //所选客户类型id

    /**
     * 获取公司详情
     * @param keyName
     */
    fun getCompanyDetail(keyName: String?) {
        val params = HashMap<String, Any>()
        params["token"] = token
        // A null keyName is sent as an empty string.
        params["keyname"] = keyName ?: ""

        // The generic argument is erased, so only the ShareItemView part of this cast is checked
        // at runtime.
        @Suppress("UNCHECKED_CAST")
        val view = baseView as ShareItemView<Map<String, Any>>
        doPost(GET_COMPANY_DETAILS, JSONExtension.toJSONString(params))
                ?.flatMap<Map<String, Any>> { o ->
                    Observable.just(JSONExtension.parseMap(JSONExtension.toJSONString(o)))
                }?.subscribe(object : RxSubscriber<Map<String, Any>>(){
                    override fun _onNext(t: Map<String, Any>?) {
                        view.refreshShareComplete(t)
                    }
                    override fun _onError(msg: String?) {
                        view.refreshFail(msg)
                    }
                })
    }

    /**
     * 加载客户自定义字段
     */
    fun loadAddCustom() {
        val view = baseView as RefreshListView<ProjectCustomBean>
        val params = HashMap<String, Any>()
        params["token"] = token
        params["client_type_id"] = client_type_id ?: ""
        // The reply is serialised back to JSON and parsed as a ProjectCustomBean list, which the
        // view receives.
        doPostNoDialog(GET_CLIENT_CUSTOM_FIELDS_LIST, JSONExtension.toJSONString(params))?.map<List<ProjectCustomBean>?> { o ->
            val json = JSONExtension.toJSONString(o)
            Log.d("**", json)
            JSONExtension.parseArray(json, ProjectCustomBean::class.java)

        }?.subscribe(object : RxSubscriber<List<ProjectCustomBean>>() {

            override fun _onNext(t: List<ProjectCustomBean>?) {
                view.refreshComplete(t)
            }

            override fun _onError(msg: String?) {
                view.refreshFail(msg)
            }
        })
    }

    /**
     * Three requests run in sequence: refreshing the login info, then the client template, then
     * the contact template. Each flatMap ignores the previous value. onNext reads the two fields
     * rather than its argument, and both are set by then. If any step fails, the later steps do
     * not run and onLoadFail is called.
     */
    open fun loadTemplate() {
        val view = baseView as ClientAddTemplateView

        refreshLoginUserInfo()
                ?.flatMap { loadClientAddTemplate() }
                ?.flatMap { loadContactAddTemplate() }
                ?.subscribe(object : RxSubscriber<EditTemplateDescEntity?>() {
                    override fun _onNext(t: EditTemplateDescEntity?) {
                        view.onLoadSuccess(clientTemplate, contactTemplate)
                    }

                    override fun _onError(msg: String?) {
                        view.onLoadFail(msg)
                    }
                })
    }

    private fun loadContactAddTemplate(): Observable<EditTemplateDescEntity?>? {
        val params = HashMap<String, Any>()
        params["token"] = token
        params["access"] = "client_add_contact"
        // Sends the app's versionCode as a string, or "0" when the context or package info is
        // null.
        params["number"] = (context?.packageManager?.getPackageInfo(context?.packageName ?: "", 0)?.versionCode
                ?: 0).toString()
        return doPostNoDialog("pp.template.index", JSONExtension.toJSONString(params))?.map { o ->
            val json = JSONExtension.toJSONString(o)
            com.dalrerel.cloudcoach.im.utils.Log.d("**********", json)
            // Assigning inside map stores the template as a side effect, and the same object is
            // emitted down the chain.
            contactTemplate = JSONExtension.parseObject(json, EditTemplateDescEntity::class.java)
            contactTemplate
        }
    }


    //客户信息模板载入
    private fun loadClientAddTemplate(): Observable<EditTemplateDescEntity?>? {
        val params = HashMap<String, Any>()
        params["token"] = token
        params["access"] = "client_add"
        params["number"] = (context?.packageManager?.getPackageInfo(context?.packageName ?: "", 0)?.versionCode
                ?: 0).toString()
        return doPostNoDialog("pp.template.index", JSONExtension.toJSONString(params))?.map { o ->
            val json = JSONExtension.toJSONString(o)

            com.dalrerel.cloudcoach.im.utils.Log.d("**********", json)
            // The same JSON is parsed twice. One copy is stored as clientTemplate, and the other
            // is read only for can_set_client.
            clientTemplate = JSONExtension.parseObject(json, ClientTemplateDescEntity::class.java)
            val temp = JSONExtension.parseObject(json, ClientTemplateDescEntity::class.java)
            can_set_client = temp?.can_set_client
            clientTemplate
        }
    }

    /**
     * result maps a field name to the set of values picked during merging. Only the first element
     * in the set's iteration order is used, and an empty set makes elementAt throw
     * IndexOutOfBoundsException. For example, {"trade_id": {"12"}} sets map["trade_id"] = "12",
     * and trade_name then becomes tradeMap["12"].
     */
    fun saveMergeResult(client: ClientCompareResultData?, result: HashMap<String, HashSet<String>>?) {
        val view = baseView as ClientAddView

        Observable.just(client)
                .map { data1: ClientCompareResultData? ->
                    val map = JSONExtension.parseMap(JSONExtension.toJSONString(client))

                    // 用合并时所选的值覆盖对应字段
                    result?.let {
                        for ((key, value) in it) {
                            map[key] = value.elementAt(0)
                        }
                    }

                    val data: ClientCompareData? = JSONExtension.parseObject(JSONExtension.toJSONString(map), ClientCompareData::class.java)

                    // data!! throws if parsing yields null. name and trade_name come from the
                    // client's lookup maps, keyed by the merged id and trade_id, and they become
                    // null when a map is missing.
                    data!!.name = if (client == null || client.nameMap == null) null else client.nameMap?.get(data?.id ?: "")
                    data.trade_name = if (client == null || client.tradeMap == null) null else client.tradeMap?.get(data?.trade_id ?: "")

                    // The merged record is renamed to the save API's keys before it is posted with
                    // EDIT_METHOD.
                    JSONExtension.toJSONString(convertContact2SaveMap(data))
                }
                .flatMap { s -> doPostNoDialog(EDIT_METHOD, s) }
                .map { o -> JSONExtension.toJSONString(o) }
                .subscribe(object : RxSubscriber<String>() {
                    override fun _onNext(t: String?) {
                        // The view is given the id of the client passed in, not a value taken from
                        // the reply.
                        view.onAddClientSuccess(client?.id)
                    }

                    override fun _onError(msg: String?) {
                        view.onSaveFail(msg)
                    }
                })
    }

    /**
     * Starts from every field of the record, then adds the keys the save API expects. A null field
     * becomes "". place fills both address and site.
     */
    private fun convertContact2SaveMap(client: ClientCompareData?): Map<String, Any> {
        val map = JSONExtension.parseMap(JSONExtension.toJSONString(client))
        map["token"] = token
        map["client_name"] = client?.name ?: ""
        map["client_id"] = client?.id ?: ""
        map["staff_number"] = client?.peoples ?: ""
        map["client_details"] = client?.note ?: ""
        map["address"] = client?.place ?: ""
        map["district"] = client?.district ?: ""
        map["site"] = client?.place ?: ""
        map["clue_id"] = client?.clue_id ?: ""
        return map
    }

    /**
     * 更新客户信息
     * @param id
     * @param data
     */
    open fun update(id: String?, data: HashMap<String, Any>) {
        // Writes into the caller's map, so the caller sees the token and client_id added.
        data["token"] = token
        data["client_id"] = id ?: ""
        val view = view as ClientAddView
        doPost(EDIT_METHOD, JSONExtension.toJSONString(data))?.flatMap<String> { o -> Observable.just(JSONExtension.toJSONString(o)) }?.subscribe(object : RxSubscriber<String>() {
            override fun _onNext(t: String?) {
                view.onSaveSuccess(t)
                // Posted after the view callback so that open client detail screens reload.
                EventBus.getDefault().post(Event.OnClientDetailRefresh())
            }

            override fun _onError(msg: String?) {
                view.onSaveFail(msg)
            }
        })
    }


    /**
     * 新增客户信息
     */
    open fun add(data: HashMap<String, Any>, customList: ArrayList<HashMap<String, Any>>) {
        val view = view as ClientAddView
        data["token"] = token
        // The custom fields are nested as a JSON string inside the JSON body, not as an array.
        data["custom_fields"] = JSONExtension.toJSONString(customList)
        doPost(ADD_METHOD, JSONExtension.toJSONString(data))?.flatMap<ClientItem> { o -> Observable.just(JSONExtension.parseObject(JSONExtension.toJSONString(o), ClientItem::class.java)) }?.subscribe(object : RxSubscriber<ClientItem>() {
            override fun _onNext(t: ClientItem?) {
                EventBus.getDefault().post(Event.OnClientRefresh(t))
                view.onAddClientSuccess(t?.id)
            }

            override fun _onError(msg: String?) {

            }

            override fun _onError(code: Int?, msg: String?, jsonData: String?) {
                // For code 10060 the error's jsonData is parsed as the server-side client. Any
                // other code goes to onSaveFail.
                if (code?.equals(10060) == true) {
                    val serverData: ClientCompareData = JSONExtension.parseObject(jsonData, ClientCompareData::class.java)
                    // Builds the local side of the comparison from the submitted map. It reverses
                    // the renaming in convertContact2SaveMap (staff_number→peoples,
                    // client_details→note, address→place) and maps area_name to district_name. It
                    // takes the id from the server record so that a later merge saves onto that
                    // client.
                    val mergeData: ClientCompareData = JSONExtension.parseObject(JSONExtension.toJSONString(data), ClientCompareData::class.java)
                    mergeData.peoples = data["staff_number"]?.toString()
                    mergeData.id = serverData.id
                    mergeData.note = data["client_details"]?.toString()
                    mergeData.district_name = data["area_name"]?.toString()
                    mergeData.place = data["address"]?.toString()

                    // The view receives both records; saveMergeResult is then called with the
                    // values the user picks.
                    view.onNeedMergeClient(mergeData, serverData)
                }else{
                    view.onSaveFail(msg)
                }
            }
        })
    }

    /**
     * 新增公海客户
     */
    open fun addOpen(data: HashMap<String, Any>?) {
        val view = view as ClientAddView
        // data!! throws NullPointerException when data is null.
        data!!["token"] = token
        doPost(ADD_OPEN_METHOD, JSONExtension.toJSONString(data))?.flatMap<String> { o -> Observable.just(JSONExtension.toJSONString(o)) }?.subscribe(object : RxSubscriber<String>() {
            override fun _onNext(t: String?) {
                // Tells the open-sea client list to refresh before the view is notified.
                EventBus.getDefault().post(Event.OnClientOpenList())
                view.onSaveSuccess(t)
            }

            override fun _onError(msg: String?) {
                view.onSaveFail(msg)
            }
        })
    }

    /**
     * 初始化数据
     */
    fun initBaseData() {
        val view = baseView as InitView

        // The login-info payload is discarded and mapped to "", so only success or failure
        // matters. The request is subscribed on a new thread and observed on the main thread, so
        // the view callbacks run on the UI thread.
        refreshLoginUserInfo()
                ?.map { o -> "" }
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribeOn(Schedulers.newThread())
                ?.subscribe(object : RxSubscriber<String>() {
                    override fun _onNext(t: String?) {
                        view.onInitSuccess()
                    }

                    override fun _onError(msg: String?) {
                        view.onInitFail(msg)
                    }
                })
    }

    /**
     * Loads client levels for a picker; the reply is parsed as a ClientLevelEntity list.
     */
    open fun selectClientLevel() {
        val view = view as ClientLevelListView

        val params = HashMap<String, Any?>()
        params["token"] = token

        doPost(CLIENT_LEVEL_LIST, JSONExtension.toJSONString(params))
            ?.flatMap<List<ClientLevelEntity>> { o ->
                Observable.just(JSONExtension.parseArray(JSONExtension.toJSONString(o), ClientLevelEntity::class.java))
            }?.subscribe(object : RxSubscriber<List<ClientLevelEntity>>() {
                override fun _onNext(t: List<ClientLevelEntity>?) {
                    view.onLoadLevelListSuccess(t)
                }
                override fun _onError(msg: String?) {
                    view.onLoadLevelListFail(msg)
                }
            })
    }

    /**
     * Same flow as selectClientLevel, for client types parsed as ClientTypeEntity.
     */
    open fun selectClientType() {
        val view = view as ClientTypeListView

        val params = HashMap<String, Any?>()
        params["token"] = token

        doPost(CLIENT_TYPE_LIST, JSONExtension.toJSONString(params))
                ?.flatMap<List<ClientTypeEntity>> { o ->
                    Observable.just(JSONExtension.parseArray(JSONExtension.toJSONString(o), ClientTypeEntity::class.java))
                }?.subscribe(object : RxSubscriber<List<ClientTypeEntity>>() {
                    override fun _onNext(t: List<ClientTypeEntity>?) {
                        view.onLoadTypeListSuccess(t)
                    }
                    override fun _onError(msg: String?) {
                        view.onLoadTypeListFail(msg)
                    }
                })
    }
}
