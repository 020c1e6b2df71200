package com.dalrerel.cloudcoach.client.viewmodel

import android.util.Log
import com.dalrerel.cloudcoach.client.model.ClientDetailNew
import com.dalrerel.cloudcoach.client.model.ClientTemplateDescEntity
import com.dalrerel.cloudcoach.client.view.ClientEditView
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.comm.view.UpdateView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.project.model.ProjectCustomBean
import com.dalrerel.cloudcoach.widget.autolayoutview.EditTemplateDescEntity
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.functions.Function
import org.greenrobot.eventbus.EventBus

class ClientEditViewModel(baseView: BaseView) : ClientAddViewModel(baseView) {
    private var editTemplateDescEntity: EditTemplateDescEntity? = null
    private var clientDetail: ClientDetailNew? = null


    fun loadAddCustomWithClientID(clientid: String?) {
        val refreshView = baseView as RefreshListView<ProjectCustomBean>
        val params = HashMap<String, Any?>()
        params["token"] = getToken()
        // A null client_type_id is sent as an empty string. A null clientid is sent as the text
        // "null", because nullable toString() yields that.
        params["client_type_id"] = client_type_id ?: ""
        params["clientid"] = clientid.toString()

        val observable =
                doPostNoDialog(GET_CLIENT_CUSTOM_FIELDS, JSONExtension.toJSONString(params))
                        ?.map(object : Function<Any, List<ProjectCustomBean>> {
                            @Throws(Exception::class)
                            override fun apply(t: Any): List<ProjectCustomBean> {
                                val json =  JSONExtension.toJSONString(t)
                                Log.d("**", json)
                                return JSONExtension.parseArray( json,ProjectCustomBean::class.java)
                            }
                        }

                        )

        observable?.subscribe(object : RxSubscriber<List<ProjectCustomBean>>() {
            override fun _onNext(t: List<ProjectCustomBean>) {
                refreshView.refreshComplete(t)
            }

            override fun _onError(msg: String) {
                refreshView.refreshFail(msg)
            }
        })
    }

    /**
     * When data is null, nothing is added to it and the serialized null is what gets posted.
     */
    fun save(id: String?, data: HashMap<String, Any>?, customList: ArrayList<HashMap<String, Any>>) {
        data?.put("token", getToken())
        // A null id is sent as an empty client_id here, whereas updateOpenClient leaves client_id
        // out.
        data?.put("client_id", id ?: "")
        // Custom fields travel as a JSON string nested inside the request JSON, not as a nested
        // array.
        data?.put("custom_fields", JSONExtension.toJSONString(customList))
        val updateView = getView() as UpdateView
        val observable=doPost(EDIT_METHOD, JSONExtension.toJSONString(data))
                ?.flatMap(object : Function<Any, ObservableSource<String>> {
                    @Throws(Exception::class)
                    override fun apply(o: Any): ObservableSource<String> {
                        return Observable.just(JSONExtension.toJSONString(o))
                    }
                })
        observable?.subscribe(object : RxSubscriber<String>() {
            override fun _onNext(o: String) {
                updateView.onUpdateSuccess(o)
                EventBus.getDefault().post(Event.OnClientDetailRefresh())
            }

            override fun _onError(e: String?) {
                updateView.onUpdateFail(e)
            }
        })
    }



