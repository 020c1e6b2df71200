/*
 * Reports the weekly text on success, or a failure message; both may be null.
 */
package com.dalrerel.cloudcoach.weekly.view

import com.dalrerel.cloudcoach.comm.view.BaseView

interface WeeklyGoOnView : BaseView {
    fun onWeeklySuccess(text: String?);
    fun onWeeklyFail(msg: String?);
}
