/*
 * Submits a new password for the stored user and tells a ChangePasswordView whether the server
 * accepted it.
 */
package com.dalrerel.cloudcoach.person.viewmodel

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Md5
import com.dalrerel.cloudcoach.person.view.ChangePasswordView
import com.dalrerel.cloudcoach.utils.Preference

class ChangePasswordViewModel(baseView: BaseView) : ViewModel(baseView) {
    companion object{
        val CHANGE_PASSWORD = "pp.user.leader_save_pwd"
    }

    fun changePassword(password:String) {
        val params = HashMap<String, Any>()
        params["userid"] = Preference.getInstance(context).userId
        // The server receives Md5.getMD5(password) under the new_passport key, never the raw
        // password string.
        params["new_passport"] = Md5.getMD5(password)
        params["token"] = getToken()
        val view = getView() as ChangePasswordView
        doPost(
            CHANGE_PASSWORD, JSONExtension.toJSONString(params)
        )?.subscribe(object :RxSubscriber<Any>(){
            // The reply body is ignored; any emitted value counts as success.
            override fun _onNext(data: Any) {
                view.onSuccess()
            }

            override fun _onError(msg: String?) {
                view.onFail(msg)
            }

        })
    }

}
