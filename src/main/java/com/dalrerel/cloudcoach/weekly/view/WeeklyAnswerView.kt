/*
 * Reports answers as a nullable list of untyped, nullable items, or a failure message.
 */
package com.dalrerel.cloudcoach.weekly.view

import com.dalrerel.cloudcoach.comm.view.BaseView

interface WeeklyAnswerView : BaseView {
    fun onAnswerSuccess(list: ArrayList<Any?>?);
    fun onAnswerFail(msg: String?);

}
