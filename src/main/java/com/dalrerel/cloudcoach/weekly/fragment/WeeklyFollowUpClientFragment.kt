/*
 * Sets the inherited type to "client" before calling the parent's loadData, so that call sees it,
 * and opens ClientFollowupMessageActivity with id_2 under CLIENT_ID for a new message.
 */
package com.dalrerel.cloudcoach.weekly.fragment

import android.os.Bundle

import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.client.activity.ClientFollowupMessageActivity
import com.dalrerel.cloudcoach.utils.Constants

open class WeeklyFollowUpClientFragment : WeeklyFollowUpProjectFragment() {
    override fun newMessageMethod() {
        val bundle = Bundle()
        bundle.putString(Constants.CLIENT_ID, id_2)
        ActivityUtils.startActivity(bundle, ClientFollowupMessageActivity::class.java, 0, 0)
    }

    override fun loadData() {
        type = "client"
        super.loadData()
    }
}
