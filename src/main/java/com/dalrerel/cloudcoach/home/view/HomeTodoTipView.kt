/*
 * Receives the combined data of HomeTodoAndTipViewModel on success, or a message when loading
 * fails.
 */
package com.dalrerel.cloudcoach.home.view

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.home.viewmodel.HomeTodoAndTipViewModel

interface HomeTodoTipView : BaseView {
    fun onSuccess(data: HomeTodoAndTipViewModel.Data)
    fun onFail(msg: String?)
}
