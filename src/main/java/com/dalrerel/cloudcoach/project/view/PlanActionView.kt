/*
 * Reports whether marking a planned action complete succeeded or failed.
 */
package com.dalrerel.cloudcoach.project.view

import com.dalrerel.cloudcoach.comm.view.BaseView

interface PlanActionView : BaseView {
    fun onCompleteSuccess(t: String?)
    fun onCompleteFail(t: String?)
}
