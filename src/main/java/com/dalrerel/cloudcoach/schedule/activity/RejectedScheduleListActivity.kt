/*
 * Shows a screen for rejected schedules: it makes the back button visible so that it closes the
 * activity, sets the title text, and places one RejectedScheduleListFragment into the layout's
 * container.
 */
package com.dalrerel.cloudcoach.schedule.activity

import android.os.Bundle
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.schedule.fragment.RejectedScheduleListFragment
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView

class RejectedScheduleListActivity: BaseActivity()  {

    /**
     * The lazy delegate builds the fragment on first use in initView and returns that same
     * instance afterwards.
     */
    private val listFragment by lazy { RejectedScheduleListFragment() }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ClickImageView>(R.id.backButton).visibility = View.VISIBLE
        findViewById<ClickImageView>(R.id.backButton).setOnClickListener {
            finish()
        }
        findViewById<NormalTextView>(R.id.titleBar).text = "已拒绝日程"
        replaceFragment(R.id.container, listFragment)
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_rejected_schedule_list_activity
    }
}
