/*
 * Narrows the inherited PaymentListViewModel to a single contract by overriding only the request
 * parameters and method name. Parsing and delivery stay as inherited.
 */
package com.dalrerel.cloudcoach.business.contract.viewmodel

import com.dalrerel.cloudcoach.business.payment.viewmodel.PaymentListViewModel
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.im.utils.JSONExtension

class ContractPaymentListViewModel(baseView: BaseView) : PaymentListViewModel(baseView) {
    var contractId: String = ""

    override fun getParams(): Map<String, Any> {
        val map = HashMap<String, Any>()
        map["token"] = getToken()
        map["page_num"] = page
        map["page_count"] = page_count
        val filter = HashMap<String, Any>()
        filter["contractid"] = contractId
        // The filter is sent as a serialized JSON string, not a nested map. If contractId is left
        // empty, the key is still sent with an empty value.
        map["filter"] = JSONExtension.toJSONString(filter)
        return map
    }

    override fun getMethod(): String {
        return "PP.AppInvoicePayment.ContractPaymentList"
    }
}
