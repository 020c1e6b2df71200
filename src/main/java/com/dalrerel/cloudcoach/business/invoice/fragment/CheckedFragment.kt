/*
 * Reuses MyInvoiceFragment unchanged except that getListType returns 2.
 */
package com.dalrerel.cloudcoach.business.invoice.fragment

class CheckedFragment : MyInvoiceFragment() {
    override fun getListType(): Int {
        return 2
    }
}
