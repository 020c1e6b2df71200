/*
 * Shows the weekly achievement counts for one department scope in a list fragment, with
 * pull-to-refresh and an empty, failed or loaded status view. The scope comes from the launching
 * intent (skip value, skip key, title tag, week start time); startLoad copies it into the view
 * model, and the view model answers through loadComplete or loadFail. The latest result is kept so
 * that the ranking button can build its member list from it. The toolbar also opens a chart screen
 * and a filter screen, and an accepted filter result reloads the counts. A rate-reload event from
 * the event bus refreshes them as well.
 */
package com.dalrerel.cloudcoach.weekly.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseListActivity
import com.dalrerel.cloudcoach.comm.model.CommSelectMultistage
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.person.model.RateDetailItem
import com.dalrerel.cloudcoach.person.model.RateMemberlItem
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.weekly.entity.WeeklyAchievementDeptDataEntity
import com.dalrerel.cloudcoach.weekly.fragment.WeeklyDeptAchievementFragment
import com.dalrerel.cloudcoach.weekly.viewmodel.WeeklyAchievementViewModel
import kotlinx.android.synthetic.main.ch_weekly_dept_count_activity.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class WeeklyDepartmentAchievementActivity : BaseListActivity(), LoadItemView<WeeklyAchievementDeptDataEntity> {
    /**
     * 周报项目
     */
    private val weeklyProjectDeptFragment by lazy { WeeklyDeptAchievementFragment() }
    /**
     * Parameters read from the intent extras; they drive the view model query, the title and which
     * toolbar buttons show.
     */
    private var skipValue: String? = null
    private var skipKey: String? = null
    private var tag: String? = null
    /**
     * Stays null when the activity starts with no extras; it is sent on as 0 in that case.
     */
    private var startTime:Long? = 0
    /**
     * 请求码
     */
    companion object {
        /**
         * Request code for the filter screen, matched again in onActivityResult.
         */
        private const val REQUEST_FILTER = 1
    }

    /**
     * viewModel
     */
    private val achievementViewModel by lazy {
        WeeklyAchievementViewModel(this)
    }


    override fun getLayoutId(): Int = R.layout.ch_weekly_dept_count_activity

    override fun initView(savedInstanceState: Bundle?) {
        // Runs first because skipKey decides the toolbar layout below and tag becomes the title.
        getData(intent.extras)
        statusView.bindView(this)
        backButton.visibility = View.VISIBLE
        backButton.setOnClickListener {
            finish()
        }
        menu.visibility = View.VISIBLE
        rightView.visibility = View.VISIBLE
        menu.setImageResource(R.mipmap.ch_weekly_analysis_chart_icon)
        filterImageView.visibility = View.VISIBLE
        // The chart screen gets the same scope plus the view model's current filter, so it charts
        // the same selection as the list.
        menu.setOnClickListener {
            val bundle = Bundle()
            bundle.putString(Constants.SKIP_VALUE, skipValue)
            bundle.putString(Constants.SKIP_KEY, skipKey)
            bundle.putSerializable(Constants.TAG, tag)
            bundle.putSerializable(Constants.FILTER_DATA_KEY, this@WeeklyDepartmentAchievementActivity.achievementViewModel.filterData)
            bundle.putLong(Constants.WEEK_QUERY_TIME, startTime ?: 0)
            ActivityUtils.startActivity(bundle, WeeklyAchievementCharsActivity::class.java, 0, 0)

        }
        // For the annual completion rate view, the chart icon is hidden and a text-only "排行榜"
        // button takes its place.
        if (skipKey == "annual_completion_rate") {
            menu.visibility = View.GONE
            rightButton.visibility = View.VISIBLE
            rightButton.text = "排行榜"
            rightButton.setCompoundDrawables(null, null, null, null)
        }
        // Turns the last loaded entries into ranking members. If nothing has loaded yet, data is
        // null and the ranking screen gets an empty list.
        rightButton.setOnClickListener {
            val bundle = Bundle()
            var rateDetailItem = RateDetailItem()
            val list = ArrayList<RateMemberlItem>()
            data?.list?.forEach {
                val rateMemberlItem = RateMemberlItem()
                rateMemberlItem.completion_rates = it.annual_completion_rate ?: 0
                rateMemberlItem.head = it.head
                rateMemberlItem.userid = it.id
                rateMemberlItem.realname = it.name
                // Every member is marked "0" here, whatever its type.
                rateMemberlItem.isthis_dep = "0"
                // Only the "dep" type is copied; other entries keep the item's default type.
                if (it.type == "dep") {
                    rateMemberlItem.type = it.type ?: ""
                }
                list.add(rateMemberlItem)
            }
            // Highest rate comes first, for example rates 80, 95 and 60 are ordered 95, 80, 60.
            rateDetailItem.member =  list.sortedByDescending { it.completion_rates }
            bundle.putSerializable(Constants.DATA_KEY, rateDetailItem)
            ActivityUtils.startActivity(bundle, WeeklyRankingListActivity::class.java, 0, 0)
        }
        filterImageView.setOnClickListener {
            val bundle = Bundle()
            bundle.putSerializable(Constants.FILTER_DATA_KEY, this.achievementViewModel.filterData)
            bundle.putSerializable(Constants.ID, skipValue)
            val intent = Intent()
            intent.putExtras(bundle)
            intent.setClass(this, WeeklyAchievementFilterActivity::class.java)
            startActivityForResult(intent, REQUEST_FILTER)
            overridePendingTransition(0, 0)
        }

        // Pull-to-refresh reuses the parameters that startLoad already copied into the view model
        // and does not reset the status view.
        refreshLayout.setOnRefreshListener {
            achievementViewModel.refreshDeptCountData()
        }
        titleBar.text = tag
        // The fragment is put in place before the first load so that loadComplete can hand it
        // data.
        replaceFragment(R.id.container, weeklyProjectDeptFragment)
        startLoad()
    }

    /**
     * Every full load first shows the loading state and pushes the current scope into the view
     * model. A filter result uses the same path.
     */
    override fun startLoad() {
        statusView.onLoad()
        achievementViewModel.skipValue = skipValue
        achievementViewModel.startTime = startTime
        achievementViewModel.skipKey = skipKey
        achievementViewModel.refreshDeptCountData()
    }

    private fun getData(bundle: Bundle?) {
        skipValue = bundle?.getString(Constants.SKIP_VALUE)
        skipKey = bundle?.getString(Constants.SKIP_KEY)
        tag = bundle?.getString(Constants.TAG)
        // Bundle.getLong returns 0 when the key is missing, and the result is null only when there
        // is no bundle.
        startTime=bundle?.getLong(Constants.WEEK_QUERY_TIME)
    }

    override fun loadComplete(t: WeeklyAchievementDeptDataEntity?) {
        // Stored even when it is null or empty, so the ranking button always reflects the latest
        // response.
        data = t
        refreshLayout.finishRefresh(true)
        // The empty check looks at list, while the fragment is given sortList.
        if (t != null && !t.list.isNullOrEmpty()) {
            statusView.onSuccess()
            weeklyProjectDeptFragment.skipKey = skipKey
            weeklyProjectDeptFragment.title = tag
            weeklyProjectDeptFragment.setDataList(t.sortList)
        } else {
            statusView.onEmpty()
        }
        // Runs after both the loaded and the empty outcome.
        onLoadDataEnd(achievementViewModel)
    }

    /**
     * The latest department result, read by the ranking button.
     */
    private var data: WeeklyAchievementDeptDataEntity? = null

    override fun loadFail(t: String?) {
        refreshLayout.finishRefresh(false)
        statusView.onFail()
        AppManager.showCommDialogMessage(this, t)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled filter screen leaves the current filter and list as they are.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            REQUEST_FILTER -> {
                val filterData = data?.extras?.get(Constants.FILTER_DATA_KEY)
                filterData?.let {
                    // Replaces the view model's filter with the returned map and reloads with the
                    // full loading state.
                    achievementViewModel.setFilterData(it as HashMap<String, HashMap<String, CommSelectMultistage>>)
                    startLoad()
                }
            }
        }
    }

    //事件通知
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnRateloadData(event: Event.OnRateloadData) {
        // Refreshes with the current scope and filter each time the event arrives on the main
        // thread.
        achievementViewModel.refreshDeptCountData()
    }
}
