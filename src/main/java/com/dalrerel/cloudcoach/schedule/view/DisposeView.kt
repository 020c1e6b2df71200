/*
 * Callback pair for the outcome of a dispose request; both sides receive only a nullable string.
 */
package com.dalrerel.cloudcoach.schedule.view

import com.dalrerel.cloudcoach.comm.view.BaseView

interface DisposeView : BaseView {
    fun onDisposeSuccess(msg: String?)
    fun onDisposeFail(t: String?)

}
