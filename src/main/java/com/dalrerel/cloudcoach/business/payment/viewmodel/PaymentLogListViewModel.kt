/*
 * Lists the paged change history of one payment by reusing the contract log list logic, swapping
 * in only the payment method and its parameters.
 */
package com.dalrerel.cloudcoach.business.payment.viewmodel

import com.dalrerel.cloudcoach.business.contract.viewmodel.ContractLogListViewModel
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.im.viewmodel.PageLoad

class PaymentLogListViewModel
/**
 * 构造
 *
 * @param baseView
 */
(baseView: BaseView) : ContractLogListViewModel(baseView), PageLoad {


    override fun getParams(): Map<String, Any> {
        val map = HashMap<String, Any>()
        map["token"] = token
        map["page_num"] = page
        // page, page_count and id all come from the parent class.
        map["paymentid"] = id ?: ""
        map["page_count"] = page_count
        return map
    }

    override fun getMethod(): String = "PP.AppInvoicePayment.getupdatemsg"
}
