/*
 * Tracks whether the app is in the foreground from activity lifecycle calls and switches Im's
 * behaviour to match. For the conversation-type activities, onResume turns Im's notify flag off
 * and onPause/onStop turn it back on. onStop records preference.isBackground from the process
 * importance and cancels sync when the app is no longer foreground. onResume, seeing that flag,
 * restarts sync and clears notifications. initRongCloud passes the stored access token to Im.init
 * and relays its result.
 */
package com.dalrerel.cloudcoach.im.manager

import android.app.ActivityManager
import android.content.Context

import com.dalrerel.cloudcoach.im.Im
import com.dalrerel.cloudcoach.im.activity.ConversationActivity
import com.dalrerel.cloudcoach.im.activity.ConversationListActivity
import com.dalrerel.cloudcoach.im.activity.MessageForwardActivity
import com.dalrerel.cloudcoach.im.activity.PrivateConversationActivity
import com.dalrerel.cloudcoach.im.activity.ThemeConversationActivity
import com.dalrerel.cloudcoach.im.api.CallBack
import com.dalrerel.cloudcoach.im.utils.Log

object AppManager {

    fun onResume(context: Context) {
        if (isConversationActivity(context)) {
            Im.instance.setNeedShowNotify(false)
        }
        // Only onStop changes isBackground, and this branch does not reset it, so sync is
        // restarted on every resume until an onStop finds the app in the foreground.
        if (Im.instance.preference?.isBackground == true) {
            Log.d("***************", "已经切换到前台")
            // A failure to start sync is only printed so the rest of the resume handling still
            // runs.
            try {
                Im.instance.startSyncData()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            NotifyManager.clearNotify(context)
        }
    }

    fun onPause(context: Context) {
        if (isConversationActivity(context)) {
            Im.instance.setNeedShowNotify(true)
        }
    }

    fun onStop(context: Context) {
        if (isConversationActivity(context)) {
            Im.instance.setNeedShowNotify(true)
        }

        // When onStop runs while another activity of the app is visible, the process still reports
        // foreground importance and the app is not marked as backgrounded.
        if (!isAppOnForeground(context)) {
            Im.instance.preference?.isBackground = true
            Log.d("***************", "切换到后台运行")
            try {
                Im.instance.cancelSync()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        } else {
            Im.instance.preference?.isBackground = false
        }
    }

    /**
     * 判断消息提醒
     */
    private fun isConversationActivity(context: Context): Boolean {
        return context is ConversationActivity
                || context is MessageForwardActivity
                || context is PrivateConversationActivity
                || context is ConversationListActivity
                || context is ThemeConversationActivity
    }

    /**
     * 判断应用在前台在后台
     */
    fun isAppOnForeground(context: Context): Boolean {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val packageName = context.packageName
        // A null process list counts as background.
        val appProcesses = activityManager.runningAppProcesses ?: return false
        for (appProcess in appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName == packageName && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true
            }
        }
        return false
    }

    fun initRongCloud(context: Context, callBack: CallBack<Any?>) {
        // A missing preference or token falls back to an empty string, and init is still called.
        val accessToken = Im.instance.preference?.accessToken ?: ""
        Im.instance.init(context, accessToken, object : CallBack<Any?> {
            override  fun onSuccess(data: Any?) {
                callBack.onSuccess(data)
            }

            override  fun onFail(message: String?) {
                callBack.onFail(message)
            }
        })
    }
}
