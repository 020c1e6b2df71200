/*
 * Narrows the shared invoice list to one contract by overriding only the request parameters and
 * the method name.
 */
package com.dalrerel.cloudcoach.business.contract.viewmodel

import com.dalrerel.cloudcoach.business.invoice.viewmodel.InvoiceListViewModel
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.im.utils.JSONExtension

//合同下的发票列表
class ContractInvoiceListViewModel(baseView: BaseView) : InvoiceListViewModel(baseView) {
    var contractId = ""
    override fun getParams(): Map<String, Any> {
        val map = HashMap<String, Any>()
        map["token"] = token
        map["page_num"] = page
        map["page_count"] = page_count
        // The filter travels as JSON text rather than as a nested map: contractId "12" gives
        // filter {"contractid":"12"}, and an unset id is sent as an empty string.
        var filter = HashMap<String,Any>()
        filter["contractid"] = contractId
        map["filter"] = JSONExtension.toJSONString(filter)
        return map
    }

    override fun getMethod(): String {
        return "PP.AppInvoice.ContractInvoiceList"
    }

}
