/*
 * Loads and draws the client industry bar chart. initView sets time_type to "year", and then
 * startLoad copies start, end, time_type and user_ids into the view model with type "1" and
 * requests the chart. A success hides the overlay and draws the returned data, while a failure
 * shows the overlay. loadData repeats the same request after the host changes the fields.
 */
package com.dalrerel.cloudcoach.client.fragment

import android.os.Bundle
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.viewmodel.ClientStatisticsChartViewModel
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.weekly.view.ClientStatisticsCharsView
import kotlinx.android.synthetic.main.ch_client_statistics_chart_item.*

open class ClientIndustryFragment : BaseFragment(), ClientStatisticsCharsView {
    // Created on first use, which is the startLoad call in initView.
    private val viewModel: ClientStatisticsChartViewModel by lazy {
        ClientStatisticsChartViewModel(this)
    }
    var start: String? = ""
    var end: String? = ""
    var time_type: String? = ""
    var user_ids: String? = ""

    override fun onLoadFail(msg: String?) {
        total_bar_overlay_view.visibility = View.VISIBLE
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        // This replaces any time_type the host set before the view was created.
        time_type = "year"
        startLoad()
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_client_statistics_chart_item
    }

    override fun startLoad() {
        viewModel.type = "1"
        viewModel.time_type = time_type
        viewModel.user_ids = user_ids
        viewModel.start = start
        viewModel.end = end
        viewModel.loadClientIndustryChartBarData()
    }

    override fun onBarSuccess(title: String?, js: String?) {
        total_bar_overlay_view.visibility = View.GONE
        reportTotalBarChartView.drawComm(js, "柱状图")
    }

    // Sends the same request as startLoad; set the public fields first, then call this method.
    fun loadData() {
        viewModel.type = "1"
        viewModel.time_type = time_type
        viewModel.user_ids = user_ids
        viewModel.start = start
        viewModel.end = end
        viewModel.loadClientIndustryChartBarData()
    }
}
