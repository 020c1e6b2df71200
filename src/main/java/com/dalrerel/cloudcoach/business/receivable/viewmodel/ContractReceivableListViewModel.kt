/*
 * Reuses the shared receivable list loading, but sends "contract" as the request's "type"
 * parameter.
 */
package com.dalrerel.cloudcoach.business.receivable.viewmodel

import com.dalrerel.cloudcoach.comm.view.BaseView

class ContractReceivableListViewModel(baseView: BaseView) : ReceivableListViewModel(baseView){

    override fun getKey(): String {
        return "contract"
    }
}
