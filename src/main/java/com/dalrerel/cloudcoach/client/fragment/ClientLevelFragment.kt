/*
 * Shows a bar chart of client statistics that is fetched through ClientStatisticsChartViewModel.
 * Callers set start, end, time_type and user_ids, and then call startLoad or loadData. Each load
 * copies these values into the view model with type "2" and requests the chart data. Success hides
 * the overlay and draws the returned payload. Failure shows the overlay again.
 */
package com.dalrerel.cloudcoach.client.fragment

import android.os.Bundle
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.viewmodel.ClientStatisticsChartViewModel
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.weekly.view.ClientStatisticsCharsView
import kotlinx.android.synthetic.main.ch_client_statistics_level_chart_item.*

/**
 * 客户销售统计客户
 */
open class ClientLevelFragment : BaseFragment(), ClientStatisticsCharsView {

    // Built on first use, which is the first startLoad or loadData call, and this fragment is
    // passed to it.
    private val viewModel by lazy {
        ClientStatisticsChartViewModel(this)
    }

    // These are query parameters, read only when a load starts, so a later change has no effect
    // until the next load.
    var start: String = ""
    var end: String = ""
    var time_type: String = ""
    var user_ids: String = ""

    override fun onBarSuccess(title: String?, js: String?) {
        total_bar_overlay_view.visibility = View.GONE

        // Only js is drawn, and the chart label is always this fixed text.
        reportTotalBarChartView.drawComm(js, "柱状图")
    }

    override fun onLoadFail(msg: String?) {
        total_bar_overlay_view.visibility = View.VISIBLE
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        // Any time_type set before this runs is overwritten with "year".
        time_type = "year"
    }

    override fun startLoad() {
        viewModel.type = "2"
        viewModel.time_type = time_type
        viewModel.user_ids = user_ids
        viewModel.start = start
        viewModel.end = end
        viewModel.loadClientLevelChartBarData()
    }

    // Does the same steps as startLoad, so a host can reload after changing the parameters.
    fun loadData() {
        viewModel.type = "2"
        viewModel.time_type = time_type
        viewModel.user_ids = user_ids
        viewModel.start = start
        viewModel.end = end
        viewModel.loadClientLevelChartBarData()
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_client_statistics_level_chart_item
    }
}
