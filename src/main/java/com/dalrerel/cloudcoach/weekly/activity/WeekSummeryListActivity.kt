/*
 * Shows five kinds of work report in one container and switches between them from a fixed tab
 * strip. initView adds all five fragments to R.id.container, builds the tabs and their listener,
 * and then shows the day report. Each tab position is tied to one fragment, so the tab titles and
 * the branches in onTabSelected must stay in the same order.
 */
package com.dalrerel.cloudcoach.weekly.activity

import android.os.Bundle
import android.view.View

import com.blankj.utilcode.util.ActivityUtils
import com.google.android.material.tabs.TabLayout
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.weekly.fragment.DayReportFragment
import com.dalrerel.cloudcoach.weekly.fragment.MonthReportFragment
import com.dalrerel.cloudcoach.weekly.fragment.ReportCommitHistoryFragment
import com.dalrerel.cloudcoach.weekly.fragment.ReportMoreHistoryFragment
import com.dalrerel.cloudcoach.weekly.fragment.WeekReportFragment
import kotlinx.android.synthetic.main.ch_weekly_summery_list_activity.*

class WeekSummeryListActivity : BaseActivity() {

    // Each fragment is created on first access. initView touches all five, so the tab listener
    // always works with those same instances.
    private val dayReportFragment: DayReportFragment by lazy { DayReportFragment() }

    private val monthReportFragment: MonthReportFragment by lazy { MonthReportFragment() }

    private val weekReportFragment: WeekReportFragment by lazy { WeekReportFragment() }

    private val reportCommitHistoryFragment: ReportCommitHistoryFragment by lazy { ReportCommitHistoryFragment() }

    private val reportMoreHistoryFragment: ReportMoreHistoryFragment by lazy { ReportMoreHistoryFragment() }

    override fun getLayoutId(): Int {
        return R.layout.ch_weekly_summery_list_activity
    }


    private fun initTabs() {
        // Fixed mode gives the five tabs equal widths with no scrolling.
        tabs.tabMode = TabLayout.MODE_FIXED
        tabs.setSelectedTabIndicatorColor(resources.getColor(R.color.green_text_contact_detail))
        // The order of these titles sets positions 0 to 4, which onTabSelected maps to fragments.
        // Reordering them means changing the when branches as well.
        for (tab in arrayOf("日报", "周报", "月报", "提交给我", "全部")) {
            val currentTab = tabs.newTab().setText(tab)
            tabs.addTab(currentTab)
        }
        tabs?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // pos is null when tab is null. In that case no branch matches and nothing is
                // shown, just as for any position above 4.
                val pos = tab?.position
                when{
                    pos==0->{//日报
                        showFragment(dayReportFragment)
                    }
                   pos==1->{//周报
                       showFragment(weekReportFragment)
                   }
                    pos==2->{//月报
                        showFragment(monthReportFragment)
                    }
                    pos==3->{ //提交给我的
                        showFragment(reportCommitHistoryFragment)
                    }
                    pos==4->{//全部
                        showFragment(reportMoreHistoryFragment)
                    }
                }
            }

        })
    }

    override fun initView(savedInstanceState: Bundle?) {
        backButton.visibility = View.VISIBLE
        backButton.setOnClickListener { finish() }
        titleBar.text = "工作汇报"
        rightButton.visibility = View.VISIBLE
        // All fragments go into the same container up front, each under its own tag, before any
        // tab can ask to show one.
        addFragment(R.id.container, dayReportFragment, "dayReportFragment")
        addFragment(R.id.container, weekReportFragment, "weekReportFragment")
        addFragment(R.id.container, monthReportFragment, "monthReportFragment")
        addFragment(R.id.container, reportCommitHistoryFragment, "reportCommitHistoryFragment")
        addFragment(R.id.container, reportMoreHistoryFragment, "reportMoreHistoryFragment")

        // The listener is registered after the tabs are added. The automatic selection of the
        // first tab therefore does not reach it, which is why the day report is shown explicitly
        // below.
        initTabs()
        // Opens WeeklyAddSummeryActivity with 0 passed for both the enter and the exit animation.
        rightButton.setOnClickListener { ActivityUtils.startActivity(WeeklyAddSummeryActivity::class.java, 0, 0) }
        showFragment(dayReportFragment)
    }
}
