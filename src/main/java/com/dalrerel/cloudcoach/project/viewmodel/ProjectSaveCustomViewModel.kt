/*
 * Fetches and saves client-specific custom fields through two remote methods and reports the
 * results to the attached view. loadAddCustom turns the response into ProjectCustomBean items for
 * a RefreshListView. saveCluesData posts edited values to a SaveView. Callers set client_id, and
 * isClientAdd_Custom for loading, before calling.
 */
package com.dalrerel.cloudcoach.project.viewmodel

import android.util.Log
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.project.model.ProjectCustomBean
import com.dalrerel.cloudcoach.visit.view.SaveView
import io.reactivex.rxjava3.core.Observable
import java.util.ArrayList
import java.util.HashMap

open class ProjectSaveCustomViewModel(baseView : BaseView) : ViewModel(baseView) {
    /**
     * When true, loadAddCustom also sends client_id; false or null requests the field list without
     * a client.
     */
    var isClientAdd_Custom : Boolean? = false
    var client_id : String? = ""
    companion object{
        var GET_CLUES_CUSTOM_FIELDS_LIST = "pp.client.client_special_custom_field"
        val SAVE_NEW_METHOD = "pp.client.save_client_special_custom_field"
    }

    /**
     * The view passed to the constructor must be a RefreshListView, or the cast throws
     * ClassCastException.
     */
    fun loadAddCustom() {
        val v = baseView as RefreshListView<ProjectCustomBean>
        val params = HashMap<String, Any>()
        params["token"] = getToken()
        if (isClientAdd_Custom == true){
            // toString() on a null client_id produces the text "null", not an empty value.
            params["client_id"] = client_id.toString()
        }

        doPostNoDialog(GET_CLUES_CUSTOM_FIELDS_LIST, JSONExtension.toJSONString(params))
            ?.map {
                val json = JSONExtension.toJSONString(it)
                Log.d("**", json)
                JSONExtension.parseArray(json, ProjectCustomBean::class.java)
            }
            ?.subscribe(object : RxSubscriber<List<ProjectCustomBean>>(){
                override fun _onNext(t: List<ProjectCustomBean>) {
                    v.refreshComplete(t)
                }

                override fun _onError(msg: String?) {
                    v.refreshFail(msg)
                }
            })
    }

    /**
     * 客户/联系人/线索编辑-保存
     */
    fun saveCluesData(customList: ArrayList<HashMap<String, Any>>) {
        val params = java.util.HashMap<String, Any>()
        params["token"] = getToken()
        params["array_data"] = customList
        // Unlike loading, client_id is sent on every save whatever isClientAdd_Custom holds.
        params["client_id"] = client_id.toString()
        val v = baseView as SaveView
        // The view must be a SaveView, and success delivers the response as a JSON string rather
        // than as a parsed object.
        doPost(SAVE_NEW_METHOD, JSONExtension.toJSONString(params))
            ?.map { o -> JSONExtension.toJSONString(o) }
            ?.subscribe(object : RxSubscriber<String?>() {
                override fun _onNext(t: String?) {
                    v.onSaveSuccess(t)
                }

                override fun _onError(msg: String?) {
                    v.onSaveFail(msg)
                }
            })
    }
}
