/*
 * Hosts CoachListFragment under a title bar. Its back button finishes the activity, and its menu
 * button, shown with a search icon, opens CoachSearchActivity.
 */
package com.dalrerel.cloudcoach.coach.activity

import android.os.Bundle
import android.view.View
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.coach.fragment.CoachListFragment
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView

class CoachListActivity : BaseActivity() {
    /**
     * Lazy, so one fragment instance is created on first use in initView.
     */
    private val coachListFragment by lazy { CoachListFragment() }


    override fun getLayoutId(): Int {
        return R.layout.ch_coach_list_activity
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ClickImageView>(R.id.backButton).visibility = View.VISIBLE
        findViewById<NormalTextView>(R.id.titleBar).text = "辅导"

        findViewById<ClickImageView>(R.id.backButton).setOnClickListener {
            finish()
        }

        findViewById<ClickImageView>(R.id.menu).visibility = View.VISIBLE
        findViewById<ClickImageView>(R.id.menu).setImageResource(R.mipmap.search_ico)
        findViewById<ClickImageView>(R.id.menu).setOnClickListener {
            // Passes 0 for both the enter and exit animation resources.
            ActivityUtils.startActivity(CoachSearchActivity::class.java, 0, 0)
        }

        // The list fragment fills the bodyView container.
        replaceFragment(R.id.bodyView, coachListFragment)
    }
}
