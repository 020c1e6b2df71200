/*
 * Receives the year pie, week pie and stack chart results, each as a title and js string, or a
 * load failure message.
 */
package com.dalrerel.cloudcoach.weekly.view

import com.dalrerel.cloudcoach.comm.view.BaseView

interface CharsView : BaseView {
    fun onYearPieSuccess(title: String?, js: String?);
    fun onWeekPieSuccess(title: String?, js: String?);
    fun onStackSuccess(title: String?, js: String?);

    fun onLoadFail(msg: String?);
}
