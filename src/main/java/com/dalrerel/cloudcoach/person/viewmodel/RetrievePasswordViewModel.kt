/*
 * Drives the password-recovery screen with two requests: getVerifyCode asks the server to send a
 * code for a username, and retrievePassword submits the username, the new password and that code.
 * Each outcome goes to a RetrievePasswordView callback. After a successful code request, the
 * supplied button is disabled and counts down once per second for MAX_TIME seconds before it can
 * be pressed again.
 */
package com.dalrerel.cloudcoach.person.viewmodel

import android.widget.Button

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Md5
import com.dalrerel.cloudcoach.person.view.RetrievePasswordView

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

import java.util.HashMap
import java.util.concurrent.TimeUnit

class RetrievePasswordViewModel(baseView: BaseView) : ViewModel(baseView) {
    companion object{
        var VERIFY_PHONE = "pp.user.verify_phone"
        var RETRIEVE_PASSWORD = "pp.user.retrieve_password"
    }

    /**
     * Countdown length in seconds. startWaitCode reads it for the take count and again at every
     * tick.
     */
    var MAX_TIME:Long = 60

    fun getVerifyCode(username: String, codeButton: Button){
        val data = HashMap<String, Any>()
        data["username"] = username
        val authInfoView : RetrievePasswordView = view as RetrievePasswordView
        this.doPost(VERIFY_PHONE, JSONExtension.toJSONString(data))
            ?.subscribe(object : RxSubscriber<Any>(){
                override fun _onNext(t: Any?) {
                    // The countdown starts only after the server accepts the request, so a failed
                    // request leaves the button usable.
                    startWaitCode(codeButton)
                    authInfoView.onVerifySuccess()
                }

                override fun _onError(msg: String?) {
                    authInfoView.onVerifyFail(msg)
                }
            })

    }

    fun retrievePassword(username:String, passport:String, code:String){
        val data = HashMap<String, Any>()
        data["username"] = username
        // The password is passed through Md5.getMD5, and only that result goes into the request.
        data["passport"] = Md5.getMD5(passport)
        data["code"] = code

        val authInfoView : RetrievePasswordView = view as RetrievePasswordView
        this.doPost(RETRIEVE_PASSWORD, JSONExtension.toJSONString(data))
            ?.subscribe(object : RxSubscriber<Any>(){
                override fun _onNext(t: Any?) {
                    authInfoView.onRetrieveSuccess()
                }

                override fun _onError(msg: String?) {
                    authInfoView.onRetrieveFail(msg)
                }

                override fun _onComplete() {

                }
            })
    }

    private fun startWaitCode(codeButton: Button){
        // Stays disabled for the whole countdown so that no second code request can start in the
        // meantime.
        codeButton.isEnabled = false
        // Count down from MAX_TIME to 0, then stop
        Observable.interval(0, 1, TimeUnit.SECONDS)
            .take(MAX_TIME + 1)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.newThread())
            .subscribe(object : RxSubscriber<Long>() {
                // With MAX_TIME 60, take(61) emits ticks 0 to 60, so the label shows 60 down to 0
                // after the retry text. The first tick fires at once.
                override fun _onNext(aLong: Long?) {
                    codeButton.text = "重新获取"+(MAX_TIME-aLong!!)
                    // The last tick restores the button itself instead of waiting for the stream
                    // to complete.
                    if (MAX_TIME == aLong) {
                        _onComplete()
                    }
                }

                override fun _onComplete() {
                    codeButton.isEnabled = true
                    codeButton.text = "获取验证码"
                }

                override fun _onError(msg: String) {

                }
            })
    }

}
