/*
 * Reuses the contract log screen for payments by overriding getListTool, so every request the
 * parent makes goes to a PaymentLogListViewModel with this fragment as callback.
 */
package com.dalrerel.cloudcoach.business.payment.fragment

import com.dalrerel.cloudcoach.business.contract.fragment.ContractLogFragment
import com.dalrerel.cloudcoach.business.contract.viewmodel.ContractLogListViewModel
import com.dalrerel.cloudcoach.business.payment.viewmodel.PaymentLogListViewModel

class PaymentLogFragment : ContractLogFragment() {

    private val viewModel by lazy {
        PaymentLogListViewModel(this)
    }

    override fun getListTool(): ContractLogListViewModel {
        return viewModel
    }

}
