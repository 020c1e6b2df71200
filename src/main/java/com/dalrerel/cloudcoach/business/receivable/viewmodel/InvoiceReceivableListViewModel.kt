/*
 * Reuses the shared receivable list loading, but sends "invoice" as the request's "type"
 * parameter.
 */
package com.dalrerel.cloudcoach.business.receivable.viewmodel

import com.dalrerel.cloudcoach.comm.view.BaseView

class InvoiceReceivableListViewModel(baseView: BaseView) : ReceivableListViewModel(baseView){

    override fun getKey(): String {
        return "invoice"
    }
}
