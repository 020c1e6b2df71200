/*
 * Reuses InvoiceListFragment to list one contract's invoices. getListTool hides the top search
 * view and supplies a ContractInvoiceListViewModel carrying contractId.
 */
package com.dalrerel.cloudcoach.business.contract.fragment

import android.view.View
import android.widget.RelativeLayout
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.business.contract.viewmodel.ContractInvoiceListViewModel
import com.dalrerel.cloudcoach.business.invoice.fragment.InvoiceListFragment
import com.dalrerel.cloudcoach.business.invoice.viewmodel.InvoiceListViewModel

/**
 * 合同发票列表
 */
class ContractInvoiceFragment: InvoiceListFragment() {
    /**
     * Copied into the view model only when getListTool runs, so it must be set first.
     */
    var contractId = ""
    private val viewModel: ContractInvoiceListViewModel by lazy {
        ContractInvoiceListViewModel(this)
    }

    /**
     * Throws if the view or topSearchView is missing.
     */
    override fun getListTool(): InvoiceListViewModel {
        (view?.findViewById<View>(R.id.topSearchView) as RelativeLayout).visibility = View.GONE
        viewModel.contractId = contractId
        return viewModel
    }
}
