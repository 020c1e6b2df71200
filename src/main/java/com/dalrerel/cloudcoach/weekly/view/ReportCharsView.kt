/*
 * Reports pie, bar and total bar chart results as a title and js string, or a load failure
 * message.
 */
package com.dalrerel.cloudcoach.weekly.view

import com.dalrerel.cloudcoach.comm.view.BaseView

interface ReportCharsView : BaseView {
    fun onPieSuccess(title: String?, js: String?);
    fun onBarSuccess(title: String?, js: String?);

    fun onTotalBarSuccess(title: String?, js: String?);

    fun onLoadFail(msg: String?);
}
