/*
 * Hosts a weekly report screen with four tabs, each backed by its own fragment, all placed in one
 * container. Picking a week in the calendar or applying a department filter writes the time range
 * and filter id and type into the fragments' fields. refresh() then asks only the fragment of the
 * selected tab to load. The filter button loads org structure through the view model, and
 * onLoadSuccess fills and opens the filter dialog. An event-bus event also triggers refresh().
 */
package com.dalrerel.cloudcoach.weekly.activity

import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.TextUtils
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import com.google.android.material.tabs.TabLayout
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.model.OrgEntity
import com.dalrerel.cloudcoach.comm.view.OrgView
import com.dalrerel.cloudcoach.comm.viewmodel.OrgStructViewModel
import com.dalrerel.cloudcoach.comm.widget.DeptFilterDialog
import com.dalrerel.cloudcoach.im.widget.LoadingDialog
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.utils.DateUtils
import com.dalrerel.cloudcoach.utils.Preference
import com.dalrerel.cloudcoach.visit.widget.calendarview.CalendarView
import com.dalrerel.cloudcoach.weekly.entity.WeeklyFilterEntity
import com.dalrerel.cloudcoach.weekly.fragment.WeeklyAchievementFragment
import com.dalrerel.cloudcoach.weekly.fragment.WeeklyPlanListFragment
import com.dalrerel.cloudcoach.weekly.fragment.WeeklyStatisticsFragment
import com.dalrerel.cloudcoach.weekly.fragment.WeeklySummaryListFragment
import java.text.SimpleDateFormat
import java.util.Calendar
import kotlinx.android.synthetic.main.ch_weekly_list_activity.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class WeeklyListActivity : BaseActivity(), OrgView {
    override fun getLayoutId(): Int {
        return R.layout.ch_weekly_list_activity
    }

    private val weeklyPlanListFragment by lazy { WeeklyPlanListFragment() }
    private val weeklySummaryListFragment by lazy { WeeklySummaryListFragment() }
    private val weeklyAchievementFragment by lazy { WeeklyAchievementFragment() }
    private val weeklyStatisticsFragment by lazy { WeeklyStatisticsFragment() }
    private val deptViewModel: OrgStructViewModel by lazy { OrgStructViewModel(this) }
    private val filterDialog: DeptFilterDialog by lazy { DeptFilterDialog(this) }

    /**
     * Closes the loading dialog opened by the filter button. The level comes from whether the view
     * model is at its root. A null entity passes null group and item lists. Parent and back clicks
     * in the dialog reload through the view model, so this runs again for each level and shows the
     * dialog anchored to searchImageView.
     */
    override fun onLoadSuccess(entity: OrgEntity?) {
        LoadingDialog.getInstance(this).dismiss()
        filterDialog.setLevel(deptViewModel.isRootLevel())
        filterDialog.setGroupList(entity?.dep_list?.toMutableList())
        filterDialog.setItemList(entity?.member_list?.toMutableList())
        filterDialog.show(searchImageView, 0, 0)
    }

    /**
     * Closes the same loading dialog before showing the failure message, so it is not left open.
     */
    override fun onLoadFail(msg: String?) {
        LoadingDialog.getInstance(this).dismiss()
        AppManager.showCommDialogMessage(this, msg)
    }

    override fun initView(savedInstanceState: Bundle?) {
        backButton.visibility = VISIBLE
        backButton.setOnClickListener { finish() }
        titleBar.text = "周报"
        // Tab order fixes the positions used by refresh() and showPosition(): 0 achievement, 1
        // statistics, 2 summary, 3 plan.
        tabs?.addTab(tabs!!.newTab().setText("业绩周报"))
        tabs?.addTab(tabs!!.newTab().setText("统计周报"))
        tabs?.addTab(tabs!!.newTab().setText("本周总结"))
        tabs?.addTab(tabs!!.newTab().setText("下周计划"))
        monthView.setViewStyle(CalendarView.WEEK_STYLE)
        // Only the achievement fragment receives the end of the range; the other three get the
        // start only. Only the visible tab reloads.
        monthView.addDateChangeListener { start, end ->
            setTimeStr(start, end)
            weeklySummaryListFragment.startTime = start
            weeklyPlanListFragment.startTime = start
            weeklyAchievementFragment.startTime = start
            weeklyAchievementFragment.end_time = end
            weeklyStatisticsFragment.startTime = start
            refresh()
        }
        rightView.visibility = VISIBLE
        searchImageView.setImageResource(R.mipmap.ch_schedule_filter_ico)
        searchImageView.setOnClickListener {
            LoadingDialog.getInstance(this).show()
            // Cleared before each load so the dialog's data is fetched level by level.
            deptViewModel.isLoadAllData = false
            deptViewModel.loadData()
        }
        gotoTodayView.setOnClickListener { gotoCurrWeek() }
        // All four are added up front and only the achievement fragment is shown, matching default
        // tab position 0.
        addFragment(R.id.container, weeklyAchievementFragment, "weeklyAchievementFragment")
        addFragment(R.id.container, weeklyStatisticsFragment, "weeklyStatisticsFragment")
        addFragment(R.id.container, weeklyPlanListFragment, "weeklyPlanListFragment")
        addFragment(R.id.container, weeklySummaryListFragment, "weeklySummaryListFragment")
        showFragment(weeklyAchievementFragment)
        // Set once here and never changed elsewhere in this class.
        weeklySummaryListFragment.currentWeek = true
        tabs?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // A null tab falls back to position 0. Switching tabs only shows the fragment and
                // does not call refresh().
                showPosition(tab?.position ?: 0)
            }
        })
        filterDialog.addFilterListener(object : DeptFilterDialog.FilterListener {
            override fun onResetClick() {
                // Empty strings clear every fragment's filter and the label. The empty id then
                // makes setFilter() call removeFilter().
                val weeklyFilterEntity = WeeklyFilterEntity()
                weeklyFilterEntity.type = ""
                weeklyFilterEntity.id = ""
                weeklyFilterEntity.name = ""
                setFilter(weeklyFilterEntity)
            }

            override fun onOkClick() {
                val weeklyFilterEntity = WeeklyFilterEntity()
                weeklyFilterEntity.type = filterDialog.currKey
                weeklyFilterEntity.id = filterDialog.currId
                weeklyFilterEntity.name = filterDialog.currName
                setFilter(weeklyFilterEntity)
            }

            override fun onParentClick(item: OrgEntity.DepListEntity?) {
                deptViewModel.loadSub(item?.id)
            }

            override fun onBackClick() {
                deptViewModel.back()
            }
        })
        // Runs after the fragments are added, so the refresh() it ends with has a fragment to
        // load.
        gotoCurrWeek()
    }

    /**
     * Only the achievement fragment's filter is set back to the logged-in user with type "user".
     * The other fragments' filters and the filter label keep their current values.
     */
    private fun gotoCurrWeek() {
        monthView.gotoToDay()
        // Each bound uses a fresh Calendar for the current time, and both are passed to DateUtils
        // as epoch millis.
        val s = DateUtils.getTimesWeekMorning(Calendar.getInstance())
        val e = DateUtils.getTimesWeeknight(Calendar.getInstance())
        weeklySummaryListFragment.startTime = s
        weeklyPlanListFragment.startTime = s
        weeklyStatisticsFragment.startTime = s
        weeklyAchievementFragment.startTime = s
        weeklyAchievementFragment.end_time = e
        weeklyAchievementFragment.filterId = Preference.getInstance(this).userId
        weeklyAchievementFragment.filterType = "user"
        setTimeStr(s, e)
        refresh()
    }

    private fun setTimeStr(s: Long, e: Long) {
        // The Longs are formatted as epoch milliseconds, giving a label shaped like
        // "yyyy.MM.dd-yyyy.MM.dd".
        val fmt = SimpleDateFormat("yyyy.MM.dd")
        val start = fmt.format(s)
        val end = fmt.format(e)
        textDateView.text = "${start}-${end}"
    }

    private fun refresh() {
        // If no tab is selected, the position is -1; no branch matches and nothing loads.
        val index = tabs.selectedTabPosition
        if (index == 0) {
            weeklyAchievementFragment.startLoad()
        } else if (index == 1) {
            weeklyStatisticsFragment.startLoad()
        } else if (index == 2) {
            weeklySummaryListFragment.startLoad()
        } else if (index == 3) {
            weeklyPlanListFragment.startLoad()
        }
    }

    private fun showPosition(position: Int) {
        if (position == 0) {
            showFragment(weeklyAchievementFragment)
        } else if (position == 1) {
            showFragment(weeklyStatisticsFragment)
        } else if (position == 2) {
            showFragment(weeklySummaryListFragment)
        } else if (position == 3) {
            showFragment(weeklyPlanListFragment)
        }
    }

    fun showFilter() {
        // INVISIBLE rather than GONE in hideFilter() keeps the button's space, so the title bar
        // layout does not shift.
        searchImageView.visibility = VISIBLE
    }

    fun hideFilter() {
        searchImageView.visibility = INVISIBLE
    }

    private fun setFilter(weeklyFilterEntity: WeeklyFilterEntity?) {
        // A null entity is treated like a reset: every id and type becomes empty.
        weeklySummaryListFragment.filterId = weeklyFilterEntity?.id ?: ""
        weeklySummaryListFragment.filterType = weeklyFilterEntity?.type ?: ""
        weeklyPlanListFragment.filterId = weeklyFilterEntity?.id ?: ""
        weeklyPlanListFragment.filterType = weeklyFilterEntity?.type ?: ""
        weeklyStatisticsFragment.filterId = weeklyFilterEntity?.id ?: ""
        weeklyStatisticsFragment.filterType = weeklyFilterEntity?.type ?: ""
        weeklyAchievementFragment.filterId = weeklyFilterEntity?.id ?: ""
        weeklyAchievementFragment.filterType = weeklyFilterEntity?.type ?: ""
        textFilterName.text = weeklyFilterEntity?.name ?: ""
        // An empty or null id removes the green tint; any other id applies it. refresh() then
        // reloads only the visible tab with the new filter.
        if (TextUtils.isEmpty(weeklyFilterEntity?.id)) removeFilter()
        else setFilter()
        refresh()
    }

    private fun setFilter() {
        // MULTIPLY with green tints the icon to show that a filter is active. A null drawable is
        // skipped.
        this.searchImageView.drawable?.setColorFilter(Color.GREEN, PorterDuff.Mode.MULTIPLY)
    }

    private fun removeFilter() {
        this.searchImageView.drawable?.clearColorFilter()
    }

    /**
     * Delivered on the main thread, since refresh() touches the tabs view and starts fragment
     * loads.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnRefreshWeeklyList(event: Event.OnRefreshWeeklyList) {
        refresh()
    }
}
