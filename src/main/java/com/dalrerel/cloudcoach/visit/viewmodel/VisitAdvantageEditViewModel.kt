/*
 * Saves the "specialadvantage" section of a visit. It posts the visit id, content and token as
 * JSON to "pp.visit.updateVisitReady" with no dialog. The response is turned back into JSON,
 * logged, and passed to the view's update callbacks.
 */
package com.dalrerel.cloudcoach.visit.viewmodel

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.UpdateView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Log

class VisitAdvantageEditViewModel(baseView: BaseView): VisitEditModelViewModel(baseView) {

    fun saveData(visitId: String?, content: String) {
        val map = HashMap<String, String>()
        // A null visitId is sent as the text "null", because toString is called on a nullable
        // value.
        map["visit_id"] = visitId.toString()
        map["content"] = content
        map["catalog"] = "specialadvantage"
        map["token"] = getToken()
        // The view given to this model must implement UpdateView, or this cast throws.
        val baseView = this.baseView as UpdateView
        val observable = doPostNoDialog("pp.visit.updateVisitReady", JSONExtension.toJSONString(map))
        observable?.map { logResponse(it) }?.subscribe(object : RxSubscriber<String>() {

            override fun _onNext(t: String?) {
                baseView.onUpdateSuccess(t)
            }

            override fun _onError(msg: String?) {
                baseView.onUpdateFail(msg)
            }

        })
    }

    /**
     * Serializes the raw response, logs it at debug level, and returns that JSON string for
     * onUpdateSuccess.
     */
    private fun logResponse(o: Any):String{
        val json = JSONExtension.toJSONString(o)
        Log.d("*****************",json)
        return json
    }

}
