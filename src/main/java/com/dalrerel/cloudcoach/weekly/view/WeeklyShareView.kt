/*
 * Reports a share result as an id on success, or a failure message.
 */
package com.dalrerel.cloudcoach.weekly.view

import com.dalrerel.cloudcoach.comm.view.BaseView

interface WeeklyShareView : BaseView {
    fun onShareSuccess(id: String?);
    fun onShareFail(msg: String?);

}
