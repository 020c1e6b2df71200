/*
 * Saves a visit's expectation text. saveData posts the visit id, content, the fixed catalog
 * "expect" and the token to the shared update method. It passes the response, turned back into a
 * JSON string, to onUpdateSuccess, or the error message to onUpdateFail.
 */
package com.dalrerel.cloudcoach.visit.viewmodel

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.UpdateView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Log

class VisitExpectEditViewModel(baseView: BaseView) : VisitEditModelViewModel(baseView) {
    fun saveData(visitId: String?, content : String) {
        val params: MutableMap<String?, String?> = HashMap()
        // toString on a null id gives the string "null" rather than omitting the key or sending an
        // empty value.
        params["visit_id"] = visitId.toString()
        params["content"] = content
        params["catalog"] = "expect"
        params["token"] = token
        // Unchecked cast: the attached view must implement UpdateView.
        val view = baseView as UpdateView
        doPostNoDialog(UPDATE_METHOD, JSONExtension.toJSONString(params))
            ?.map {
                val ss = JSONExtension.toJSONString(it)
                Log.d("*****************", ss)
                ss
            }
            ?.subscribe(object : RxSubscriber<String?>() {
                override fun _onNext(t: String?) {
                    view.onUpdateSuccess(t)
                }

                override fun _onError(msg: String?) {
                    view.onUpdateFail(msg)
                }
            })
    }
}
