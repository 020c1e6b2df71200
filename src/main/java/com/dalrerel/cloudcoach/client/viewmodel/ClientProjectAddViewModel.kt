/*
 * Loads the data needed to add a project from a client's page. loadTemplate first fetches the
 * client's detail and only then requests the edit template. The other three methods each post a
 * token-only JSON map and pass the parsed result, or the error message, to the view. Each method
 * casts the view to a different interface, so the hosting view must implement every interface
 * whose method it calls.
 */
package com.dalrerel.cloudcoach.client.viewmodel

import android.util.Log
import com.dalrerel.cloudcoach.client.model.ClientDetailNew
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.FieldTemplateView
import com.dalrerel.cloudcoach.comm.view.LoadAuditView
import com.dalrerel.cloudcoach.comm.view.RefreshItemListView
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.project.model.ProjectCustomBean
import com.dalrerel.cloudcoach.project.model.ProjectLevellListEntity
import com.dalrerel.cloudcoach.project.viewmodel.ProjectAddViewModel
import com.dalrerel.cloudcoach.widget.autolayoutview.EditTemplateDescEntity

class ClientProjectAddViewModel(baseView:BaseView): ProjectAddViewModel(baseView){
    /**
     * Passed to refreshDetail by loadTemplate, so it must be set before that call.
     */
    var clientId:String? = null
    /**
     * Set inside loadTemplate's chain after convert() runs and before the template request is
     * sent. It stays null until then, and also if the detail request fails.
     */
    var clientDetailNew:ClientDetailNew? = null
    /**
     * Built on the first loadTemplate call and reused afterwards; it shares this model's baseView.
     */
    private val clientDetailViewModel by lazy {
         ClientDetailViewModel(baseView)
    }

    /**
     * Method names passed as the first argument of doPost or doPostNoDialog.
     */
    companion object {
        const val DETAIL_METHOD = "pp.client.client_id_value"
        var GET_CUSTOM_FIELDS_LIST = "pp.project.get_custom_fields_list"
        var COMPANY_AUDIT = "pp.appcomminterface.getcompanyaudit"
        var PROJECT_LEVEL_LIST = "pp.project.project_level"
    }
    override fun loadTemplate() {
        val params = HashMap<String, Any>()
        params["token"] = token
        params["access"] = "project_add"
        // Sends the installed version code as text, for example 42 becomes "42". It falls back to
        // "0" when the context or package info is null.
        params["number"] = context?.packageManager?.getPackageInfo(context?.packageName?:"", 0)?.versionCode?.toString()?:"0"
        // Throws ClassCastException here if the view does not implement FieldTemplateView.
        val view = baseView as FieldTemplateView
        // Load the client detail first, then fetch the template
        clientDetailViewModel.refreshDetail(clientId)?.flatMap {
            // Because this is a flatMap, the template request is made only after the detail
            // arrives. If refreshDetail returns null, the whole chain is skipped and the view gets
            // neither callback.
            val cdn = JSONExtension.parseObject(it, ClientDetailNew::class.java)
            // convert() runs before the object is stored, so clientDetailNew always holds the
            // converted form.
            cdn.convert()
            clientDetailNew = cdn
             doPostNoDialog("pp.template.index", JSONExtension.toJSONString(params))
        }?.map {
            // The untyped response is serialised back to JSON so it can be parsed into the typed
            // entity.
            val data = JSONExtension.toJSONString(it)
            Log.d("**********", data)
            val entity = JSONExtension.parseObject(data, EditTemplateDescEntity::class.java)
            entity
        }?.subscribe(object: RxSubscriber<EditTemplateDescEntity>() {
            override fun _onNext(t: EditTemplateDescEntity) {
                view.onLoadTemplateSuccess(t)

            }

            // Failures of both the detail request and the template request land here, because they
            // share one chain.
            override fun _onError(msg: String) {
                view.onLoadTemplateFail(msg)
            }

        })
    }

    fun clientLoadAuditData() {
        val params = HashMap<String, Any>()
        params["token"] = token
        val view = getView() as LoadAuditView
        doPost(COMPANY_AUDIT, JSONExtension.toJSONString(params))
            ?.map { it.toString() }
            ?.subscribe(object : RxSubscriber<String>() {
                override fun _onNext(t: String?) {
                    view.loadAuditComplete(t)
                }

                override fun _onError(msg: String?) {
                    view.loadAuditshFail(msg)
                }
            })
    }

    fun clientLoadCustomDetail() {
        val view = baseView as RefreshListView<ProjectCustomBean>
        val map = HashMap<String, Any>()
        map["token"] = token
        doPostNoDialog(GET_CUSTOM_FIELDS_LIST, JSONExtension.toJSONString(map))?.map { any ->
            val data = JSONExtension.toJSONString(any)

            Log.d("**", data)
            // Parses the response as a JSON array of custom field definitions.
            val beans = JSONExtension.parseArray(data, ProjectCustomBean::class.java)
            return@map beans
        }?.subscribe(object : RxSubscriber<List<ProjectCustomBean>?>() {
            override fun _onNext(beans: List<ProjectCustomBean>?) {
                view.refreshComplete(beans)
            }

            override fun _onError(msg: String?) {
                view.refreshFail(msg)
            }
        })
    }

    fun projectLoadProjectLevelData() {
        // This view type reports success through refreshListComplete, not refreshComplete.
        val view = baseView as RefreshItemListView<ProjectLevellListEntity>
        val map: HashMap<String, Any?> = HashMap()
        map["token"] = token
        doPostNoDialog(PROJECT_LEVEL_LIST, JSONExtension.toJSONString(map))?.map {
            val data = JSONExtension.toJSONString(it)
            val list = JSONExtension.parseArray(data, ProjectLevellListEntity::class.java)
            return@map list
        }?.subscribe(object : RxSubscriber<List<ProjectLevellListEntity>?>() {
            override fun _onNext(data: List<ProjectLevellListEntity>?) {
                view.refreshListComplete(data)
            }

            override fun _onError(msg: String?) {
                view.refreshFail(msg)
            }
        })
    }

}
