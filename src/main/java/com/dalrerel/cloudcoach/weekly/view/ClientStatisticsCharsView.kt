/*
 * Reports a bar chart as a title and js string, or a load failure message.
 */
package com.dalrerel.cloudcoach.weekly.view

import com.dalrerel.cloudcoach.comm.view.BaseView

interface ClientStatisticsCharsView : BaseView {
    fun onBarSuccess(title: String?, js: String?);
    fun onLoadFail(msg: String?);
}
