package com.dalrerel.cloudcoach.comm.view

import com.dalrerel.cloudcoach.comm.model.OrgEntity

interface OrgView : BaseView {

    /**
     * org may be null even on success, so implementers must handle that.
     */
    fun onLoadSuccess(org: OrgEntity?)

    fun onLoadFail(t: String?)
}
