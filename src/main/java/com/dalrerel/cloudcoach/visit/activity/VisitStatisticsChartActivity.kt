/*
 * Shows two visit statistics charts and lets the user narrow them through a filter screen.
 * startLoad asks the view model for both data sets, and the success callbacks draw the bar chart
 * and the combined line-and-bar chart from the returned js strings. The filter button sends the
 * current searchList to VisitStatisticsChartFilterActivity for a result. An OK result copies its
 * values into the view model fields and reloads both charts.
 */
package com.dalrerel.cloudcoach.visit.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.visit.viewmodel.VisitStatisticsViewModel
import com.dalrerel.cloudcoach.weekly.view.VisitStatisticsCharsView
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.chartsview.ChartsView

/**
 *
 * 拜访统计chart
 *
 */
class VisitStatisticsChartActivity : BaseActivity(), VisitStatisticsCharsView {
    companion object {
        const val TASK_FILTER = 1
    }

    /**
     * Holds the last filter result so the filter screen opens with the current choices; it starts
     * empty.
     */
    private var searchList: HashMap<String, Any?> = HashMap()
    /**
     * Load failures are ignored here: nothing is shown and no chart is touched.
     */
    override fun onLoadFail(msg: String?) {}
    private val viewModel by lazy { VisitStatisticsViewModel(this) }

    override fun onBarChartsSuccess(title: String?, js: String?) {
        findViewById<ChartsView>(R.id.barChartView).drawComm(js, "2")
    }

    override fun onLineAndBarChartsSuccess(title: String?, js: String?) {
        findViewById<ChartsView>(R.id.barAndLineChartView).drawComm(js, "1")
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ClickImageView>(R.id.backButton).visibility = View.VISIBLE
        findViewById<ClickImageView>(R.id.backButton).setOnClickListener {
            finish()
        }
        findViewById<NormalTextView>(R.id.rightButton).visibility = View.GONE
        findViewById<ClickImageView>(R.id.filterImageView).visibility = View.VISIBLE
        findViewById<ClickImageView>(R.id.filterImageView)?.setOnClickListener {
            val bundle = Bundle()
            bundle.putSerializable(Constants.FILTER_DATA_KEY, searchList)
            val intent = Intent()
            intent.putExtras(bundle)
            intent.setClass(this, VisitStatisticsChartFilterActivity::class.java)
            startActivityForResult(intent, TASK_FILTER)
        }
        findViewById<NormalTextView>(R.id.titleBar).text = "拜访统计"
        startLoad()
    }

    override fun startLoad() {
        viewModel.loadVistEvalChartBarData()
        viewModel.loadVistStatisticBarData()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed filter results leave the filters and charts unchanged.
        if (resultCode != RESULT_OK) {
            return
        }
        when (requestCode) {
            TASK_FILTER -> {
                // A result without the filter extra is ignored.
                val filterHashMap = data?.extras?.get(Constants.FILTER_DATA_KEY)
                if (filterHashMap != null) {
                    // Each of the five keys is read and converted with toString before assignment,
                    // and the view model fields must be set before the two load calls that follow.
                    searchList = filterHashMap as HashMap<String, Any?>
                    val start = searchList["start"]
                    val end = searchList["end"]
                    val time_type = searchList["time_type"]
                    val depIds = searchList["dep_ids"]
                    val userIds = searchList["user_ids"]
                    viewModel.start = start.toString()
                    viewModel.end = end.toString()
                    viewModel.dep_ids = depIds.toString()
                    viewModel.user_ids = userIds.toString()
                    viewModel.time_type = time_type.toString()
                    viewModel.loadVistEvalChartBarData()
                    viewModel.loadVistStatisticBarData()
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_visit_statistics_chart_activity
    }
}
