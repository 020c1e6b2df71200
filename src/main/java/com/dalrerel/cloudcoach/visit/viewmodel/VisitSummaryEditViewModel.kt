/*
 * Sends an edited visit summary to the server and reports the outcome to the attached view.
 * saveData packs the visit id, the summary values serialized as one JSON string and the token into
 * a parameter map, then posts it under UPDATE_METHOD. The response is turned back into a JSON
 * string and passed to onUpdateSuccess, while errors go to onUpdateFail.
 */
package com.dalrerel.cloudcoach.visit.viewmodel

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.UpdateView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Log

class VisitSummaryEditViewModel(baseView: BaseView) : VisitEditModelViewModel(baseView) {

    var agreement: String? = null
        private set

    var visitworry: String? = null
        private set

    var obtainpromise: String? = null
        private set

    var unknownlist: String? = null
        private set
    var nextPlan:String? = null
        private set


    /**
     * The base view must also implement UpdateView, or the cast below throws; a null visitId is
     * sent as the text "null".
     */
    fun saveData(visitId: String?, value: Map<String, String?>) {
        val method = UPDATE_METHOD
        baseView.run {
            this as UpdateView
            val param = HashMap<String, Any?>()
            param["visit_id"] = visitId.toString()
            param["list"] = JSONExtension.toJSONString(value)
            param["token"] = getToken()

            // If doPost returns null, the whole request chain is skipped and neither callback
            // runs.
            doPost(method, JSONExtension.toJSONString(param))?.map {
                val json = JSONExtension.toJSONString(it)
                Log.d("*****************", json)
                return@map json
            }?.subscribe(object : RxSubscriber<String>() {
                override fun _onNext(t: String?) {
                    this@run.onUpdateSuccess(t)
                }

                override fun _onError(msg: String?) {
                    this@run.onUpdateFail(msg)
                }
            })

        }

    }

    companion object {
        const val UPDATE_METHOD = "pp.visit.updateVisitSummary"
    }
}
