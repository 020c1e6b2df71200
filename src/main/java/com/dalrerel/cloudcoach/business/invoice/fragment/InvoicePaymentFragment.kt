/*
 * Lists one invoice's payments on the shared payment list screen, hiding its top search bar and
 * handing invoiceid to the view model.
 */
package com.dalrerel.cloudcoach.business.invoice.fragment

import android.view.View
import android.widget.RelativeLayout
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.business.invoice.viewmodel.InvoicePaymentListViewModel
import com.dalrerel.cloudcoach.business.payment.fragment.PaymentListFragment
import com.dalrerel.cloudcoach.business.payment.viewmodel.PaymentListViewModel

class InvoicePaymentFragment : PaymentListFragment() {
    var invoiceid = ""
    private val viewModel: InvoicePaymentListViewModel by lazy {
        InvoicePaymentListViewModel(this)
    }

    override fun getListTool(): PaymentListViewModel {
        (view?.findViewById<RelativeLayout>(R.id.topSearchView) as RelativeLayout).visibility = View.GONE
        // Copied on each call, so an invoiceid set before any later call reaches the same view
        // model.
        viewModel.invoiceid = invoiceid
        return viewModel
    }

}
