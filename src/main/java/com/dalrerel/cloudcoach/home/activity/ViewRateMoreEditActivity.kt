/*
 * Hosts a department fragment and an employee fragment in one container, adds both up front and
 * switches between them only by showing one. Intent extras supply the ids passed to the fragments,
 * an optional skip type that chooses which one to show, and a manager flag that decides whether
 * the tab strip is visible. initView must add the fragments before refresh and showPosition touch
 * them.
 */
package com.dalrerel.cloudcoach.home.activity

import android.os.Bundle
import android.view.View
import com.google.android.material.tabs.TabLayout
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.home.fragment.ViewRateMoreEditDepFragment
import com.dalrerel.cloudcoach.home.fragment.ViewRateMoreEditUserFragment
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView

class ViewRateMoreEditActivity : BaseActivity()  {
    /**
     * All four stay null when the intent has no extras or lacks the key.
     */
    private var isManager: String? = null
    private var depID: String? = null
    private var userID: String? = null

    private var skipType: String? = null

    override fun getLayoutId(): Int {
        return  R.layout.ch_activity_view_rate_more_edit
    }

    override fun initView(savedInstanceState: Bundle?) {

        intent.extras?.let {
            isManager =  it.getString("is_manager")
            depID =  it.getString(Constants.DEP_ID)
            userID =  it.getString(Constants.USER_ID)
            skipType =  it.getString(Constants.WEEK_SKIP_TYPE)

        }

        findViewById<ClickImageView>(R.id.backButton).visibility=View.VISIBLE
        findViewById<ClickImageView>(R.id.backButton).setOnClickListener { finish()  }
        findViewById<NormalTextView>(R.id.titleBar).text="设置业绩"

        findViewById<TabLayout>(R.id.tabs)?.addTab(findViewById<TabLayout>(R.id.tabs)!!.newTab().setText("部门"))
        findViewById<TabLayout>(R.id.tabs)?.addTab(findViewById<TabLayout>(R.id.tabs)!!.newTab().setText("员工"))

        findViewById<TabLayout>(R.id.tabs)?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // Selecting a tab only changes which fragment is visible; startLoad is called solely
            // from refresh.
            override fun onTabSelected(tab: TabLayout.Tab?) = showPosition(tab?.position ?: 0)

            override fun onTabReselected(tab: TabLayout.Tab?) {}

            override fun onTabUnselected(tab: TabLayout.Tab?) {}
        })

        supportFragmentManager.run {
            addFragment(R.id.content, viewRateMoreEditDepFragment, "viewRateMoreEditDepFragment")
            addFragment(R.id.content, viewRateMoreEditUserFragment, "viewRateMoreEditUserFragment")
            showFragment(viewRateMoreEditDepFragment)
        }

        refresh()

        if(skipType=="dep"){
            showPosition(0)
        }else if(skipType=="member"){
            showPosition(1)
        }

        // A manager always sees the tabs and the department fragment, overriding the skip type
        // choice above. A null flag compares false and hides the tabs, leaving the skip type
        // choice in place.
        if (isManager.equals("1")){
            findViewById<TabLayout>(R.id.tabs).visibility=View.VISIBLE
            showPosition(0)
        }else{
            findViewById<TabLayout>(R.id.tabs).visibility=View.GONE
        }
    }

     private fun refresh() {
        viewRateMoreEditDepFragment.depID = depID
        viewRateMoreEditUserFragment.userID = userID

        // The first added tab is selected automatically, so position 0 loads the department
        // fragment. With no selected tab the position is -1 and neither fragment loads.
        when (findViewById<TabLayout>(R.id.tabs)!!.getSelectedTabPosition()) {
            0 -> viewRateMoreEditDepFragment.startLoad()
            1 ->viewRateMoreEditUserFragment.startLoad()
        }
    }

    private fun showPosition(position: Int) {
        when (position) {
            0 -> showFragment(viewRateMoreEditDepFragment)
            1 -> showFragment(viewRateMoreEditUserFragment)
        }
    }


    /**
     * Each fragment has one instance per activity, created on first access when initView adds it
     * with its tag.
     */
    private val viewRateMoreEditDepFragment: ViewRateMoreEditDepFragment by lazy {
        ViewRateMoreEditDepFragment()
    }

    private val viewRateMoreEditUserFragment: ViewRateMoreEditUserFragment by lazy {
        ViewRateMoreEditUserFragment()
    }


}
