/*
 * Receives a loaded list of follow-up messages, which may be null, or a failure message.
 */
package com.dalrerel.cloudcoach.project.view

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.project.model.FollowMessageItem

interface FollowUpMessageView : BaseView {
    fun onLoadSuccess(list: List<FollowMessageItem>?)
    fun onLoadFail(msg: String?)
}
