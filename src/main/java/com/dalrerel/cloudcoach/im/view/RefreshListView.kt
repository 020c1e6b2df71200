/*
 * View contract that reports a refreshed, nullable list of T, or a nullable failure message.
 */
package com.dalrerel.cloudcoach.im.view

import com.dalrerel.cloudcoach.im.comm.view.BaseView

interface RefreshListView<T> : BaseView {
    fun refreshFail(msg: String?)
    fun refreshComplete(list: List<T>?)
}
