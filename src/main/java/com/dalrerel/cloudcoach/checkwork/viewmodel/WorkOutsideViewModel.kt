/*
 * Submits an out-of-office clock record for audit by posting to the audit_start method. The
 * location, time and site fields are sent as empty strings, so only the clock id, audit id, text
 * and work type carry data. Success sends the re-serialized JSON response to the view, and
 * failures go to the view's update or error-code callbacks.
 */
package com.dalrerel.cloudcoach.checkwork.viewmodel

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.SubmitAddCodeView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension

import java.util.HashMap

class WorkOutsideViewModel(baseView: BaseView) : ViewModel(baseView) {
    private val method = "pp.clock.audit_start"


    fun apply(clockID: String?, audit_id: String?, work_type: String, audit_text: String?) {

        val map: MutableMap<String, String> = HashMap()
        map["token"] = getToken()
        map["clock_id"] = clockID.toString()
        map["audit_id"] = audit_id.toString()
        map["audit_text"] = audit_text ?: ""
        // These keys are still sent, but always with empty values.
        map["longitude"] = ""
        map["latitude"] = ""
        map["begintime"] = ""
        map["endtime"] = ""
        map["site_str"] = ""
        map["work_type"] = work_type

        val view: SubmitAddCodeView = baseView as SubmitAddCodeView
        doPost(method, JSONExtension.toJSONString(map))?.map {
            JSONExtension.toJSONString(it)
        }?.subscribe(object : RxSubscriber<String?>() {
            override fun _onNext(result: String?) {
                view.onUpdateSuccess(result)
            }

            override fun _onError(msg: String?) {
                view.onUpdateFail(msg)
            }

            // This overload also receives the server's error code; it runs the base handling first
            // and then passes the code to onBackCodeFail.
            override fun _onError(code: Int?, msg: String?, jsonData: String?) {
                super._onError(code, msg, jsonData)
                view.onBackCodeFail(code, msg)
            }
        })
    }
}
