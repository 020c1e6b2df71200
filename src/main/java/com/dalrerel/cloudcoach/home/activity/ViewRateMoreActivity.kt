/*
 * Shows a ranking screen under a title bar whose back button closes it. Three tabs are added to
 * the tab strip and then hidden. Every route into gotoReplaceFragment hands the same lazily
 * created ViewRateYearFragment to replaceFragment for the content container, so the screen always
 * shows that one fragment.
 */
package com.dalrerel.cloudcoach.home.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.home.fragment.ViewRateYearFragment

class ViewRateMoreActivity : BaseActivity() {

    /**
     * Created on first access, which is the initial gotoReplaceFragment(0) call, and reused for
     * the activity's lifetime.
     */
    private val viewRateYearFragment: ViewRateYearFragment by lazy {
        ViewRateYearFragment()
    }

    private var titleView: TextView? = null
    private var backButton: ImageView? = null

    override fun getLayoutId(): Int {
        return R.layout.ch_view_rate_more_activity
    }

    override fun initView(savedInstanceState: Bundle?) {

        titleView = findViewById<TextView>(R.id.titleBar)
        titleView?.text = "业绩排行榜"

        backButton = findViewById<ImageView>(R.id.backButton)
        backButton?.visibility = View.VISIBLE
        backButton?.setOnClickListener { finish() }

//        tab
        if (findViewById<TabLayout>(R.id.tabs) != null) {
            findViewById<TabLayout>(R.id.tabs).addTab(findViewById<TabLayout>(R.id.tabs).newTab().setText("月度排行"))
        }
        if (findViewById<TabLayout>(R.id.tabs) != null) {
            findViewById<TabLayout>(R.id.tabs).addTab(findViewById<TabLayout>(R.id.tabs).newTab().setText("季度排行"))
        }
        if (findViewById<TabLayout>(R.id.tabs) != null) {
            findViewById<TabLayout>(R.id.tabs).addTab(findViewById<TabLayout>(R.id.tabs).newTab().setText("年度排行"))
        }
        findViewById<TabLayout>(R.id.tabs).visibility=View.GONE

        if (findViewById<TabLayout>(R.id.tabs) != null) {
            // The listener is attached after the tabs are added, so the automatic selection of the
            // first added tab does not call gotoReplaceFragment; the explicit call below places
            // the initial fragment.
            findViewById<TabLayout>(R.id.tabs).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) =
                    gotoReplaceFragment(tab?.position)

                override fun onTabReselected(tab: TabLayout.Tab?) = Unit

                override fun onTabUnselected(tab: TabLayout.Tab?) {}
            })
        }

        gotoReplaceFragment(0)
    }

    /**
     * position is nullable because the listener's tab can be null; null and any index outside 0..2
     * fall through to else, which uses the same fragment.
     */
    fun gotoReplaceFragment(position: Int?) {

        when (position) {

            0 -> {
                replaceFragment(R.id.content, viewRateYearFragment)
            }
            1 -> {
                replaceFragment(R.id.content, viewRateYearFragment)
            }
            2 -> {
                replaceFragment(R.id.content, viewRateYearFragment)
            }

            else -> {
                replaceFragment(R.id.content, viewRateYearFragment)
            }
        }

    }
}
