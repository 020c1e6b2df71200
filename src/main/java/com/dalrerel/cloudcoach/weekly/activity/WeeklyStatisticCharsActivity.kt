/*
 * Shows a statistics screen with a stacked chart and two pie charts for the skip key, skip value,
 * start time and filter data passed in the intent. initView reads the intent into fields and the
 * view model's filter, then startLoad copies the fields into WeeklyStatisticsViewModel and asks it
 * to load. The view model reports back through the CharsView callbacks. Each success callback
 * switches the status view to success and draws into its own ChartsView, while a failure shows the
 * message in a dialog and marks the status view failed.
 */
package com.dalrerel.cloudcoach.weekly.activity

import android.os.Bundle
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.model.CommSelectMultistage
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.weekly.view.CharsView
import com.dalrerel.cloudcoach.weekly.viewmodel.WeeklyStatisticsViewModel
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.StatusView
import com.dalrerel.cloudcoach.widget.chartsview.ChartsView

/**
 * 数据统计图表显示页面
 */
class WeeklyStatisticCharsActivity : BaseActivity(),CharsView  {
    private var skipKey:String? = null
    private var skipValue:String? = null
    /**
     * Stays null when the intent has no extras; getLong gives 0 when extras exist but lack the
     * key.
     */
    private var startTime: Long? = 0
    override fun initView(savedInstanceState: Bundle?) {

        getData(intent.extras)
        findViewById<ClickImageView>(R.id.backButton).visibility = View.VISIBLE
        findViewById<ClickImageView>(R.id.backButton).setOnClickListener { finish() }
        findViewById<NormalTextView>(R.id.titleBar).text = "统计报表"
        startLoad()

    }

    override fun startLoad() {
        findViewById<StatusView>(R.id.statusView).onLoad()
        // The fields are copied on every call, so each load uses the values read from the intent.
        viewModel.skipKey = this.skipKey
        viewModel.skipValue = this.skipValue
        viewModel.startTime = this.startTime
        viewModel.loadStackData()
    }

    private fun getData(bundle:Bundle?) {
        this.skipValue = bundle?.getString(Constants.SKIP_VALUE)
        this.skipKey = bundle?.getString(Constants.SKIP_KEY)
        this.startTime = bundle?.getLong(Constants.WEEK_QUERY_TIME)

        val dd = bundle?.getSerializable(Constants.FILTER_DATA_KEY)
        if(dd!=null){
            // The serialized filter is cast to a map of maps keyed by string and set on the view
            // model before the first load runs.
            viewModel.setFilterData(dd as HashMap<String, HashMap<String, CommSelectMultistage>>)
        }
    }

    override fun getLayoutId(): Int = R.layout.ch_weekly_statistic_chars_activity

    private val viewModel by lazy { WeeklyStatisticsViewModel(this) }

    override fun onLoadFail(msg: String?) {
        AppManager.showCommDialogMessage(this,msg)
        findViewById<StatusView>(R.id.statusView).onFail()
    }

    override fun onStackSuccess(title: String?, js: String?) {
        findViewById<StatusView>(R.id.statusView).onSuccess()
        findViewById<NormalTextView>(R.id.stackTitleView).text = title
        findViewById<ChartsView>(R.id.stackView).drawComm(js,"test1")
    }

    override fun onWeekPieSuccess(title: String?, js: String?) {
        findViewById<StatusView>(R.id.statusView).onSuccess()
        findViewById<NormalTextView>(R.id.pieTitleView).text = title
        findViewById<ChartsView>(R.id.pieView1).drawComm(js,"test2")
    }

    override fun onYearPieSuccess(title: String?, js: String?) {
        findViewById<StatusView>(R.id.statusView).onSuccess()
        findViewById<ChartsView>(R.id.pieView2).drawComm(js,"test3")
    }
}
