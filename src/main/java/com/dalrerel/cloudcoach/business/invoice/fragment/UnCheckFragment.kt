/*
 * Invoice list that asks its view model for list type 1 instead of the default 0.
 */
package com.dalrerel.cloudcoach.business.invoice.fragment

class UnCheckFragment : MyInvoiceFragment() {
    override fun getListType(): Int = 1
}
