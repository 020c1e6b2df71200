/*
 * Connects the clue and client add/edit screens to the backend. Each method puts the login token
 * into a request map and posts it as JSON to a named remote method. It converts the reply into
 * model types and reports success or failure to the hosting view, which is cast to the interface
 * that screen must implement. Template loading first refreshes login user info, then stores the
 * parsed template and can_set_client on this view model for later callbacks. Saves post EventBus
 * events so other screens can refresh. A refused client add can turn into a merge flow that
 * saveMergeResult completes.
 */
package com.dalrerel.cloudcoach.clue.viewmodel

import android.annotation.SuppressLint
import android.util.Log
import com.dalrerel.cloudcoach.client.model.ClientCompareData
import com.dalrerel.cloudcoach.client.model.ClientCompareResultData
import com.dalrerel.cloudcoach.client.model.ClientItem
import com.dalrerel.cloudcoach.client.model.ClientLevelEntity
import com.dalrerel.cloudcoach.client.model.ClientTemplateDescEntity
import com.dalrerel.cloudcoach.client.view.ClientAddView
import com.dalrerel.cloudcoach.client.view.ClientEditView
import com.dalrerel.cloudcoach.client.view.ClientLevelListView
import com.dalrerel.cloudcoach.client.view.ClueGonghaiListView
import com.dalrerel.cloudcoach.client.view.CluesAddTemplateView
import com.dalrerel.cloudcoach.client.view.InitView
import com.dalrerel.cloudcoach.clue.model.ClueAddEntity
import com.dalrerel.cloudcoach.clue.model.ClueGroupListItem
import com.dalrerel.cloudcoach.clue.model.CluesGonghaiListEntity
import com.dalrerel.cloudcoach.clue.view.ClueGroupItemView
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.project.model.ProjectCustomBean
import com.dalrerel.cloudcoach.visit.view.SaveView
import com.dalrerel.cloudcoach.widget.autolayoutview.EditTemplateDescEntity
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus

/**
 * Every method casts getView() or baseView to a screen interface, so a method must only be called
 * from a view implementing that interface, otherwise the cast throws; unchecked generic casts are
 * suppressed, and CheckResult is suppressed because the Disposable returned by each subscribe is
 * not stored.
 */
@Suppress("UNCHECKED_CAST")
@SuppressLint("CheckResult")
open class CluesAddViewModel(baseView: BaseView) : ViewModel(baseView) {

    // true 编辑 false 新增
    var isEditeClue: Boolean = false
    /**
     * Written inside loadCluesAddTemplate's map step and read by the success callbacks of
     * loadEditInfo and loadTemplate, so it only holds a value once a template request has
     * succeeded.
     */
    private var clientTemplate: EditTemplateDescEntity? = null
    private var contactTemplate: EditTemplateDescEntity? = null
    /**
     * Starts at 1 and is overwritten by every successful template load with the response's
     * can_set_client, which may be null if the response lacks it.
     */
    var can_set_client: Int? = 1

    /**
     * 加载公海分类列表
     */
    open fun loadGonghaiListData() {
        // The ClueGonghaiListView cast happens before the request, so a wrong view type fails
        // immediately rather than in the callback.
        val view = getView() as ClueGonghaiListView
        val map = HashMap<String, Any?>()
        map["token"] = getToken()
        doPost(GONGHAI_CATE_LIST_METHOD, JSONExtension.toJSONString(map), false)
            ?.flatMap {
                // The reply is serialized back to JSON and reparsed as a list, the same round trip
                // most loaders here use to turn the untyped response into model objects.
                Observable.just(JSONExtension.parseArray(JSONExtension.toJSONString(it), CluesGonghaiListEntity::class.java))
            }
            ?.subscribe(object : RxSubscriber<List<CluesGonghaiListEntity>>() {
                override fun _onError(msg: String?) {
                    view.onLoadGonghaiListFail(msg)
                }

                override fun _onNext(t: List<CluesGonghaiListEntity>?) {
                    view.onLoadGonghaiListSuccess(t)
                }
            })
    }

