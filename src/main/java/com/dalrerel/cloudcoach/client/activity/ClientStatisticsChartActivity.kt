/*
 * Hosts four client statistics fragments (department, industry, level, area) in one container and
 * switches between them with tabs titled from the chart_review string array. The filter icon opens
 * ClientStatisticsChartFilterActivity with the current filter map. On RESULT_OK, the returned map
 * replaces searchList, and its start, end, time_type and user_ids values are written into every
 * fragment before each one reloads. An empty returned map resets all four fragments to blank
 * values with time_type "year". startLoad does nothing here.
 */
package com.dalrerel.cloudcoach.client.activity

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.google.android.material.tabs.TabLayout
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.fragment.ClientAreaFragment
import com.dalrerel.cloudcoach.client.fragment.ClientDepartmentFragment
import com.dalrerel.cloudcoach.client.fragment.ClientIndustryFragment
import com.dalrerel.cloudcoach.client.fragment.ClientLevelFragment
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView

/**
 * 客户统计图表
 */
@Suppress("DEPRECATION")
class ClientStatisticsChartActivity : BaseActivity() {
    /**
     * Each fragment is created on first access and then kept. The filter values set in
     * onActivityResult therefore reach the same instances that were added to the container.
     */
    private val clientDepartMentFragment by lazy {
        ClientDepartmentFragment()
    }
    private val clientIndustryFragment by lazy {
        ClientIndustryFragment()
    }

    private val clientLevelFragment by lazy {
        ClientLevelFragment()
    }

    private val clientAreaFragment by lazy {
        ClientAreaFragment()
    }

    /**
     * Current filter map, empty at start. It is sent to the filter screen under FILTER_DATA_KEY
     * and is replaced by whatever map comes back.
     */
    private var searchList = HashMap<String, Any>()

    companion object {
        // Request code that matches the filter screen's result in onActivityResult.
        const val TASK_FILTER = 1
    }

