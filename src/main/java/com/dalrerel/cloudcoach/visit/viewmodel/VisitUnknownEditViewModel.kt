/*
 * Saves the free-text "unknownlist" content of a visit. saveData posts the visit id, the content,
 * a fixed catalog name and the token to the visit-ready update method. It serializes the response
 * to a JSON string and hands it to the view's success or failure callback.
 */
package com.dalrerel.cloudcoach.visit.viewmodel

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.UpdateView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Log

class VisitUnknownEditViewModel(baseView: BaseView) : VisitEditModelViewModel(baseView) {

    fun saveData(visitId: String?, content: String) {
        baseView.run {
            val param = HashMap<String, Any?>()
            param["visit_id"] = visitId.toString()
            param["content"] = content
            param["catalog"] = "unknownlist"
            param["token"] = getToken()
            // Casts the view so its update callbacks can be reached; a view that is not an
            // UpdateView makes this throw.
            this as UpdateView
            doPost("pp.visit.updateVisitReady", JSONExtension.toJSONString(param))?.map {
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
}
