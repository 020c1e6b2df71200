/*
 * Hosts five follow-up list fragments behind a tab bar, shows one at a time in a shared container,
 * and passes the follow-up ids from the intent to all of them. initView reads the intent, builds
 * tabs and fragments, then triggers the first load. startLoad copies the ids into every fragment,
 * and refresh loads only the selected tab's fragment. The filter icon sends that tab's filter map
 * to a filter screen, and onActivityResult stores the returned map on the same tab before
 * reloading.
 */
package com.dalrerel.cloudcoach.weekly.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.google.android.material.tabs.TabLayout
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseListActivity
import com.dalrerel.cloudcoach.comm.model.CommSelectMultistage
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.utils.DateUtils
import com.dalrerel.cloudcoach.weekly.entity.WeeklyFilterEntity
import com.dalrerel.cloudcoach.weekly.fragment.WeeklyFollowUpClientFragment
import com.dalrerel.cloudcoach.weekly.fragment.WeeklyFollowUpClueFragment
import com.dalrerel.cloudcoach.weekly.fragment.WeeklyFollowUpContactFragment
import com.dalrerel.cloudcoach.weekly.fragment.WeeklyFollowUpMoreFragment
import com.dalrerel.cloudcoach.weekly.fragment.WeeklyFollowUpProjectFragment
import kotlinx.android.synthetic.main.ch_weekly_statistics_follow_up_activity.*
import java.util.Calendar

/**
 * 新增跟进界面
 */
class WeeklyStatisticsFollowUpActivity : BaseListActivity() {
    /**
     * Read from the FOLLOW_UP_ID extra; stays null without extras, and that null is still handed
     * to every fragment in startLoad.
     */
    var followIds: String? = null
    /**
     * Tab position 0 maps to this fragment, then 1 client, 2 project, 3 contact and 4 clue,
     * matching the addTab order; all five are created in initView through addFragment.
     */
    private val weeklyFollowUpMoreFragment by lazy { WeeklyFollowUpMoreFragment() }
    private val weeklyFollowUpClientFragment by lazy { WeeklyFollowUpClientFragment() }
    private val weeklyFollowUpProjectFragment by lazy { WeeklyFollowUpProjectFragment() }
    private val weeklyFollowUpContactFragment by lazy { WeeklyFollowUpContactFragment() }
    private val weeklyFollowUpClueFragment by lazy { WeeklyFollowUpClueFragment() }

    override fun getLayoutId(): Int {
        return R.layout.ch_weekly_statistics_follow_up_activity
    }

