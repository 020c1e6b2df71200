/*
 * Drives a visit e-mail screen by loading a mail template, reading the user's mail configuration
 * and posting a mail. Each request puts the session token and any other values in a map,
 * serializes it to JSON and posts it under one of the companion method names. The response is
 * serialized back to JSON text and then either parsed into an entity or passed on as that text.
 * The result goes to the host view, cast to the callback interface that the method needs. The
 * email, cc, title and content fields are filled through the setters and read by postSendEmail
 * when it builds its request.
 */
package com.dalrerel.cloudcoach.visit.viewmodel

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Log
import com.dalrerel.cloudcoach.visit.model.VisitEmailConfigEntity
import com.dalrerel.cloudcoach.visit.model.VisitEmailTempEntity
import com.dalrerel.cloudcoach.visit.view.CheckEmailConfigView
import com.dalrerel.cloudcoach.visit.view.EmailConfigView
import com.dalrerel.cloudcoach.visit.view.SendEmailView

import io.reactivex.rxjava3.core.Observable

open class SendEmailViewModel : ViewModel {
    companion object {
        /**
         * postSendEmail sends this as the catalog when its sendType argument is null.
         */
        val TYPE_SUMMARY: String = "summary"
        val TYPE_RESERVATION: String = "reservation"
        public const val GET_DATA: String = "pp.visit.getTemplate"
        public const val GET_EMAIL_CONFIG: String = "pp.visit.sendType"
        private val SEND_EMAIL_METHOD: String = "pp.visit.sendMail"
    }

    /**
     * Only setSendType writes this field. postSendEmail reads its own sendType parameter instead,
     * which shadows this field.
     */
    @JvmField var sendType: String? = null
    @JvmField var title: String? = null
    @JvmField var content: String? = null
    @JvmField var cc: String? = null
    @JvmField var email: String? = null

    constructor(baseView: BaseView) : super(baseView) {

    }


    fun loadData(visitId: String?) {
        // The host view must implement RefreshItemView of VisitEmailTempEntity; otherwise this
        // cast throws before any request is made.
        var view: RefreshItemView<VisitEmailTempEntity> = baseView as RefreshItemView<VisitEmailTempEntity>
        var params = hashMapOf(
            "token" to token,
        )

        this.doPostNoDialog(GET_DATA, JSONExtension.toJSONString(params))
            ?.map {
                // Turning the response back into JSON text lets any response type be parsed into
                // VisitEmailTempEntity.
                var str = JSONExtension.toJSONString(it);
                Log.d("******************", str)
                JSONExtension.parseObject(str, VisitEmailTempEntity::class.java)
            }
            ?.subscribe(object : RxSubscriber<VisitEmailTempEntity>() {
                override fun _onNext(t: VisitEmailTempEntity) {
                    view.refreshComplete(t)
                }

                override fun _onError(msg: String) {
                    view.refreshFail(msg)
                }
            })
    }


    /**
     * These accessors read and write the same public fields that postSendEmail turns into request
     * values.
     */
    fun getEmail(): String? {
        return email
    }

    fun setEmail(email: String?) {
        this.email = email
    }

    fun getCc(): String? {
        return cc
    }

    fun setCc(cc: String?) {
        this.cc = cc
    }

    fun getContent(): String? {
        return content
    }

    fun setContent(content: String?) {
        this.content = content
    }

    fun getTitle(): String? {
        return title
    }

    fun setTitle(title: String?) {
        this.title = title
    }

    fun setSendType(sendType: String?) {
        this.sendType = sendType
    }

    fun loadSendHistory() {

    }


    /**
     * 用户检查是否配置邮箱
     */
    fun checkEmailConfig() {
        // checkEmailConfig and startEmailConfig share the request in getEmailConfig but report to
        // different view interfaces, so the host must implement CheckEmailConfigView here.
        var view: CheckEmailConfigView? = baseView as CheckEmailConfigView
        this.getEmailConfig()
            ?.subscribe(object : RxSubscriber<VisitEmailConfigEntity>() {
                override fun _onNext(t: VisitEmailConfigEntity) {
                    view?.onCheckSuccess(t)
                }

                override fun _onError(msg: String) {
                    view?.onCheckFail(msg)
                }
            })
    }

    /**
     * Because of the safe calls, this returns null when doPost does, and the callers' ?.subscribe
     * then sends no request.
     */
    private fun getEmailConfig(): Observable<VisitEmailConfigEntity>? {
        var params = hashMapOf(
            "token" to token
        )
        return this.doPost(GET_EMAIL_CONFIG, JSONExtension.toJSONString(params))
            ?.map {
                var str = JSONExtension.toJSONString(it);
                Log.d("******************", str)
                JSONExtension.parseObject(str, VisitEmailConfigEntity::class.java)
            }
    }


    fun startEmailConfig() {
        // The host must implement EmailConfigView; onLoadSuccess receives the same entity that
        // onCheckSuccess gets in checkEmailConfig.
        var view: EmailConfigView? = baseView as EmailConfigView
        this.getEmailConfig()
            ?.subscribe(object : RxSubscriber<VisitEmailConfigEntity>() {
                override fun _onNext(t: VisitEmailConfigEntity) {
                    view?.onLoadSuccess(t)
                }

                override fun _onError(msg: String) {
                    view?.onLoadFail(msg)
                }
            })
    }

    fun postSendEmail(visitId: String?, sendType: String?, emailConfig: VisitEmailConfigEntity?) {
        var view: SendEmailView? = baseView as SendEmailView
        var params = hashMapOf<String, Any?>()
        // The email address is sent under both "email" and "sendMail". Every null field becomes an
        // empty string, so every key is always present.
        params.put("email", email ?: "")
        // "mark" is the configuration's sendtype as text. It is empty when either emailConfig or
        // its sendtype is null.
        params.put("mark", emailConfig?.sendtype?.toString() ?: "")
        params.put("sendMail", email ?: "")
        params.put("sendCC", cc ?: "")
        params.put("sendTitle", title ?: "")
        params.put("sendBody", content ?: "")
        params.put("visit_id", visitId ?: "")
        // For example, a null sendType sends catalog "summary", and "reservation" is sent as
        // given.
        params.put("catalog", sendType ?: TYPE_SUMMARY)
        params.put("token", token)
        this.doPost(SEND_EMAIL_METHOD, JSONExtension.toJSONString(params))
            ?.map {
                // The success payload is the raw response JSON text, which onSendSuccess receives
                // unparsed.
                var str = JSONExtension.toJSONString(it);
                Log.d("*************", str)
                str
            }
            ?.subscribe(object : RxSubscriber<String>() {
                override fun _onNext(t: String) {
                    view?.onSendSuccess(t);
                }

                override fun _onError(msg: String) {
                    view?.onSendFail(msg);
                }
            })
    }


}
