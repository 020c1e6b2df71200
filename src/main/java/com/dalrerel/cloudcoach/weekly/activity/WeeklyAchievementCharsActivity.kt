/*
 * Shows statistics charts: a stacked chart and two pie charts. The query comes from the intent
 * extras, and the view model fills in the data. initView reads the extras, puts the loading state
 * on statusView and calls startLoad. startLoad copies the query into the view model and starts the
 * request. The view model answers through the CharsView callbacks, each of which clears the
 * loading state.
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
import com.dalrerel.cloudcoach.weekly.viewmodel.WeeklyAchievementViewModel
import kotlinx.android.synthetic.main.ch_weekly_achievement_chars_activity.*

import java.util.HashMap

class WeeklyAchievementCharsActivity : BaseActivity(), CharsView{

    private val viewModel: WeeklyAchievementViewModel by lazy { WeeklyAchievementViewModel(this) }

    private var tag: String? = null

    private var skipValue: String? = null

    private var skipKey: String? = null

    /**
     * Starts at 0. getData sets it to null when there are no extras, and to 0 when the key is
     * missing.
     */
    private var startTime: Long? = 0

    override fun getLayoutId(): Int {
        return R.layout.ch_weekly_achievement_chars_activity
    }

    override fun initView(savedInstanceState: Bundle?) {
        getData(intent.extras)
        backButton.visibility = View.VISIBLE
        backButton.setOnClickListener { finish() }
        titleBar.text = "统计报表"
        startLoad()
    }

    /**
     * The query fields are copied before loadStackData so that the request uses the current
     * values.
     */
    override fun startLoad() {
        statusView.onLoad()
        viewModel.skipKey = skipKey
        viewModel.skipValue = skipValue
        viewModel.startTime = startTime
        viewModel.loadStackData()
    }

    private fun getData(bundle: Bundle?) {
        skipValue = bundle?.getString(Constants.SKIP_VALUE)
        skipKey = bundle?.getString(Constants.SKIP_KEY)
        tag = bundle?.getString(Constants.TAG)
        startTime = bundle?.getLong(Constants.WEEK_QUERY_TIME)
        var filterData = bundle?.getSerializable(Constants.FILTER_DATA_KEY)
        filterData?.let {
            // The extra must be this nested HashMap type, or the cast throws. A missing extra
            // leaves the view model's filters untouched.
            val filters =  it as HashMap<String, HashMap<String, CommSelectMultistage>>
            viewModel.setFilterData(filters)
        }

    }

    override fun onStackSuccess(title: String?, js: String?) {
        statusView.onSuccess()
        stackTitleView.text = title
        // Each chart is drawn from the js string under its own id, so the three charts stay
        // separate.
        stackView.drawComm(js, "test1")
    }

    override fun onWeekPieSuccess(title: String?, js: String?) {
        statusView.onSuccess()
        pieTitleView.text = title
        countPieChartView.drawComm(js, "test2")
    }

    override fun onYearPieSuccess(title: String?, js: String?) {
        statusView.onSuccess()
        moneyPieChartView.drawComm(js, "test3")
    }

    /**
     * Switches statusView to the failed state and shows msg in a dialog.
     */
    override fun onLoadFail(msg: String?) {
        statusView.onFail()
        AppManager.showCommDialogMessage(this, msg)
    }



}