    /**
     * 加载 线索 编辑详情
     */
    fun loadEditInfo(id: String?) {
        val map = HashMap<String, Any?>()
        // A null id leaves clue_id out of the request entirely instead of sending a null value.
        id?.let { map["clue_id"] = it }
        map["token"] = getToken()
        val view = baseView as ClientEditView

        // Three requests run in sequence: login info refresh, then the template (which fills
        // clientTemplate), then the clue detail; a failure at any step reaches _onError and skips
        // the rest.
        refreshLoginUserInfo()
            ?.flatMap { loadCluesAddTemplate() }
            ?.flatMap {
                doPostNoDialog("pp.clue.detail", JSONExtension.toJSONString(map), false)
            }?.map {
                val data = JSONExtension.toJSONString(it)
                val map = JSONExtension.parseMap(data)
                // 基础详情
                val info = map["head"] as Map<String, Any>
                // 扩展
                val ext = (map["detail"] as Map<String, Any>)["basic"] as Map<String, Any>
                // reMap starts as a full copy of the response, then head fields and then
                // detail.basic fields are copied over it, so on a key clash basic wins over head
                // and head wins over the top level; e.g. a name present in both head and basic
                // ends up with basic's value.
                val reMap = JSONExtension.parseMap(data)
                reMap.putAll(info)
                reMap.putAll(ext)
                reMap
            }?.subscribe(object : RxSubscriber<Map<String, Any>>() {
                override fun _onError(msg: String?) {
                    view.onLoadFail(msg)
                }

                override fun _onNext(t: Map<String, Any>?) {
                    // Passes the stored clientTemplate, set during the template step of this same
                    // chain, together with the flattened detail map.
                    view.onLoadEditSuccess(clientTemplate, t, null)
                }

            })
    }

    /**
     * 获取自定义信息
     */
    fun loadAddCustom() {
        // Lists the custom field definitions for a new clue; loadEditeCustom does the same for an
        // existing clue by adding clue_id and using a different method.
        val view = baseView as RefreshListView<ProjectCustomBean>
        val map = HashMap<String, Any?>()
        map["token"] = getToken()
        doPostNoDialog(GET_CLUES_CUSTOM_FIELDS_LIST, JSONExtension.toJSONString(map), false)
            ?.map {
                val data = JSONExtension.toJSONString(it)
                // Logs the raw custom-field reply before parsing it.
                Log.d("**",data)
                JSONExtension.parseArray(data, ProjectCustomBean::class.java)
            }?.subscribe(object : RxSubscriber<List<ProjectCustomBean>>() {
                override fun _onError(msg: String?) {
                    view.refreshFail(msg)
                }

                override fun _onNext(t: List<ProjectCustomBean>?) {
                    view.refreshComplete(t)
                }

            })
    }

    /**
     * 获取自定义信息
     */
    fun loadEditeCustom(clue_id: String) {
        val view = baseView as RefreshListView<ProjectCustomBean>
        val map = HashMap<String, Any?>()
        map["token"] = getToken()
        map["clue_id"] = clue_id
        // Same flow as loadAddCustom, but the clue_id selects the field values already stored for
        // that clue.
        doPostNoDialog(GET_CLUES_CUSTOM_FIELDS, JSONExtension.toJSONString(map), false)
            ?.map {
                val data = JSONExtension.toJSONString(it)
                Log.d("**",data)
                JSONExtension.parseArray(data, ProjectCustomBean::class.java)
            }?.subscribe(object : RxSubscriber<List<ProjectCustomBean>>() {
                override fun _onError(msg: String?) {
                    view.refreshFail(msg)
                }

                override fun _onNext(t: List<ProjectCustomBean>?) {
                    view.refreshComplete(t)
                }

            })
    }

    /**
     * 加载 线索 新增模板
     */
    open fun loadTemplate() {
        val view = baseView as CluesAddTemplateView
        refreshLoginUserInfo()?.flatMap {
            loadCluesAddTemplate()
        }?.subscribe(object : RxSubscriber<EditTemplateDescEntity>() {
            override fun _onNext(t: EditTemplateDescEntity?) {
                // Ignores the emitted value and reports the clientTemplate field, which the map
                // step has just set to that same parsed object.
                view.onLoadSuccess(clientTemplate)
            }

            override fun _onError(msg: String?) {
                view.onLoadFail(msg)
            }
        })
    }

