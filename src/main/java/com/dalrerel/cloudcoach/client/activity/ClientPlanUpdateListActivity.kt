/*
 * Reads a plan id from the launching intent, hands it to a lazily created update-list fragment and
 * places that fragment in the body layout. getData must run before the id is copied into the
 * fragment, because the fragment only gets the value present at that moment.
 */
package com.dalrerel.cloudcoach.client.activity

import android.os.Bundle
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.fragment.ClientPlanUpdateListFragment
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView
import kotlinx.android.synthetic.main.ch_business_plan_update_note_list_activity.*

class ClientPlanUpdateListActivity:BaseActivity() {
    // Nullable because getString returns null when the key is absent; the empty-string fallback in
    // initView covers that case.
    private var plan_id:String?=""
    private val clientPlanUpdateListFragment:ClientPlanUpdateListFragment by lazy {
        ClientPlanUpdateListFragment()
    }
    override fun initView(savedInstanceState: Bundle?) {
        titleBar.text="更新记录"
        backButton.visibility=View.VISIBLE
        backButton.setOnClickListener { finish() }
        // Must come before the fragment's planId is set; otherwise the fragment would get the
        // initial empty string.
        getData()

        rightButton.visibility=NormalTextView.GONE
        clientPlanUpdateListFragment.planId = plan_id ?: ""
        replaceFragment(R.id.bodyLayout,clientPlanUpdateListFragment)
    }
    private fun getData() {
        val extras = intent.extras
        if (extras != null) {
            plan_id = extras.getString(Constants.PLAN_ID)
        }
    }

    override fun getLayoutId(): Int = R.layout.ch_business_plan_update_note_list_activity
}
