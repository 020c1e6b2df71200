/*
 * Signals a passed check with no data, or a failure message.
 */
package com.dalrerel.cloudcoach.project.view

import com.dalrerel.cloudcoach.comm.view.BaseView

interface ProjectCheckView : BaseView {
    fun onCheckSuccess()
    fun onCheckFail(t: String?)
}
