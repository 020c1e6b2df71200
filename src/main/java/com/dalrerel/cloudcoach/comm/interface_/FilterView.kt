package com.dalrerel.cloudcoach.comm.interface_

import com.dalrerel.cloudcoach.comm.model.CommFilterEntity
import com.dalrerel.cloudcoach.comm.view.BaseView

interface FilterView : BaseView {

    /**
     * The list is nullable even on success, so implementers must check it before use.
     */
    fun onLoadFilterSuccess(list: MutableList<CommFilterEntity>?)

    fun onLoadFilterFail(msg: String?)
}
