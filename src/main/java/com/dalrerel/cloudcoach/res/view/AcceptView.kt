/*
 * Callback pair reporting whether an accept request succeeded or failed with a message.
 */
package com.dalrerel.cloudcoach.res.view

import com.dalrerel.cloudcoach.comm.view.BaseView

/**
 * 接受接口回调
 * */
interface AcceptView : BaseView {

    fun onAcceptSuccess()

    fun onAcceptFail(t: String?)

}
