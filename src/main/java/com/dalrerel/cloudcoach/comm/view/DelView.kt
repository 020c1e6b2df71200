package com.dalrerel.cloudcoach.comm.view

/**
 * Delete callbacks; the success payload is Any?, so implementers cast it themselves.
 */
interface DelView:BaseView {

    fun  onDelSuccess(t:Any?)

    fun  onDelFail(t:String?)
}
