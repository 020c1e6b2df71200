/*
 * Loads the audit log for one payment by reusing the invoice audit-log screen logic. Only the
 * request parameters, the remote method and the parsing step are replaced, so the inherited view
 * receives an InvoiceAuditDataEntity built from the payment endpoint's reply.
 */
package com.dalrerel.cloudcoach.business.payment.viewmodel

import com.dalrerel.cloudcoach.business.invoice.model.InvoiceAuditDataEntity
import com.dalrerel.cloudcoach.business.invoice.viewmodel.InvoiceAuditLogListViewModel
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Log
import io.reactivex.rxjava3.core.Observable

class PaymentAuditLogListViewModel
/**
 * 构造
 *
 * @param baseView
 */
(baseView: BaseView) : InvoiceAuditLogListViewModel(baseView) {


    override fun getParams(): MutableMap<String, Any> {
        val map = HashMap<String, Any>()
        map["token"] = token
        // The map holds only non-null values, so a null id is sent as an empty string.
        map["paymentid"] = id ?: ""
        return map
    }

    override fun getMethod(): String = "PP.AppInvoicePayment.getPaymentDetail"

    override fun parseData(json: String): Observable<Any> {
        Log.d("**************", json)
        return Observable.just(JSONExtension.parseObject(json, InvoiceAuditDataEntity::class.java))

    }
}
