/*
 * Sets the inherited type to "contact" before calling the parent's loadData, so that call sees it,
 * and opens ProjectFollowUpMessageListActivity for a new message with id_2 under PROJECT_ID.
 */
package com.dalrerel.cloudcoach.weekly.fragment

import android.os.Bundle

import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.project.activity.ProjectFollowUpMessageListActivity
import com.dalrerel.cloudcoach.utils.Constants

open class WeeklyFollowUpContactFragment : WeeklyFollowUpProjectFragment() {
    override fun newMessageMethod() {
        val bundle = Bundle()
        bundle.putString(Constants.PROJECT_ID, id_2)
        // The follow-up type goes in as a Serializable boxed Int, not through putInt.
        bundle.putSerializable(Constants.FOLLOW_UP_TYPE, 1)
        ActivityUtils.startActivity(
            bundle,
            ProjectFollowUpMessageListActivity::class.java,
            0,
            0
        )
    }

    override fun loadData() {
        type = "contact"
        super.loadData()
    }
}
