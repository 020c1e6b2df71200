/*
 * Sends the add and update requests for a visit's base info, and the request that checks how
 * resources are selected, each as a JSON body through doPost. Save and update read id from the
 * response, post an add or update event, and give the id to a subscriber that reports to the view.
 * The base view must implement SaveView or ResSelectWayView for the matching call, or the cast
 * throws ClassCastException.
 */
package com.dalrerel.cloudcoach.visit.viewmodel

import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.visit.inteface.VisitCompleteListener
import com.dalrerel.cloudcoach.visit.view.ResSelectWayView
import com.dalrerel.cloudcoach.visit.view.SaveView
import org.greenrobot.eventbus.EventBus

open class BaseInfoViewModel(baseView: BaseView) : ViewModel(baseView) {

    private var visitCompleteListener: VisitCompleteListener? = null

    companion object {
        private const val ADD_METHOD = "pp.visit.addVisitBase"
        private const val UPDATE_METHOD = "pp.visit.updateVistBase"
        const val RES_IS_SELECT = "pp.resource.is_select_resource"
        protected val ACTIONPLAN_PLANLIST = "pp.actionplan.planlist"
    }

    fun setVisitCompleteListener(visitCompleteListener: VisitCompleteListener) {
        this.visitCompleteListener = visitCompleteListener
    }

    /**
     * Writes token into the caller's own map, so the HashMap passed in is changed. If doPost
     * returns null, nothing is subscribed and the view gets no callback.
     */
    fun saveData(data: HashMap<String, Any?>) {
        data["token"] = getToken()
        val view = getBaseView() as SaveView
        doPost(ADD_METHOD, JSONExtension.toJSONString(data))?.map {
            // The response is serialized again and parsed as a map only to read id.
            // OnAddVisitSuccess is posted here, before the subscriber calls onSaveSuccess.
            val id = JSONExtension.parseMap(JSONExtension.toJSONString(it)).get("id").toString()
            EventBus.getDefault().post(Event.OnAddVisitSuccess(id))
            return@map id
        }?.subscribe(BaseInfoSaveDataSubscriber(view))
    }

    fun updateData(data: HashMap<String, Any?>) {
        data["token"] = getToken()
        val view = getBaseView() as SaveView
        doPost(UPDATE_METHOD, JSONExtension.toJSONString(data))?.map {
            val id = JSONExtension.parseMap(JSONExtension.toJSONString(it)).get("id").toString()
            EventBus.getDefault().post(Event.OnUpdateVisitSuccess(id))
            return@map id
        }?.subscribe(BaseInfoUpdateDataSubscriber(view))
    }


    // 判断选择资源方式
    fun loadResIsSelect() {
        val params = HashMap<String, Any>()
        params.set("token", getToken())
        val view = getBaseView() as ResSelectWayView
        // The raw response is turned into a string with toString and passed on unchanged as the
        // way type.
        doPost(RES_IS_SELECT, JSONExtension.toJSONString(params))?.map {
            return@map it.toString()
        }?.subscribe(BaseInfoLoadResIsSelectSubscriber(view))
    }

}
