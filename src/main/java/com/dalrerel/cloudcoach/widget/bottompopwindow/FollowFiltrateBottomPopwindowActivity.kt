/*
 * Reuses the bottom popup activity to host the follow-record filter fragment instead.
 */
package com.dalrerel.cloudcoach.widget.bottompopwindow

/**
 * 跟进记录筛选popwindow
 */
class FollowFiltrateBottomPopwindowActivity : BottomPopwindowActivity() {


    override fun createFragment() {
        bottomPopwindowFragment = FollowFiltratePopwindowFragment()
    }

}
