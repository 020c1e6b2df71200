/*
 * Delivers a scanned contact result, possibly null, or a scan failure message.
 */
package com.dalrerel.cloudcoach.contact.view

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.contact.model.ScanContactModel

interface ScanCardView: BaseView {
    fun onScanFail(t: String?)
    fun onScanSuccess(t: ScanContactModel?)

}
