/*
 * Gives the invoice list screen one lazily built view model and sets its type from getListType, 0
 * unless a subclass overrides it.
 */
package com.dalrerel.cloudcoach.business.invoice.fragment

import com.dalrerel.cloudcoach.business.invoice.model.InvoiceDataEntity
import com.dalrerel.cloudcoach.business.invoice.viewmodel.InvoiceListViewModel
import com.dalrerel.cloudcoach.comm.view.PageView

open class MyInvoiceFragment : InvoiceListFragment(), PageView<InvoiceDataEntity.ListEntity> {
    protected open fun getListType(): Int = 0
    /**
     * Built on first use; later calls reuse this instance.
     */
    private val viewModel: InvoiceListViewModel by lazy {
        InvoiceListViewModel(this)
    }

    override fun getListTool(): InvoiceListViewModel {
        viewModel.type = getListType()
        return viewModel
    }
}
