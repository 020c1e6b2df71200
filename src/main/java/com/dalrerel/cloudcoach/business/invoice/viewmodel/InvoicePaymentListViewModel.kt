/*
 * Lists the payments recorded against one invoice. Paging, parsing and view delivery are inherited
 * from PaymentListViewModel. Only the remote method and the request parameters are replaced here.
 */
package com.dalrerel.cloudcoach.business.invoice.viewmodel

import com.dalrerel.cloudcoach.business.payment.viewmodel.PaymentListViewModel
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.im.utils.JSONExtension

class InvoicePaymentListViewModel(baseView: BaseView) : PaymentListViewModel(baseView) {
    var invoiceid: String = ""

    override fun getMethod(): String {
        return "PP.AppInvoicePayment.InvoicePaymentList"
    }

    override fun getParams(): Map<String, Any> {
        val params = HashMap<String, Any>()
        params["token"] = token
        params["page_num"] = page
        params["page_count"] = page_count

        // The invoice id is sent as a one-key JSON object string in the filter parameter. An empty
        // invoiceid still sends the key, with an empty value.
        val filter = HashMap<String, Any>()
        filter["invoiceid"] = invoiceid
        val filterString = JSONExtension.toJSONString(filter)
        params["filter"] = filterString
        return params
    }
}
