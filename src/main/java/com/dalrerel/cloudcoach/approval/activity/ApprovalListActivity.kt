/*
 * Shows the approval list screen. It makes the back button visible and sets it to close the
 * screen, sets the title, then places one CommApprovalFragment into the content container.
 */
package com.dalrerel.cloudcoach.approval.activity

import android.os.Bundle
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.approval.fragment.CommApprovalFragment
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView

class ApprovalListActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.ch_approval_list_activity
    /**
     * Lazy, so one instance is created on first use and kept for the activity's lifetime.
     */
    protected val fragment: CommApprovalFragment by lazy {
        CommApprovalFragment()
    }
    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ClickImageView>(R.id.backButton).visibility = View.VISIBLE
        findViewById<NormalTextView>(R.id.titleBar).text = "审批"
        findViewById<ClickImageView>(R.id.backButton).setOnClickListener {
            this@ApprovalListActivity.finish()
        }
        replaceFragment(R.id.fragmentContent, fragment)
    }
}
