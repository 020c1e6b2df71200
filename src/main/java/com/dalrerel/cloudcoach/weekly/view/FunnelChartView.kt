/*
 * Reports pie and funnel chart results, each as a ClientDetaiPieAndFunnelModel plus a js string,
 * or a failure message; every parameter may be null.
 */
package com.dalrerel.cloudcoach.weekly.view

import com.dalrerel.cloudcoach.client.model.ClientDetaiPieAndFunnelModel
import com.dalrerel.cloudcoach.comm.view.BaseView

interface FunnelChartView : BaseView {
    fun onPieSuccess(item: ClientDetaiPieAndFunnelModel?, js: String?);
    fun onFunnelSuccess(item: ClientDetaiPieAndFunnelModel?, js: String?);
    fun onLoadFail(msg: String?);
}
