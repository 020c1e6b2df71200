/*
 * Reuses SearchActivity as it is, except that getData sets initialPosition to 1 after the parent
 * runs.
 */
package com.dalrerel.cloudcoach.coach.activity

import android.os.Bundle

import com.dalrerel.cloudcoach.home.activity.SearchActivity

class CoachSearchActivity: SearchActivity() {
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
    }

    override fun getData() {
        super.getData()
        initialPosition = 1
    }
}
