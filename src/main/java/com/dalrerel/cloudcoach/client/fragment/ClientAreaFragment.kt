/*
 * Shows a bar chart for client statistics. Callers set start, end, time_type and user_ids, then
 * call startLoad or loadData, which copy them into the view model with type "3" and ask it for bar
 * data. The result comes back through the ClientStatisticsCharsView callbacks: onBarSuccess hides
 * the overlay and draws the returned JSON, and onLoadFail shows the overlay.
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

class ClientAreaFragment :  BaseFragment() ,ClientStatisticsCharsView {



    /**
     * This is lazy, so the view model, which gets this fragment as its view, is built only on
     * first use.
     */
    private val viewModel by lazy {
        ClientStatisticsChartViewModel(this)
    }

     var start = ""

     var  end  = ""

    var time_type = ""

     var user_ids = ""





    override fun startLoad() {
        viewModel.type = "3"
        viewModel.time_type = time_type
        viewModel.user_ids = user_ids
        viewModel.start = start
        viewModel.end =end
        viewModel.loadClientAreaChartBarData()
    }
    override fun onBarSuccess(title:String?,js: String?) {
        requireView()!!.findViewById<TextView>(R.id.total_bar_overlay_view).visibility = View.GONE
        requireView().findViewById<ChartsView>(R.id.reportTotalBarChartView)!!.drawComm(js,"柱状图")
    }

    override fun onLoadFail(msg: String?) {
        requireView().findViewById<TextView>(R.id.total_bar_overlay_view).visibility = View.VISIBLE
    }

    /**
     * Sets time_type to "year" during view setup, which overwrites any value assigned before this
     * point.
     */
    override fun initView(view: View?, savedInstanceState: Bundle?) {
        time_type = "year"
    }

    /**
     * Takes the same steps as startLoad, so callers can reload after changing the fields.
     */
    fun loadData(){
        viewModel.type = "3"
        viewModel.time_type = time_type
        viewModel.user_ids = user_ids
        viewModel.start = start
        viewModel.end =end
        viewModel.loadClientAreaChartBarData()
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_client_statistics_area_chart_item
    }
}
