/*
 * Menu action that starts single-member selection for a project transfer without a transition
 * animation, then logs the transfer event.
 */
package com.dalrerel.cloudcoach.project.activity

import android.content.Intent

import com.dalrerel.cloudcoach.comm.activity.SingleSelectMemberActivity
import com.dalrerel.cloudcoach.widget.menudialog.MenuDialog
import com.umeng.analytics.MobclickAgent

/**
 * Opens member selection for the transfer; the result returns to the activity under
 * REQUEST_MEMBER_CODE.
 */
internal class TransferProjectCommand(private val activity: ProjectDetailActivity) : MenuDialog.MenuCommand {
    public override fun onClick() {
        var intent: Intent = Intent()
        intent.setClass(activity, SingleSelectMemberActivity::class.java)
        activity.startActivityForResult(intent, ProjectDetailActivity.REQUEST_MEMBER_CODE)
        // Passing zero for both resources turns off the enter and exit animations for this launch.
        activity.overridePendingTransition(0, 0)
        MobclickAgent.onEvent(activity, "projectTransfer")
    }
}
