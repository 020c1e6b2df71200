/*
 * Reuses the whole receivable list screen but fills the shared viewModel slot with an
 * InvoiceReceivableListViewModel, so only the data source differs.
 */
package com.dalrerel.cloudcoach.business.receivable.fragment

import com.dalrerel.cloudcoach.business.receivable.viewmodel.InvoiceReceivableListViewModel
import com.dalrerel.cloudcoach.business.receivable.viewmodel.ReceivableListViewModel

class InvoiceReceivableFragment : AllReceivableFragment() {
    override fun getListViewModel(): ReceivableListViewModel? {
        if (viewModel == null) {
            viewModel = InvoiceReceivableListViewModel(this)
        }
        return viewModel
    }
}
