/*
 * Member picker that reuses SelectMemberActivity, swapping in a single-select fragment and hiding
 * the right toolbar button.
 */
package com.dalrerel.cloudcoach.weekly.activity

import android.os.Bundle
import android.view.View

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.SelectMemberActivity
import com.dalrerel.cloudcoach.comm.fragment.SingleSelectMemberFragment
import com.dalrerel.cloudcoach.widget.NormalTextView

open class TaskAllotSelectMemberActivity : SelectMemberActivity() {
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        findViewById<NormalTextView>(R.id.rightButton).visibility = View.INVISIBLE
        selectCompanyMemberFragment?.isCanSelectOwn(true)
        selectCompanyMemberFragment?.isLoadAllUser(false)
    }

    /**
     * The parent uses this fragment, which initView then sets to allow picking oneself and not
     * load every user.
     */
    override fun getCompanyMemberFragment() {
        selectCompanyMemberFragment = SingleSelectMemberFragment()
    }
}
