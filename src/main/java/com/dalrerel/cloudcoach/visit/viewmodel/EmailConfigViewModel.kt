/*
 * Saves a user's mail settings by posting the address, password, mark and token as JSON to
 * pp.visit.updateUserMail. The result goes to the base view, which must implement SaveView.
 */
package com.dalrerel.cloudcoach.visit.viewmodel

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.visit.view.SaveView

class EmailConfigViewModel(baseView: BaseView) : ViewModel(baseView) {

    companion object {
        const val METHOD = "pp.visit.updateUserMail"
    }


    fun save(email: String, password: String, mark: Int) {
        val view = getBaseView() as SaveView
        val params = HashMap<String, Any>()
        params["umail"] = email
        params["mark"] = mark
        params["upass"] = password
        params["token"] = getToken()
        // The response is serialized again to a JSON string, which becomes the success message. If
        // doPost returns null, no callback happens.
        doPost(METHOD, JSONExtension.toJSONString(params))?.map {
            JSONExtension.toJSONString(it)
        }?.subscribe(EmailConfigSaveSubscriber(view))
    }
}
