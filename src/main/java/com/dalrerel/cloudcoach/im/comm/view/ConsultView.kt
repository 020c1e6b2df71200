/*
 * Callbacks reporting whether a stop request succeeded, or failed with an optional message.
 */
package com.dalrerel.cloudcoach.im.comm.view

interface ConsultView: BaseView {

    fun onStopSuccess()
    fun onStopFail(t: String?)

}
