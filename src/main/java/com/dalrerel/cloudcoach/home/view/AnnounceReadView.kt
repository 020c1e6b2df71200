/*
 * Receives whether marking an announcement as read succeeded, with a message on failure.
 */
package com.dalrerel.cloudcoach.home.view

import com.dalrerel.cloudcoach.comm.view.BaseView

interface AnnounceReadView : BaseView {
    fun onAnnounceReadSuccess()
    fun onAnnounceReadFail(s: String?)
}
