package com.dalrerel.cloudcoach.comm.view

import com.dalrerel.cloudcoach.comm.model.CommShareModel

interface ShareMemberResultView:BaseView {

    /**
     * Uses the base CommShareModel, so members and departments can be mixed.
     */
    fun onSelectSuccess(t: ArrayList<CommShareModel>?)

    fun onSelectFail(t: String?)
}
