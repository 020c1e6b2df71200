/*
 * Drives a payment detail screen. On refresh it posts the token and payment id to the detail
 * method, parseData turns the reply into a PaymentDetailDataEntity, and handleRefresh hands it to
 * the view's refresh callbacks. The apply, accept and refuse actions each post their own method
 * through exePost and report through the view's load callbacks. Every request reads the shared id
 * field, so id must be set first. The view given at construction must be both a RefreshItemView
 * and a LoadItemView, or the casts fail.
 */
package com.dalrerel.cloudcoach.business.payment.viewmodel

import com.dalrerel.cloudcoach.business.payment.model.PaymentDetailDataEntity
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.comm.viewmodel.CommFilterViewModel
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Log
import io.reactivex.rxjava3.core.Observable

class PaymentDetailViewModel
/**
 * 构造
 *
 * @param baseView
 */
(baseView: BaseView) : CommFilterViewModel(baseView) {

    // This payment id is sent with every request, and null is sent as an empty string.
    var id: String? = ""

    override fun getFilterParams(): HashMap<String, Any> {
        TODO("Not yet implemented")
    }

    override fun getFilterMethod(): String {
        TODO("Not yet implemented")
    }

    override fun getParams(): Map<String, Any> {
        val map = HashMap<String, Any>()
        map["token"] = token
        map["paymentid"] = id ?: ""
        return map
    }

    override fun getMethod(): String = "PP.AppInvoicePayment.get_payment_data"

    override fun handleRefresh(observable: Observable<Any>?) {
        // This is an unchecked cast; the stream items must be the PaymentDetailDataEntity produced
        // by parseData.
        val view = this.view as RefreshItemView<PaymentDetailDataEntity>
        observable?.flatMap { o -> Observable.just(o as PaymentDetailDataEntity) }?.subscribe(object : RxSubscriber<PaymentDetailDataEntity>() {

            override fun _onError(msg: String?) {
                view.refreshFail(msg)
            }

            override fun _onNext(t: PaymentDetailDataEntity?) {
                view.refreshComplete(t)
            }
        })
    }

    override fun parseData(json: String): Observable<Any> {
        Log.d("**************", json)
        return Observable.just(JSONExtension.parseObject(json, PaymentDetailDataEntity::class.java))

    }

    private fun exePost(method: String, params: HashMap<String, Any?>) {
        val view = this.view as LoadItemView<Any>
        val observable = doPost(method, JSONExtension.toJSONString(params))
        // The post's own reply is dropped. Once it emits, request() is subscribed, whatever it
        // emits goes to loadComplete, and errors from either step reach _onError.
        observable?.flatMap { request() }?.subscribe(object : RxSubscriber<Any>() {
            override fun _onError(msg: String?) {
                view.loadFail(msg)
            }

            override fun _onNext(t: Any?) {
                view.loadComplete(t)
            }

        })
    }

    /**
     * 申请审核回款
     *
     */
    fun apply() {
        val map = HashMap<String, Any?>()
        map["token"] = token
        map["paymentid"] = id ?: ""
        exePost(APPLY_AUDIT_PAYMENT, map)
    }

    /**
     * 审核通过
     *
     */
    fun accept() {
        val map = HashMap<String, Any?>()
        map["token"] = token
        map["paymentid"] = id ?: ""
        exePost(ACCEPT, map)
    }

    /**
     * 审核不通过
     *
     */
    fun refuse(content: String) {
        val map = HashMap<String, Any?>()
        map["token"] = token
        map["paymentid"] = id ?: ""
        // refuse is the only action that adds a field, the rejection text, to the token and
        // payment id.
        map["content"] = content
        exePost(REFUSE, map)
    }

    companion object {

        /**
         * 申请审核回款方法
         */
        const val APPLY_AUDIT_PAYMENT = "PP.AppInvoicePayment.apply_audit_payment"
        /**
         * 接受方法
         */
        const val ACCEPT = "PP.AppInvoicePayment.accept"

        /**
         * 拒绝方法
         */
        const val REFUSE = "PP.AppInvoicePayment.refuse"
    }
}
