/*
 * Base follow-up callbacks: a general failure plus delete results. FollowUpDetailsView extends
 * this interface.
 */
package com.dalrerel.cloudcoach.project.view

import com.dalrerel.cloudcoach.comm.view.BaseView

interface FollowUpView : BaseView {
    fun onFollowFail(msg: String?)
    fun onFollowDelSuccess(msg: String?)
    fun onFollowDelFail(msg: String?)
}
