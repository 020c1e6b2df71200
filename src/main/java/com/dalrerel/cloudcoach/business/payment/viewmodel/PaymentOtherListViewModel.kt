/*
 * Loads the data related to one payment by reusing the contract related-data screen logic. It
 * posts the token and payment id to the payment endpoint, parses the reply into a
 * PaymentOtherDataEntity, and delivers it through the view's refresh callbacks.
 */
package com.dalrerel.cloudcoach.business.payment.viewmodel

import com.dalrerel.cloudcoach.business.contract.viewmodel.ContractOtherListViewModel
import com.dalrerel.cloudcoach.business.payment.model.PaymentOtherDataEntity
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Log
import io.reactivex.rxjava3.core.Observable

class PaymentOtherListViewModel
/**
 * 构造
 *
 * @param baseView
 */
(baseView: BaseView) : ContractOtherListViewModel(baseView) {


    override fun handleRefresh(observable: Observable<Any>?) {
        // The view must implement RefreshItemView, and each stream item must be the
        // PaymentOtherDataEntity built by parseData, or the casts fail.
        val view = this.view as RefreshItemView<PaymentOtherDataEntity>
        observable?.flatMap { o -> Observable.just(o as PaymentOtherDataEntity) }?.subscribe(object : RxSubscriber<PaymentOtherDataEntity>() {
            override fun _onNext(t: PaymentOtherDataEntity?) {
                view.refreshComplete(t)
            }

            override fun _onError(msg: String?) {
                view.refreshFail(msg)
            }
        })
    }

    override fun getParams(): Map<String, Any> {
        val map = HashMap<String, Any>()
        map["token"] = token
        // id is inherited; a null id is sent as an empty string, and no paging fields are sent.
        map["paymentid"] = id ?: ""
        return map
    }

    override fun parseData(json: String): Observable<Any> {
        Log.d("**************", json)
        return Observable.just(JSONExtension.parseObject(json, PaymentOtherDataEntity::class.java))

    }

    override fun getMethod(): String = "PP.AppInvoicePayment.get_payment_related_data"
}