    /**
     * getData runs first so followIds is set before startLoad at the end of this method hands it
     * to the fragments.
     */
    override fun initView(savedInstanceState: Bundle?) {
        getData()
        backButton.visibility = View.VISIBLE
        backButton.setOnClickListener { finish() }
        titleBar.text = "新增跟进"
        // The order of these tabs fixes the positions used by every when block in this class, so
        // reordering or adding a tab means updating all of them.
        tabs?.addTab(tabs!!.newTab().setText("全部"))
        tabs?.addTab(tabs!!.newTab().setText("客户"))
        tabs?.addTab(tabs!!.newTab().setText("项目"))
        tabs?.addTab(tabs!!.newTab().setText("联系人"))
        tabs?.addTab(tabs!!.newTab().setText("线索"))
        rightView.visibility = View.VISIBLE
        filterImageView.visibility = View.VISIBLE
        filterImageView.setOnClickListener {
            val bundle = Bundle()
            // Puts the selected tab's filter map under FILTER_DATA_KEY and its ids under DATA_KEY;
            // a position outside 0..4 sends an empty bundle.
            when (tabs.selectedTabPosition) {
                0 -> {
                    bundle.putSerializable(
                        Constants.FILTER_DATA_KEY,
                        weeklyFollowUpMoreFragment.viewModelMethod.filterData
                    )
                    bundle.putSerializable(
                        Constants.DATA_KEY,
                        weeklyFollowUpMoreFragment.fo_ids_str
                    )
                }
                1 -> {
                    bundle.putSerializable(
                        Constants.FILTER_DATA_KEY,
                        weeklyFollowUpClientFragment.viewModelMethod.filterData
                    )
                    bundle.putSerializable(
                        Constants.DATA_KEY,
                        weeklyFollowUpClientFragment.fo_ids_str
                    )
                }
                2 -> {
                    bundle.putSerializable(
                        Constants.FILTER_DATA_KEY,
                        weeklyFollowUpProjectFragment.viewModelMethod.filterData
                    )
                    bundle.putSerializable(
                        Constants.DATA_KEY,
                        weeklyFollowUpProjectFragment.fo_ids_str
                    )
                }
                3 -> {
                    bundle.putSerializable(
                        Constants.FILTER_DATA_KEY,
                        weeklyFollowUpContactFragment.viewModelMethod.filterData
                    )
                    bundle.putSerializable(
                        Constants.DATA_KEY,
                        weeklyFollowUpContactFragment.fo_ids_str
                    )
                }
                4 -> {
                    bundle.putSerializable(
                        Constants.FILTER_DATA_KEY,
                        weeklyFollowUpClueFragment.viewModelMethod.filterData
                    )
                    bundle.putSerializable(
                        Constants.DATA_KEY,
                        weeklyFollowUpClueFragment.fo_ids_str
                    )
                }
            }
            val intent = Intent()
            intent.putExtras(bundle)
            intent.setClass(this@WeeklyStatisticsFollowUpActivity, WeeklyFollowFilterActivity::class.java)
            // The result returns to onActivityResult under REQUEST_FILTER;
            // overridePendingTransition(0, 0) opens the screen without animation.
            startActivityForResult(intent, REQUEST_FILTER)
            overridePendingTransition(0, 0)
        }
        // All five fragments share one container and showFragment picks the visible one, so the
        // first tab's fragment is shown at start.
        addFragment(R.id.content, weeklyFollowUpMoreFragment, "weeklyFollowUpMoreFragment")
        addFragment(R.id.content, weeklyFollowUpClientFragment, "weeklyFollowUpClientFragment")
        addFragment(R.id.content, weeklyFollowUpProjectFragment, "weeklyFollowUpProjectFragment")
        addFragment(R.id.content, weeklyFollowUpContactFragment, "weeklyFollowUpContactFragment")
        addFragment(R.id.content, weeklyFollowUpClueFragment, "weeklyFollowUpClueFragment")
        showFragment(weeklyFollowUpMoreFragment)
        tabs?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // A null tab falls back to position 0.
                showPosition(tab?.position ?: 0)
            }
        })
        // TabLayout selects the first tab added, so selectedTabPosition is 0 here and only the
        // first fragment loads initially.
        startLoad()
    }

    private fun getData() {
        val extras = intent.extras
        if (extras == null) {
            return
        }
        followIds = extras.getString(Constants.FOLLOW_UP_ID)
    }

    /**
     * Reassigns the ids to all five fragments on every call, including after a filter result, but
     * refresh reloads only the visible tab.
     */
    override fun startLoad() {
        DateUtils.getTimesWeekMorning(Calendar.getInstance())
        DateUtils.getTimesWeeknight(Calendar.getInstance())
        weeklyFollowUpMoreFragment.fo_ids_str = followIds
        weeklyFollowUpClientFragment.fo_ids_str = followIds
        weeklyFollowUpProjectFragment.fo_ids_str = followIds
        weeklyFollowUpContactFragment.fo_ids_str = followIds
        weeklyFollowUpClueFragment.fo_ids_str = followIds
        refresh()
    }


    /**
     * hideFilter below uses INVISIBLE, so the icon keeps its layout space while hidden.
     */
    fun showFilter() {
        searchImageView.visibility = View.VISIBLE
    }

    fun hideFilter() {
        searchImageView.visibility = View.INVISIBLE
    }

    /**
     * The other fragments keep their current content until their own tab is refreshed.
     */
    private fun refresh() {
        when (tabs.selectedTabPosition) {
            0 -> weeklyFollowUpMoreFragment.startLoad()
            1 -> weeklyFollowUpClientFragment.startLoad()
            2 -> weeklyFollowUpProjectFragment.startLoad()
            3 -> weeklyFollowUpContactFragment.startLoad()
            4 -> weeklyFollowUpClueFragment.startLoad()
        }
    }

    /**
     * Clears the filter map of the fragment being shown, so a filter picked earlier on that tab is
     * dropped on return; for position 2 the clear runs after showFragment instead of before.
     */
    private fun showPosition(position: Int) {
        when (position) {
            0 -> {
                weeklyFollowUpMoreFragment.viewModelMethod.filterData.clear()
                showFragment(weeklyFollowUpMoreFragment)
            }
            1 -> {
                weeklyFollowUpClientFragment.viewModelMethod.filterData.clear()
                showFragment(weeklyFollowUpClientFragment)
            }
            2 -> {
                showFragment(weeklyFollowUpProjectFragment)
                weeklyFollowUpProjectFragment.viewModelMethod.filterData.clear()
            }
            3 -> {
                weeklyFollowUpContactFragment.viewModelMethod.filterData.clear()
                showFragment(weeklyFollowUpContactFragment)
            }
            4 -> {
                weeklyFollowUpClueFragment.viewModelMethod.filterData.clear()
                showFragment(weeklyFollowUpClueFragment)
            }
        }
    }

    private fun setFilter() {
        // A green MULTIPLY tint marks an active filter; the ?. call skips it when the view has no
        // drawable.
        searchImageView.drawable?.setColorFilter(
            Color.GREEN,
            PorterDuff.Mode.MULTIPLY
        )
    }

    /**
     * A null filter or an empty id removes the tint, any other id applies it, and the selected tab
     * reloads in both cases.
     */
    private fun setFilter(filter: WeeklyFilterEntity?) {
        if (TextUtils.isEmpty(filter?.id)) {
            removeFilter()
        } else {
            setFilter()
        }
        refresh()
    }

    private fun removeFilter() {
        searchImageView.drawable?.clearColorFilter()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled result, another request code or a missing FILTER_DATA_KEY extra leads to no
        // change and no reload.
        if (resultCode != Activity.RESULT_OK) return
        if (requestCode == REQUEST_FILTER) {
            val extras = data?.extras
            var filter = extras?.get(Constants.FILTER_DATA_KEY)
            if (filter != null) {
                // The map is stored on the view model of whichever tab is selected when the result
                // arrives.
                val filterMap = filter as HashMap<String, HashMap<String, CommSelectMultistage>>
                when (tabs.selectedTabPosition) {
                    0 -> weeklyFollowUpMoreFragment.viewModelMethod.setFilterData(filterMap)
                    1 -> weeklyFollowUpClientFragment.viewModelMethod.setFilterData(filterMap)
                    2 -> weeklyFollowUpProjectFragment.viewModelMethod.setFilterData(filterMap)
                    3 -> weeklyFollowUpContactFragment.viewModelMethod.setFilterData(filterMap)
                    4 -> weeklyFollowUpClueFragment.viewModelMethod.setFilterData(filterMap)
                }
                // Recopies followIds into every fragment, then reloads only the selected tab with
                // its new filter.
                startLoad()
            }
        }
    }

    companion object {
        /**
         * Matched in onActivityResult to recognise the filter screen's result.
         */
        private const val REQUEST_FILTER = 1
    }
}
