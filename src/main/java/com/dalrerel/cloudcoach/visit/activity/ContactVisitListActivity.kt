/*
 * Hosts ContactVisitListFragment for one contact. initView reads the ContactDetail stored under
 * DATA_KEY, passes it to the fragment through bindData, and then places the fragment into
 * rootViewContainer.
 */
package com.dalrerel.cloudcoach.visit.activity

import android.os.Bundle

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.contact.model.ContactDetail
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.visit.fragment.ContactVisitListFragment

/**
 * 拜访人-拜访列表
 */
class ContactVisitListActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.ch_contact_visit_activity
    }

    private var detailData: ContactDetail? = null

    private val fragment by lazy { ContactVisitListFragment() }

    override fun initView(savedInstanceState: Bundle?) {
        getData()
        fragment.bindData(detailData)
        replaceFragment(R.id.rootViewContainer, fragment)
    }

    private fun getData() {
        // If there are no extras, detailData stays null and the fragment is bound with null.
        intent?.extras?.let {
            detailData = it.getSerializable(Constants.DATA_KEY) as ContactDetail
        }
    }
}
