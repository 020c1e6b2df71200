/*
 * Reuses the invoice audit log screen for payments, supplying a PaymentAuditLogListViewModel as
 * its list tool.
 */
package com.dalrerel.cloudcoach.business.payment.fragment

import com.dalrerel.cloudcoach.business.invoice.fragment.InvoiceAuditLogFragment
import com.dalrerel.cloudcoach.business.invoice.viewmodel.InvoiceAuditLogListViewModel
import com.dalrerel.cloudcoach.business.payment.viewmodel.PaymentAuditLogListViewModel

class PaymentAuditLogFragment : InvoiceAuditLogFragment() {

    override fun getListTool(): InvoiceAuditLogListViewModel {
        return viewModel
    }

    /**
     * The view model is created on first use and then reused for this fragment instance.
     */
    private val viewModel by lazy {
        PaymentAuditLogListViewModel(this)
    }
}
