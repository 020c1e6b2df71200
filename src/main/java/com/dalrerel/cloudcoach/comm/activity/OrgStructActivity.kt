/*
 * Hosts one OrgStructFragment in topFrameLayout below a titled bar, and the back button finishes
 * the activity.
 */
package com.dalrerel.cloudcoach.comm.activity

import android.os.Bundle
import android.view.View

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.fragment.OrgStructFragment

import kotlinx.android.synthetic.main.ch_org_struct_activity.*

class OrgStructActivity: BaseActivity() {

    // The lazy delegate creates one fragment instance per activity object, and initView passes
    // that instance to replaceFragment.
    private val fragment:OrgStructFragment by lazy {
        OrgStructFragment()
    }
    override fun initView(savedInstanceState: Bundle?) {
        backButton.visibility = View.VISIBLE
        backButton.setOnClickListener { finish() }
        titleBar.text="企业通讯录"
        replaceFragment(R.id.topFrameLayout,fragment)
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_org_struct_activity
    }
}
