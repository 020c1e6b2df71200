/*
 * Reuses the followup list screen with its fragment set to the day view before the parent's
 * initView runs.
 */
package com.dalrerel.cloudcoach.followup.activity

import android.os.Bundle

import com.dalrerel.cloudcoach.followup.fragment.CommFollowupFragment

/**
 * 首页-->今日跟进
 *
 */
class HomeFollowupListActivity : FollowupListActivity() {
    override fun initView(savedInstanceState: Bundle?) {
        fragment.viewType = CommFollowupFragment.ViewType.DAY
        super.initView(savedInstanceState)
    }
}
