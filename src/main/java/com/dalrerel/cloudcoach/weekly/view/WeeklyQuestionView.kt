/*
 * Reports questions as a nullable list of untyped, nullable items, or a failure message.
 */
package com.dalrerel.cloudcoach.weekly.view

import com.dalrerel.cloudcoach.comm.view.BaseView

interface WeeklyQuestionView : BaseView {
    fun onQuestionSuccess(list: ArrayList<Any?>?);
    fun onQuestionFail(msg: String?);

}
