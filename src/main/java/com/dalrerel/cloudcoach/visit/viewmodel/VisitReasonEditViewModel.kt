/*
 * Saves the visit reason text of a visit's preparation and reports the outcome to an UpdateView.
 * The request carries the VISIT_REASON catalog shared with VisitReadyViewModel and is posted
 * without a dialog. The response is re-serialized to a JSON string and passed to onUpdateSuccess.
 */
package com.dalrerel.cloudcoach.visit.viewmodel

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.UpdateView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Log

class VisitReasonEditViewModel(baseView: BaseView): VisitEditModelViewModel(baseView) {
    fun saveData(visitId: String?, content: String){
        val params = HashMap<String, Any?>().apply {
            // The string template turns a null visitId into the text "null" rather than omitting
            // the key.
            put("visit_id", "$visitId")
            put("content", content)
            put("catalog", VisitReadyViewModel.VISIT_REASON)
            put("token", getToken())
        }
        val view = baseView as UpdateView
        val observable = doPostNoDialog("pp.visit.updateVisitReady", JSONExtension.toJSONString(params))
        observable?.map {
            // This local shadows the content parameter; it holds the response as JSON, not the
            // saved text.
            val content = JSONExtension.toJSONString(it)
            Log.d("*****************", content)
            content
        }
            ?.subscribe(object: RxSubscriber<String>(){
                override fun _onNext(data: String?) {
                    view.onUpdateSuccess(data)
                }

                override fun _onError(error: String) {
                    view.onUpdateFail(error)

                }

            })
    }

}
