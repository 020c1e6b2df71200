/*
 * Filter screen for follow records that swaps in a follow-specific view model and hands it the
 * list ids taken from the intent.
 */
package com.dalrerel.cloudcoach.weekly.activity

import android.os.Bundle

import com.dalrerel.cloudcoach.comm.activity.CommFilterActivity
import com.dalrerel.cloudcoach.project.viewmodel.FollowViewModel
import com.dalrerel.cloudcoach.utils.Constants

class WeeklyFollowFilterActivity : CommFilterActivity() {
    private var listIds: String? = null

    override fun getViewModel() {
        commFilterViewModel = FollowViewModel(this)
        // listIds is passed on only if getData has already read it; otherwise the view model gets
        // null.
        commFilterViewModel?.listIds = listIds
    }
    override fun getData() {
        super.getData()
        val bundle: Bundle? = intent.extras
        // The ids arrive as one string under the data key.
        listIds = bundle?.getString(Constants.DATA_KEY)
    }
}
