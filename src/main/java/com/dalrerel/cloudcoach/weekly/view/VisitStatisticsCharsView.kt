/*
 * Reports bar and combined line-and-bar chart results as a title and js string, or a load failure
 * message.
 */
package com.dalrerel.cloudcoach.weekly.view

import com.dalrerel.cloudcoach.comm.view.BaseView

interface VisitStatisticsCharsView : BaseView {
    fun onBarChartsSuccess(title: String?, js: String?);
    fun onLineAndBarChartsSuccess(title: String?, js: String?);
    fun onLoadFail(msg: String?);
}
