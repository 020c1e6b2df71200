/*
 * Callbacks that report a loaded QR URL or a failure message.
 */
package com.dalrerel.cloudcoach.act.view

import com.dalrerel.cloudcoach.comm.view.BaseView

interface LoadQRView : BaseView {

    fun loadQRComplete(url: String?)

    fun loadFail(t: String?)
}
