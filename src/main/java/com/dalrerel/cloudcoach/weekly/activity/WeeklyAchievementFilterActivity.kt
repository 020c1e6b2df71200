/*
 * Gives the shared filter screen a WeeklyAchievementViewModel whose skipValue is the ID passed in
 * the intent.
 */
package com.dalrerel.cloudcoach.weekly.activity

import com.dalrerel.cloudcoach.comm.activity.CommFilterActivity
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.weekly.viewmodel.WeeklyAchievementViewModel

class WeeklyAchievementFilterActivity : CommFilterActivity() {


    /**
     * depId is read when this method runs. It holds the intent's ID only if getData has already
     * run.
     */
    override fun getViewModel() {
        commFilterViewModel = WeeklyAchievementViewModel(this)
        (commFilterViewModel as WeeklyAchievementViewModel).skipValue = depId
    }

    private var depId: String? = null

    override fun getData() {
        super.getData()
        depId = intent.extras?.getString(Constants.ID)
    }

}