    /**
     * 加载线索新增模板
     */
    private fun loadCluesAddTemplate(): Observable<EditTemplateDescEntity>? {
        val map = HashMap<String, Any?>()
        map["token"] = getToken()
        // isEditeClue must be set before loading, since it decides whether the edit or add
        // template is requested.
        if (isEditeClue) {
            map["access"] = "clue_edit"
        } else {
            map["access"] = "clue_add"
        }

        // Sends the installed app version code as number; it falls back to 0 when context or its
        // package info is null.
        val versionCode = (context?.packageManager?.getPackageInfo(context?.packageName ?: "", 0)?.versionCode ?: 0)
        map["number"] = versionCode.toString()
        return doPostNoDialog("pp.template.index", JSONExtension.toJSONString(map), false)
            ?.map {
                val result = JSONExtension.toJSONString(it)
                com.dalrerel.cloudcoach.im.utils.Log.d("**********", result)
                clientTemplate =
                    JSONExtension.parseObject(result, ClientTemplateDescEntity::class.java)
                val data =
                    JSONExtension.parseObject(result, ClientTemplateDescEntity::class.java)
                // Parses the same JSON a second time only to copy can_set_client into the view
                // model field.
                can_set_client = data?.can_set_client
                // The stored field is emitted so that downstream steps receive the same object.
                clientTemplate
            }
    }

    /**
     * 保存线索数据
     */
    fun saveCluesData(data: HashMap<String, Any>, customList: List<Map<String, Any?>>) {
        data["token"] = getToken()

        // Custom field values are sent as one JSON string inside the request, not as a nested
        // object.
        data["custom_fields"] = JSONExtension.toJSONString(customList)
        val view = baseView as SaveView
        doPost(SAVE_NEW_METHOD, JSONExtension.toJSONString(data), false)
            ?.map {
                JSONExtension.parseObject(JSONExtension.toJSONString(it), ClueAddEntity::class.java)
            }
            ?.subscribe(object : RxSubscriber<ClueAddEntity>() {
                override fun _onError(msg: String?) {
                    view.onSaveFail(msg)
                }

                override fun _onNext(t: ClueAddEntity?) {
                    // Two refresh events are posted before the view is told, the second carrying
                    // the parsed save result.
                    EventBus.getDefault().post(Event.OnClueRefresh())
                    EventBus.getDefault().post(Event.OnClueListRefresh(t))
                    view.onSaveSuccess(t?.clue_id)
                }

            })
    }

    /**
     * 保存合并结果
     */
    fun saveMergeResult(client: ClientCompareResultData?, result: HashMap<String, HashSet<String>>?) {
        val view = baseView as ClientAddView
        Observable.just(client) // 包装 client 对象
            .map {  // 把合并选择写入 client 属性
                val map1 = JSONExtension.parseMap(JSONExtension.toJSONString(client))
                // Each merge choice replaces the client's field with the first element of its set,
                // e.g. {"phone": {"123"}} sets phone to "123"; each set must hold at least one
                // value or elementAt(0) throws.
                result?.forEach { map1[it.key] = it.value.elementAt(0) }
                val data2 = JSONExtension.parseObject(JSONExtension.toJSONString(map1), ClientCompareData::class.java)
                // name and trade_name are looked up in the client's nameMap and tradeMap using the
                // merged id and trade_id, so they follow whichever ids the choices selected.
                data2.name = client?.nameMap?.get(data2?.id ?: "")
                data2.trade_name = client?.tradeMap?.get(data2?.trade_id ?: "")
                // 转化 map<String,Any>
                JSONExtension.toJSONString(convertContact2SaveMap(data2))
            }.flatMap { doPostNoDialog(EDIT_METHOD, it, false) }
            .map {
                JSONExtension.toJSONString(it)
            }.subscribe(object : RxSubscriber<String>() {
                override fun _onError(msg: String?) {
                    view.onSaveFail(msg)
                }

                override fun _onNext(t: String?) {
                    // Success reports the original client's id, not anything from the reply.
                    view.onAddClientSuccess(client?.id)
                }
            })
    }

