/*
 * Reuses PaymentListFragment but gives it a view model scoped to one contract. Each getListTool
 * call hides the top search bar and copies contractId, so contractId must be set first.
 */
package com.dalrerel.cloudcoach.business.contract.fragment

import android.view.View
import android.widget.RelativeLayout
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.business.contract.viewmodel.ContractPaymentListViewModel
import com.dalrerel.cloudcoach.business.payment.fragment.PaymentListFragment
import com.dalrerel.cloudcoach.business.payment.viewmodel.PaymentListViewModel

class ContractPaymentFragment : PaymentListFragment() {
    private val viewModel: ContractPaymentListViewModel by lazy {
        ContractPaymentListViewModel(this)
    }
    var contractId: String = ""

    /**
     * requireView() throws without a view, so this only works while the view exists.
     */
    override fun getListTool(): PaymentListViewModel {
        requireView().findViewById<RelativeLayout>(R.id.topSearchView).visibility = View.GONE
        viewModel.contractId = contractId
        return viewModel
    }
}
