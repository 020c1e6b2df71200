/*
 * Callbacks for a check: success without data, failure with a nullable string.
 */
package com.dalrerel.cloudcoach.project.view

import com.dalrerel.cloudcoach.comm.view.BaseView

interface ProjectEditView: BaseView {
    fun onCheckSuccess()
    fun onCheckFail(t:String?)


}
