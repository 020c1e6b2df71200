package com.dalrerel.cloudcoach.schedule.activity

import android.os.Bundle
import android.view.View

import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.DelView
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.comm.view.UpdateView
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.schedule.fragment.ScheduleDetailFragment
import com.dalrerel.cloudcoach.schedule.fragment.ScheduleFollowupFragment
import com.dalrerel.cloudcoach.schedule.model.ScheduleDetail
import com.dalrerel.cloudcoach.schedule.viewmodel.ScheduleDetailViewModel
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.StatusView
import com.google.android.material.tabs.TabLayout

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * One schedule: its detail (where it is completed, reopened or deleted) and its follow-ups, in two
 * tabs; the menu opens the edit screen when the schedule may be edited.
 */
class ScheduleDetailActivity : BaseActivity(), LoadItemView<ScheduleDetail?>, DelView, UpdateView {

    private val viewModel by lazy { ScheduleDetailViewModel(this) }
    private val detailFragment by lazy { ScheduleDetailFragment() }
    private val followupFragment by lazy { ScheduleFollowupFragment() }
    private var scheduleId: String? = null
    private var scheduleDetail: ScheduleDetail? = null

    override fun getLayoutId(): Int {
        return R.layout.ch_schedule_detail_activity
    }

    override fun initView(savedInstanceState: Bundle?) {
        scheduleId = intent?.extras?.getString(Constants.ID)
        findViewById<StatusView>(R.id.statusView)?.bindView(this)
        findViewById<ClickImageView>(R.id.backButton)?.visibility = View.VISIBLE
        findViewById<ClickImageView>(R.id.backButton)?.setOnClickListener { finish() }
        findViewById<NormalTextView>(R.id.titleBar)?.text = "日程详情"
        findViewById<ClickImageView>(R.id.menu)?.setOnClickListener {
            val bundle = Bundle()
            bundle.putString(Constants.SCHEDULE_ID, scheduleId)
            bundle.putSerializable(Constants.SCHEDULE, scheduleDetail)
            ActivityUtils.startActivity(bundle, ScheduleEditActivity::class.java, 0, 0)
        }

        detailFragment.setViewModel(viewModel)
        followupFragment.scheduleId = scheduleId ?: ""
        addFragment(R.id.fragmentLayout, detailFragment, "detail")
        addFragment(R.id.fragmentLayout, followupFragment, "followup")
        showFragment(detailFragment)

        val tabs = findViewById<TabLayout>(R.id.tabs)
        tabs.addTab(tabs.newTab().setText("日程详情"))
        tabs.addTab(tabs.newTab().setText("跟进记录"))
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                showFragment(if (tab.position == 0) detailFragment else followupFragment)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}

            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        startLoad()
    }

    override fun startLoad() {
        findViewById<StatusView>(R.id.statusView)?.onLoad()
        viewModel.loadData(scheduleId)
    }

    override fun loadComplete(t: ScheduleDetail?) {
        scheduleDetail = t
        findViewById<StatusView>(R.id.statusView)?.onSuccess()
        findViewById<ClickImageView>(R.id.menu)?.visibility =
            if (t?.save_status == "1") View.VISIBLE else View.GONE
        detailFragment.settingScheduleType(t?.type)
        detailFragment.setDetail(t)
        followupFragment.bindData(t)
    }

    override fun loadFail(t: String?) {
        findViewById<StatusView>(R.id.statusView)?.onFail()
        AppManager.showCommDialogMessage(this, t)
    }

    override fun onDelSuccess(t: Any?) {
        finish()
    }

    override fun onDelFail(t: String?) {
        AppManager.showCommDialogMessage(this, t)
    }

    // Completing or reopening posts OnScheduleDetailRefresh, which reloads the detail.
    override fun onUpdateSuccess(data: Any?) {
    }

    override fun onUpdateFail(data: String?) {
        AppManager.showCommDialogMessage(this, data)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onScheduleDetailRefresh(event: Event.OnScheduleDetailRefresh) {
        viewModel.loadData(scheduleId)
    }
}
