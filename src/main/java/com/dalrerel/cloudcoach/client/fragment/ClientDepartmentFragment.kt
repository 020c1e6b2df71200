/*
 * Loads client statistics and draws them as a bar chart through ClientStatisticsChartViewModel,
 * which reports back through the ClientStatisticsCharsView callbacks. Callers set start, end,
 * time_type and user_ids, then call loadData or startLoad; both copy these into the model with
 * type "4" and request the data. On success the overlay text is hidden and the JSON is drawn; on
 * failure the overlay is shown.
 */
package com.dalrerel.cloudcoach.client.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.viewmodel.ClientStatisticsChartViewModel
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.weekly.view.ClientStatisticsCharsView
import com.dalrerel.cloudcoach.widget.chartsview.ChartsView

open class ClientDepartmentFragment : BaseFragment(), ClientStatisticsCharsView {
    /**
     * Lazy, so the model is built on the first load, with this fragment as its callback target.
     */
    private val viewModel: ClientStatisticsChartViewModel by lazy {
        ClientStatisticsChartViewModel(this)
    }

    var start = ""
    var end = ""
    var time_type = ""
    var user_ids = ""

    override fun onBarSuccess(title: String?, js: String?) {
        requireView().findViewById<TextView>(R.id.total_bar_overlay_view).visibility = View.GONE
        // js is drawn as chart data under the title "柱状图" (bar chart).
        requireView().findViewById<ChartsView>(R.id.reportTotalBarChartView)
            .drawComm(js, "柱状图")
    }

    override fun onLoadFail(msg: String?) {
        requireView().findViewById<TextView>(R.id.total_bar_overlay_view).visibility = View.VISIBLE
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        // Overwrites any time_type set before the view existed with "year", then loads once.
        time_type = "year"
        startLoad()
    }

    override fun startLoad() {
        viewModel.type = "4"
        viewModel.time_type = time_type
        viewModel.user_ids = user_ids
        viewModel.start = start
        viewModel.end = end
        viewModel.loadClientDepartChartBarData()
    }

    /**
     * Same steps as startLoad, exposed for callers that change the filters.
     */
    fun loadData() {
        viewModel.type = "4"
        viewModel.time_type = time_type
        viewModel.user_ids = user_ids
        viewModel.start = start
        viewModel.end = end
        viewModel.loadClientDepartChartBarData()
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_client_statistics_department_chart_item
    }
}
