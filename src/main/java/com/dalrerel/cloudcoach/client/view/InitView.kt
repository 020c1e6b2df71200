/*
 * Callbacks for an init step: a plain success signal or a failure message.
 */
package com.dalrerel.cloudcoach.client.view

import com.dalrerel.cloudcoach.comm.view.BaseView

/**
 * Description :初始化回调
 */
interface InitView : BaseView{

    fun onInitSuccess()

    fun onInitFail(t: String?)

}
