/*
 * Callbacks telling the view whether a year request succeeded or failed.
 */
package com.dalrerel.cloudcoach.project.view

import com.dalrerel.cloudcoach.comm.view.BaseView

interface CarryDownYearView : BaseView {
    fun onGetYearSuccess(t: Any?)
    fun onGetYearFail(t: String?)
}
