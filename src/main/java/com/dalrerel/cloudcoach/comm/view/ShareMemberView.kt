package com.dalrerel.cloudcoach.comm.view

import com.dalrerel.cloudcoach.comm.model.CommShareModel

interface ShareMemberView:BaseView {

    /**
     * onCheckChange passes no arguments, only the signal that a check changed.
     */
    fun onCheckChange()
    fun onLoadSuccess(t: List<CommShareModel>?)
    fun onLoadFail(t: String?)
}