    /**
     * map转换
     */
    private fun convertContact2SaveMap(client: ClientCompareData?): Map<String, Any> {
        // Starts from all fields of the client, then adds the request keys the edit method
        // expects; any null source field becomes an empty string, and both address and site are
        // filled from place.
        val map = JSONExtension.parseMap(JSONExtension.toJSONString(client))
        map["token"] = getToken()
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
     * 客户编辑
     */
    open fun update(id: String?, data: HashMap<String, Any?>) {
        data["token"] = getToken()
        // A null id is sent as an empty client_id.
        data["client_id"] = id ?: ""
        val view = getView() as ClientAddView
        doPost(EDIT_METHOD, JSONExtension.toJSONString(data), false)
            ?.flatMap {
                Observable.just(JSONExtension.toJSONString(it))
            }?.subscribe(object : RxSubscriber<String>() {
                override fun _onError(msg: String?) {
                    view.onSaveFail(msg)
                }

                override fun _onNext(t: String?) {
                    view.onSaveSuccess(t)
                    // The detail refresh event is posted after the view has been told of the save.
                    EventBus.getDefault().post(Event.OnClientDetailRefresh())
                }

            })
    }

    /**
     * 添加客户信息
     */
    open fun add(data: HashMap<String, Any?>, customList: ArrayList<HashMap<String, Any?>>) {
        val view = getView() as ClientAddView
        data["token"] = getToken()

        data["custom_fields"] = JSONExtension.toJSONString(customList)
        doPost(ADD_METHOD, JSONExtension.toJSONString(data), false)
            ?.flatMap {
                Observable.just(JSONExtension.parseObject(JSONExtension.toJSONString(it), ClientItem::class.java))
            }?.subscribe(object : RxSubscriber<ClientItem>() {

                // When the add fails with code 10060, the error's JSON payload is parsed as the
                // existing client and the submitted data as the new one; the view gets both to
                // start a merge, which later ends in saveMergeResult.
                override fun _onError(code: Int?, msg: String?, jsonData: String?) {
                    when (code) {
                        10060 -> {
                            val compareData = JSONExtension.parseObject(jsonData, ClientCompareData::class.java)
                            val mergeData = JSONExtension.parseObject(JSONExtension.toJSONString(data), ClientCompareData::class.java)
                            // The add request uses different key names than ClientCompareData, so
                            // these fields are copied over by hand after the generic parse.
                            mergeData.peoples = data["staff_number"]?.toString()
                            // The merge target keeps the existing client's id so that the later
                            // edit updates that client.
                            mergeData.id = compareData.id
                            mergeData.note = data["client_details"]?.toString()
                            mergeData.district_name = data["area_name"]?.toString()
                            mergeData.place = data["address"]?.toString()
                            view.onNeedMergeClient(mergeData, compareData)
                        }
                        else -> {
                            view.onSaveFail(msg)
                        }
                    }
                }

                override fun _onError(msg: String?) {

                }

                override fun _onNext(t: ClientItem?) {
                    EventBus.getDefault().post(Event.OnClientRefresh(t))
                    view.onAddClientSuccess(t?.id)
                }

            })
    }

    /**
     * 添加公海
     */
    open fun addOpen(data: HashMap<String, Any?>?) {
        val view = getView() as ClientAddView
        // data must not be null; the !! throws before any request is made.
        data!!["token"] = getToken()
        doPost(ADD_OPEN_METHOD, JSONExtension.toJSONString(data), false)
            ?.flatMap {
                Observable.just(JSONExtension.toJSONString(it))
            }?.subscribe(object : RxSubscriber<String>() {
                override fun _onError(msg: String?) {
                    view.onSaveFail(msg)
                }

                override fun _onNext(t: String?) {
                    EventBus.getDefault().post(Event.OnClientOpenList())
                    view.onSaveSuccess(t)
                }

            })
    }

    /**
     * 初始化 客户基础信息
     */
    fun initBaseData() {
        val view = baseView as InitView
        // Only completion of the login info refresh matters, so its result is replaced by an empty
        // string.
        refreshLoginUserInfo()?.map { "" }
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribeOn(Schedulers.newThread())
            ?.subscribe(object : RxSubscriber<String>() {
                override fun _onError(msg: String?) {
                    view.onInitFail(msg)
                }

                override fun _onNext(t: String?) {
                    view.onInitSuccess()
                }

            })
    }


    /**
     * 查询客户等级列表
     */
    open fun selectClientLevel() {
        val view = getView() as ClientLevelListView
        val map = HashMap<String, Any?>()
        map["token"] = getToken()
        doPost(CLIENT_LEVEL_LIST, JSONExtension.toJSONString(map), false)
            ?.flatMap {
                Observable.just(JSONExtension.parseArray(JSONExtension.toJSONString(it), ClientLevelEntity::class.java))
            }?.subscribe(object : RxSubscriber<List<ClientLevelEntity>>() {
                override fun _onError(msg: String?) {
                    view.onLoadLevelListFail(msg)
                }

                override fun _onNext(t: List<ClientLevelEntity>?) {
                    view.onLoadLevelListSuccess(t)
                }

            })
    }

    /**
     * 加载线索分组
     */
    fun loadClueGroupList() {
        val map = HashMap<String, Any?>()
        map["token"] = getToken()
        val view = baseView as ClueGroupItemView
        doPost(CLUE_GROUP_LIST_METHOD, JSONExtension.toJSONString(map), false)?.map {
            // Group list reply is reparsed into ClueGroupListItem objects for the view.
            JSONExtension.parseArray(JSONExtension.toJSONString(it), ClueGroupListItem::class.java)
        }?.subscribe(object : RxSubscriber<List<ClueGroupListItem>>() {
            override fun _onError(msg: String?) {
                view.onLoadFail(msg)
            }

            override fun _onNext(t: List<ClueGroupListItem>?) {
                view.onLoadGroupSuccess(t)
            }
        })
    }

    /**
     * 加载线索设置
     */
    fun loadClueSetting() {
        val map = HashMap<String, Any?>()
        map["token"] = getToken()
        val view = baseView as LoadItemView<Map<String, Any>>
        doPost(CLUE_SETTING_METHOD, JSONExtension.toJSONString(map), false)?.flatMap {
            // Settings are passed on as an untyped map, not a model class.
            Observable.just(JSONExtension.parseMap(JSONExtension.toJSONString(it)))
        }?.subscribe(object : RxSubscriber<Map<String, Any>>() {
            override fun _onError(msg: String?) {
                view.loadFail(msg)
            }

            override fun _onNext(t: Map<String, Any>?) {
                view.loadComplete(t)
            }
        })
    }

    /**
     * Remote method names passed to doPost and doPostNoDialog; entries declared var can be
     * reassigned at runtime, which changes the method used by every later call made from this
     * class.
     */
    companion object {
        var GET_CLUES_CUSTOM_FIELDS_LIST: String = "pp.clue.get_custom_fields_list"
        var GET_CLUES_CUSTOM_FIELDS: String = "pp.clue.get_custom_fields"
        var ADD_METHOD: String = "pp.client.client_private_add_customize"
        var ADD_OPEN_METHOD: String = "pp.client.client_international_waters_add"
        const val EDIT_METHOD: String = "pp.client.client_private_save"
        var CLIENT_LEVEL_LIST: String = "pp.client.client_level_list"
        const val DETAIL_METHOD = "pp.clue.detail"
        val SAVE_NEW_METHOD = "pp.clue.addupdate_clue_revision"
        val GONGHAI_CATE_LIST_METHOD = "pp.clue.gonghai_cate_list"
        const val CLUE_GROUP_LIST_METHOD = "pp.clue.clue_group_list"
        const val CLUE_SETTING_METHOD = "pp.clue.settings"
    }
}
