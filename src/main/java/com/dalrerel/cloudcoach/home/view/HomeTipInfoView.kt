/*
 * Receives a loaded list of tip items on success, or a message when loading fails.
 */
package com.dalrerel.cloudcoach.home.view

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.model.TipInfoItem

interface HomeTipInfoView : BaseView {
    fun onLoadComplete(dataList: MutableList<TipInfoItem>?)
    fun onLoadFail(msg: String?)
}