    fun loadEditInfo(id: String?) {
        val params = HashMap<String, Any?>()
        if (id != null) {
            params["id"] = id
        }

        params["token"] = getToken()
        val view = baseView as ClientEditView

        // The steps run in order: login info, then the edit template, then the detail request. The
        // template step sets editTemplateDescEntity and the detail step sets clientDetail, so both
        // are filled before _onNext runs. If any step yields a null observable, nothing is
        // subscribed and no callback runs.
        refreshLoginUserInfo()?.flatMap { t ->
            loadEditTemplate()?.flatMap { t ->
                doPostNoDialog(DETAIL_METHOD, JSONExtension.toJSONString(params))?.map { it ->
                    val json = JSONExtension.toJSONString(it)
                    clientDetail =  JSONExtension.parseObject(json,ClientDetailNew::class.java)
                    clientDetail?.convert()

                    // flatten the head, basic, site and system sections into the top-level map
                    val mapRet=JSONExtension.parseMap(json)
                    // Each cast throws if its section is absent or not an object. An exception
                    // thrown inside map ends the stream as an error.
                    val mapHead = mapRet["head"] as Map<String, Any>
                    val mapBasic = mapRet["basic"] as Map<String, Any>
                    val mapSite = mapRet["site"] as Map<String, Any>
                    val mapsystem = mapRet["system"] as Map<String, Any>
                    val mapAll = JSONExtension.parseMap(json)
                    // putAll overwrites on duplicate keys, so later sections win: system over
                    // site, site over basic, basic over head, and all of them over top-level keys.
                    // For example, if "name" appears in both head and basic, basic's value is
                    // kept.
                    mapAll.putAll(mapHead)
                    mapAll.putAll(mapBasic)
                    mapAll.putAll(mapSite)
                    mapAll.putAll(mapsystem)
                    mapAll

                }
            }
        }
            ?.subscribe(object : RxSubscriber<Map<String, Any?>>() {
            override fun _onNext(it: Map<String, Any?>) {
                view.onLoadEditSuccess(editTemplateDescEntity, it, clientDetail)
            }

            override fun _onError(e: String) {
                view.onLoadFail(e)
            }
        })
    }

    fun updateOpenClient(id: String?, data: HashMap<String, Any>) {

        data["token"] = getToken()
        if (id != null) {
            data["client_id"] = id
        }

        val view = getView() as UpdateView
        val observable = doPost(OPEN_EDIT_METHOD,  JSONExtension.toJSONString(data))
            ?.flatMap { o -> Observable.just( JSONExtension.toJSONString(o)) }


        observable?.subscribe(object : RxSubscriber<String>() {
            override fun _onNext(data: String) {
                view.onUpdateSuccess(data)
                EventBus.getDefault().post(Event.OnClientDetailRefresh())
            }


            override fun _onError(msg: String) {
                view.onUpdateFail(msg)
            }
        })

    }

    companion object {
        const val DETAIL_METHOD = "pp.client.client_id_value"
        const val OPEN_EDIT_METHOD = "pp.client.client_international_waters_save"
        const val EDIT_METHOD = "pp.client.client_private_save_customize"
        const val GET_CLIENT_CUSTOM_FIELDS = "pp.client.get_custom_fields"
    }



    /**
     * This returns null when refreshLoginUserInfo returns null. It is also chained after
     * refreshLoginUserInfo, so loadEditInfo sends that request twice before the template.
     */
    private fun loadEditTemplate(): Observable<EditTemplateDescEntity?>? {
        val params = HashMap<String, Any?>()
        params["token"] = getToken()
        params["access"] = "client_edit"
        // The installed versionCode is sent as "number". It falls back to 0 when context or
        // package info is unavailable.
        val number=context?.packageManager?.getPackageInfo(context?.packageName ?: "", 0)?.versionCode ?: 0
        params["number"] = number.toString()
        return refreshLoginUserInfo()?.flatMap { o ->
            val observable= doPostNoDialog("pp.template.index", JSONExtension.toJSONString(params))?.map(object : Function<Any, EditTemplateDescEntity?> {
                @Throws(Exception::class)
                override fun apply(obj: Any): EditTemplateDescEntity? {

                    val json=JSONExtension.toJSONString(obj)
                    com.dalrerel.cloudcoach.im.utils.Log.d("**********", json)
                    // The same JSON is parsed into two types. EditTemplateDescEntity is kept for
                    // the view, and ClientTemplateDescEntity is used only to read can_set_client.
                    var resultDesc=JSONExtension.parseObject(json,EditTemplateDescEntity::class.java)
                    editTemplateDescEntity=resultDesc

                    val entity= JSONExtension.parseObject(json,ClientTemplateDescEntity::class.java)
                    // can_set_client becomes null if the second parse returns null.
                    can_set_client=entity?.can_set_client
                    return editTemplateDescEntity

                }
            })
            return@flatMap observable
        }
    }


}
