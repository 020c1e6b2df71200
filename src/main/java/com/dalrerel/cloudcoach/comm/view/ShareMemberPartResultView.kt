package com.dalrerel.cloudcoach.comm.view

import com.dalrerel.cloudcoach.comm.model.CommShareModel

interface ShareMemberPartResultView : BaseView {

    /**
     * Shares onSelectFail with ShareMemberResultView, so one override serves both.
     */
    fun onPartSelectSuccess(t: ArrayList<CommShareModel>?)

    fun onSelectFail(t: String?)
}
