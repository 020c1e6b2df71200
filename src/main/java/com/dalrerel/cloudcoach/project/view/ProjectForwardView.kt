/*
 * Callbacks for forwarding: success without data, failure with a nullable string.
 */
package com.dalrerel.cloudcoach.project.view

import com.dalrerel.cloudcoach.comm.view.BaseView

interface ProjectForwardView: BaseView {
    fun onForwardSuccess()
    fun onForwardFail(t:String?)
}
