/*
 * Drives the contact edit screen's network calls: loading the edit template with the contact
 * details, loading a contact's custom fields, and saving edits. Each method puts the session token
 * in a parameter map, posts it as JSON under a method name, converts the response with
 * JSONExtension and reports to the view through an RxSubscriber. The view must implement the
 * interface each method casts it to: UpdateView for saving, RefreshItemView for details and
 * RefreshListView for custom fields.
 */
package com.dalrerel.cloudcoach.contact.viewmodel

import android.util.Log

import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.comm.view.UpdateView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.project.model.ProjectCustomBean
import com.dalrerel.cloudcoach.widget.autolayoutview.EditTemplateDescEntity

import io.reactivex.rxjava3.core.Observable

import org.greenrobot.eventbus.EventBus

class ContactEditViewModel(baseView: BaseView) : ViewModel(baseView) {
    companion object{
        var Edit_METHOD = "pp.clientContact.contact_save"
        //联系人详情
        var DETAIL_METHOD = "pp.contact.contact_particulars"

        var GET_CONTACT_CUSTOM_FIELDS = "pp.contact.get_custom_fields"
    }

    /**
     * Adds contact_id (empty when id is null), the token and the custom fields to the caller's
     * map, which is changed in place. customList is sent as a JSON string inside the JSON body, so
     * it is encoded twice.
     */
    fun edit( id:String?, data: HashMap<String, Any>, customList : ArrayList<HashMap<String, Any>>) {
        data["contact_id"] = id ?: ""
        data["token"] = getToken()
        var customListJsonStr = JSONExtension.toJSONString(customList)
        data["custom_fields"]  = customListJsonStr

        var updateView = getView() as UpdateView
        val observable = doPost(Edit_METHOD, JSONExtension.toJSONString(data))
        observable
            ?.flatMap {
                val json = JSONExtension.toJSONString(it)
                Observable.just(json)
            }
            ?.subscribe(object : RxSubscriber<String>() {
            override fun _onNext(t: String) {
                // OnContactDetailRefresh subscribers are notified before the view gets
                // onUpdateSuccess.
                EventBus.getDefault().post(Event.OnContactDetailRefresh())
                updateView.onUpdateSuccess(t)
            }
            override fun _onError(msg: String?) {
                updateView.onUpdateFail(msg)
            }
        })
    }

    /**
     * Each id is added only when non-null. The detail request is made only after the template
     * emits, so editTemplateDescEntity is already set when refreshComplete runs. If the template
     * call fails, the detail call is never made.
     */
    fun loadEditData(id: String?, clientId:String?){
        var map = HashMap<String, Any>()
        if(id!=null) {
            map["contact_id"] = id
        }
        if(clientId!=null) {
            map["client_id"] = clientId
        }
        map["token"] = getToken()
        val baseView = baseView as RefreshItemView<Map<String, Any>>
        loadFieldTemplate()?.flatMap {
            return@flatMap   doPostNoDialog(DETAIL_METHOD, JSONExtension.toJSONString(map))
        }?.flatMap {
            // Round-trips the response through a JSON string to hand the view a plain Map.
            return@flatMap   Observable.just(JSONExtension.parseMap(JSONExtension.toJSONString(it)) )
        }?.subscribe(object : RxSubscriber<Map<String, Any>>(){
            override fun _onNext(t: Map<String, Any>) {
                baseView.refreshComplete(t)
            }

            override fun _onError(msg: String?) {
                baseView.refreshFail(msg)
            }
        })
    }

    /**
     * Parses the response as an array of ProjectCustomBean for the list view.
     */
    fun loadContactCustomWithContactID(contactid: String?){
        val baseView = baseView as RefreshListView<ProjectCustomBean>
        val map = HashMap<String, Any>()
        map["token"] = getToken()
        map["contact_id"] = contactid.toString()
        doPostNoDialog(GET_CONTACT_CUSTOM_FIELDS,JSONExtension.toJSONString(map))
            ?.map {
                var responseStr = JSONExtension.toJSONString(it)
                Log.d("**", responseStr)
                JSONExtension.parseArray(responseStr, ProjectCustomBean::class.java)
            }?.subscribe(object : RxSubscriber<List<ProjectCustomBean>>() {
                override fun _onNext(t: List<ProjectCustomBean>) {
                    baseView.refreshComplete(t)

                }

                override fun _onError(msg: String?) {
                    baseView.refreshFail(msg)
                }
            })
    }

    /**
     * The template is posted only after refreshLoginUserInfo emits. If that call returns null,
     * this returns null and loadEditData sends nothing.
     */
    private fun loadFieldTemplate(): Observable<EditTemplateDescEntity>? {
        val map = HashMap<String, Any>()
        map["token"] = getToken()
        map["access"] = "contact_edit"
        // App version code, 0 when it can't be read
        map["number"] = (context?.packageManager?.getPackageInfo(context?.packageName.orEmpty(), 0)?.versionCode ?: 0).toString()
        return refreshLoginUserInfo()?.flatMap { doPostNoDialog("pp.template.index", JSONExtension.toJSONString(map))?.map {
            val json = JSONExtension.toJSONString(it)
            com.dalrerel.cloudcoach.im.utils.Log.d("**********",json)
            // Overwritten on every template response, as a side effect of the map step.
            editTemplateDescEntity = JSONExtension.parseObject(json, EditTemplateDescEntity::class.java)
            return@map editTemplateDescEntity
        } }
    }

    /**
     * Latest parsed edit template, null until the first template response.
     */
    var editTemplateDescEntity: EditTemplateDescEntity? = null
}