    override fun initView(savedInstanceState: Bundle?) {
        // The number of titles decides how many tabs exist, but show maps only positions 0 to 3 to
        // distinct fragments.
        val tab = resources.getStringArray(R.array.chart_review)

        findViewById<ClickImageView>(R.id.backButton).visibility = View.VISIBLE
        findViewById<ClickImageView>(R.id.backButton)
            .setOnClickListener {
                finish()
            }
        findViewById<NormalTextView>(R.id.rightButton).visibility = View.GONE
        findViewById<ClickImageView>(R.id.filterImageView).visibility = View.VISIBLE
        findViewById<ClickImageView>(R.id.filterImageView).apply {
            setOnClickListener {
                // HashMap is Serializable, so the whole filter map travels as a single extra.
                val bundle = Bundle()
                bundle.putSerializable(
                    Constants.FILTER_DATA_KEY,
                    searchList
                )
                val intent =
                    Intent()
                intent.putExtras(bundle)
                intent.setClass(
                    this@ClientStatisticsChartActivity, ClientStatisticsChartFilterActivity::class.java
                )
                this@ClientStatisticsChartActivity.startActivityForResult(intent, TASK_FILTER)
            }
        }
        findViewById<NormalTextView>(R.id.titleBar).text = "客户统计"

        // 增加Tab页
        (0..(tab.size - 1)).forEach {
            findViewById<TabLayout>(R.id.tab)
                .addTab(
                    findViewById<TabLayout>(R.id.tab)
                        .newTab()
                        .setText(tab[it])
                )
        }

        // All four fragments are added to R.id.content with distinct tags before any of them is
        // shown.
        addFragment(R.id.content, clientDepartMentFragment, "clientDepartMentFragment")
        addFragment(R.id.content, clientIndustryFragment, "clientIndustryFragment")
        addFragment(R.id.content, clientLevelFragment, "clientLevelFragment")
        addFragment(R.id.content, clientAreaFragment, "clientAreaFragment")

        // 切换Tab页
        findViewById<TabLayout>(R.id.tab).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(p0: TabLayout.Tab) {

            }

            override fun onTabUnselected(p0: TabLayout.Tab) {
            }

            // The tab position (0 to 3) picks the fragment through show.
            override fun onTabSelected(p0: TabLayout.Tab) {
                val index = p0.position

                show(index)
            }
        })

        //默认展示最初条目
        show(0)
        startLoad()
    }

    override fun startLoad() {
    }

    /**
     * A null index, or any value outside 0..3, falls back to the department fragment. For example,
     * a fifth tab at position 4 would show department.
     */
    private fun show(index: Int?) {
        when (index) {
            0 -> {
                showFragment(clientDepartMentFragment)
            }
            1 -> {
                showFragment(clientIndustryFragment)
            }
            2 -> {
                showFragment(clientLevelFragment)
            }
            3 -> {
                showFragment(clientAreaFragment)
            }
            else -> {
                showFragment(clientDepartMentFragment)
            }
        }
    }

    @Suppress("UNCHECKED_CAST", "DEPRECATED_IDENTITY_EQUALS")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result other than RESULT_OK, such as a cancel, leaves searchList and the fragments
        // unchanged.
        if (resultCode !== RESULT_OK) {
            return
        }
        when (requestCode) {
            TASK_FILTER -> {
                // obj stays null when the intent or its extras are missing, and in that case
                // nothing is updated.
                var obj: Any? = null
                if (data != null) {
                    if (data.extras != null) {
                        obj = data.extras!![Constants.FILTER_DATA_KEY]
                    }
                }

                if (obj != null) {
                    // This is an unchecked cast. An extra of any type other than HashMap throws
                    // ClassCastException here.
                    searchList = obj as HashMap<String, Any>
                    if (searchList.size != 0) {
                        // A missing key yields null, and toString on a null value gives the text
                        // "null". A non-empty map without "end", for instance, sets end to "null"
                        // in every fragment.
                        val start = searchList["start"]
                        val end = searchList["end"]
                        val time_type = searchList["time_type"]
                        val user_ids = searchList["user_ids"]

                        // Every fragment receives the same four values and reloads immediately,
                        // whether or not it is the one currently shown.
                        clientDepartMentFragment.start = start.toString()
                        clientDepartMentFragment.end = end.toString()
                        clientDepartMentFragment.time_type = time_type.toString()
                        clientDepartMentFragment.user_ids = user_ids.toString()
                        clientDepartMentFragment.loadData()

                        clientIndustryFragment.start = start.toString()
                        clientIndustryFragment.end = end.toString()
                        clientIndustryFragment.time_type = time_type.toString()
                        clientIndustryFragment.user_ids = user_ids.toString()
                        clientIndustryFragment.loadData()

                        clientLevelFragment.start = start.toString()
                        clientLevelFragment.end = end.toString()
                        clientLevelFragment.time_type = time_type.toString()
                        clientLevelFragment.user_ids = user_ids.toString()
                        clientLevelFragment.loadData()

                        clientAreaFragment.start = start.toString()
                        clientAreaFragment.end = end.toString()
                        clientAreaFragment.time_type = time_type.toString()
                        clientAreaFragment.user_ids = user_ids.toString()
                        clientAreaFragment.loadData()
                    } else {
                        // An empty map clears the dates and users, sets time_type to "year", and
                        // reloads each fragment.
                        clientDepartMentFragment.start = ""
                        clientDepartMentFragment.end = ""
                        clientDepartMentFragment.time_type = "year"
                        clientDepartMentFragment.user_ids = ""
                        clientDepartMentFragment.loadData()

                        clientIndustryFragment.start = ""
                        clientIndustryFragment.end = ""
                        clientIndustryFragment.time_type = "year"
                        clientIndustryFragment.user_ids = ""
                        clientIndustryFragment.loadData()

                        clientLevelFragment.start = ""
                        clientLevelFragment.end = ""
                        clientLevelFragment.time_type = "year"
                        clientLevelFragment.user_ids = ""
                        clientLevelFragment.loadData()

                        clientAreaFragment.start = ""
                        clientAreaFragment.end = ""
                        clientAreaFragment.time_type = "year"
                        clientAreaFragment.user_ids = ""
                        clientAreaFragment.loadData()
                    }
                }
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.ch_client_statistics_chart_activity
}
