/*
 * View contract that reports one refreshed item of type T, or a failure message.
 */
package com.dalrerel.cloudcoach.im.view

import com.dalrerel.cloudcoach.im.comm.view.BaseView

interface RefreshItemView<T> : BaseView {
    fun refreshFail(msg: String)
    fun refreshComplete(t: T)
}
