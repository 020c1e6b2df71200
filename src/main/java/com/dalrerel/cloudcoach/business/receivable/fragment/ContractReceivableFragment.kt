/*
 * Reuses the whole receivable list screen but fills the shared viewModel slot with a
 * ContractReceivableListViewModel, so only the data source differs.
 */
package com.dalrerel.cloudcoach.business.receivable.fragment

import com.dalrerel.cloudcoach.business.receivable.viewmodel.ContractReceivableListViewModel
import com.dalrerel.cloudcoach.business.receivable.viewmodel.ReceivableListViewModel

class ContractReceivableFragment : AllReceivableFragment() {
    override fun getListViewModel(): ReceivableListViewModel? {
        if (viewModel == null) {
            viewModel = ContractReceivableListViewModel(this)
        }
        return viewModel
    }
}
