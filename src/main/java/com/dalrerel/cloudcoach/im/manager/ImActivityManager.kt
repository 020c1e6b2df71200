/*
 * Keeps an ordered list of open activities and routes navigation out of the chat screens. Callers
 * register activities with add and drop them with remove; the last one added counts as the top,
 * and clear or finish close them. Each open method for a GOTO target builds an H5Action GOTO
 * response with one sub-action, serializes it to JSON, and passes it to startCallBack. It then
 * brings the host app's activity (Im.instance.activity) back to the front with an explicit intent.
 * The remaining open and goto methods fire implicit intents by action string, with ids put in the
 * extras.
 */
package com.dalrerel.cloudcoach.im.manager

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import com.dalrerel.cloudcoach.im.Im
import com.dalrerel.cloudcoach.im.api.CallBack
import com.dalrerel.cloudcoach.im.model.H5Action
import com.dalrerel.cloudcoach.im.utils.Constants
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import io.rong.imlib.model.Conversation
import java.util.ArrayList

class ImActivityManager {

    /**
     * Receives the JSON built by the open methods; while it is null the JSON is built but
     * delivered nowhere, and the app relaunch still happens.
     */
    private var startCallBack: CallBack<Any>? = null
    private var initCallBack: CallBack<Any>? = null

    /**
     * Kept in insertion order, so getTop returns the most recently added activity, or null when
     * the list is empty.
     */
    private val activityList: MutableList<Activity> = ArrayList()

    fun setStartCallBack(startCallBack: CallBack<Any>?) {
        this.startCallBack = startCallBack
    }

    fun setInitCallBack(initCallBack: CallBack<Any>?) {
        this.initCallBack = initCallBack
    }

    fun getTop(): Activity? {
        return if (activityList.size > 0) {
            activityList[activityList.size - 1]
        } else null
    }

    fun add(activity: Activity) {
        activityList.add(activity)
    }

    val size: Int
        get() = activityList.size

    /**
     * Calls finish on each activity in turn. An exception from one is printed and does not stop
     * the rest, and the list is emptied only after the loop.
     */
    @Synchronized
    fun clear() {
        if (activityList.size == 0) {
            return
        }
        for (activity in activityList) {
            try {
                activity.finish()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        activityList.clear()
    }

    fun remove(activity: Activity) {
        if (activityList.size > 0) {
            activityList.remove(activity)
        }
    }

    fun finish(cls: Class<*>) {
        if (activityList.size > 0) {
            for (activity in activityList) {
                // Matches on the fully qualified runtime class name, ignoring case, so an instance
                // of a subclass of cls does not match.
                if (activity.javaClass.name.equals(cls.name, ignoreCase = true)) {
                    activityList.remove(activity)
                    try {
                        activity.finish()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    // Only the first match is finished. Breaking right after the removal also
                    // keeps the loop from advancing its iterator over the list it just changed.
                    break
                }
            }
        }
    }

    fun openPersonDetail(activity: Activity?, userId: String?) {
        val intent = Intent()
        // Resolved by whichever activity declares this action. With a null activity, nothing is
        // started.
        intent.action = "com.dalrerel.cloudcoach.intent.action.memberdetail"
        val b = Bundle()
        b.putString("tcp_userid", userId)
        intent.putExtras(b)
        activity?.startActivity(intent)
    }

    fun openProjectDetail(activity: Activity?, projectId: String?) {
        val intent = Intent()
        intent.action = "com.dalrerel.cloudcoach.intent.action.gotoProjectDetail"
        val b = Bundle()
        b.putString("project_id", projectId)
        intent.putExtras(b)
        activity?.startActivity(intent)
    }

    fun openMyCenter(activity: Activity?) {
        val response = H5Action.Response()
        response.action = H5Action.ACTION.GOTO.action
        val data = H5Action.GotoAction()
        data.subAction = H5Action.GotoAction.MY_CENTER
        response.data = data
        // For openMyCenter, the JSON carries action GOTO and a data object whose subAction is
        // MY_CENTER. After the callback, the app relaunch is posted to run 200 ms later.
        val json = JSONExtension.toJSONString(response)
        startCallBack?.onSuccess(json)
        startActivity(activity)
    }

    fun openFriends(activity: Activity?) {
        val response = H5Action.Response()
        response.action = H5Action.ACTION.GOTO.action
        val data = H5Action.GotoAction()
        data.subAction = H5Action.GotoAction.FRIENDS
        response.data = data
        val json = JSONExtension.toJSONString(response)
        startCallBack?.onSuccess(json)
        startActivity(activity)
    }

    fun openFind(activity: Activity?) {
        val response = H5Action.Response()
        response.action = H5Action.ACTION.GOTO.action
        val data = H5Action.GotoAction()
        data.subAction = H5Action.GotoAction.FIND
        response.data = data
        val json = JSONExtension.toJSONString(response)
        startCallBack?.onSuccess(json)
        startActivity(activity)
    }

    fun openClasses(activity: Activity?) {
        val response = H5Action.Response()
        response.action = H5Action.ACTION.GOTO.action
        val data = H5Action.GotoAction()
        data.subAction = H5Action.GotoAction.CLASSES
        response.data = data
        val json = JSONExtension.toJSONString(response)
        startCallBack?.onSuccess(json)
        startActivity(activity)
    }

    fun openKick(activity: Activity?) {
        val response = H5Action.Response()
        response.action = H5Action.ACTION.GOTO.action
        val data = H5Action.GotoAction()
        data.subAction = H5Action.GotoAction.KICK
        response.data = data
        val json = JSONExtension.toJSONString(response)
        startCallBack?.onSuccess(json)
        startActivity(activity)
    }

    fun openScan(activity: Activity?) {
        try {
            // Unlike the other open methods, this brings the app forward at once, before the
            // callback. A failure shows a toast, but the SCAN JSON is still sent afterwards.
            doStartApplicationWithPackageName(activity)
        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtils.alert(Im.instance.mCtx, e.message)
        }

        val response = H5Action.Response()
        response.action = H5Action.ACTION.GOTO.action
        val data = H5Action.GotoAction()
        data.subAction = H5Action.GotoAction.SCAN
        response.data = data
        val json = JSONExtension.toJSONString(response)
        startCallBack?.onSuccess(json)
    }

    fun startActivity(activity: Activity?) {
        // Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one, such as the main thread.
        val handler = Handler()
        handler.postDelayed({
            try {
                doStartApplicationWithPackageName(activity)
            } catch (e: Exception) {
                e.printStackTrace()
                // A failure is printed and shown as a toast with the exception message; it is not
                // passed to the caller.
                ToastUtils.alert(Im.instance.mCtx, e.message)
            }
        }, 200)
    }

    /**
     * 启动当前应用
     *
     */
    @Throws(Exception::class)
    private fun doStartApplicationWithPackageName(activity: Activity?) {
        // If Im.instance.activity is null, act!! throws here. Both callers catch that and show it
        // as a toast.
        val act = Im.instance.activity

        val resolveIntent = Intent()
        resolveIntent.component =
            ComponentName(act!!.packageName, act.javaClass.name)

        // The component is taken from the host activity's package and class. SINGLE_TOP reuses
        // that activity when it is already on top of its task instead of creating another one, and
        // the zero transition removes the switch animation.
        resolveIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP

        activity?.startActivity(resolveIntent)
        activity?.overridePendingTransition(0, 0)
    }

    companion object {
        /**
         * Declared in the companion object, so it can be called without an instance. The
         * conversation travels as a Parcelable under Constants.CONVERSATION, alongside the project
         * id.
         */
        fun gotoSendProjectVoice(context: Context?, conversation: Conversation?, projectId: String?) {
            val intent = Intent()
            intent.action = "com.dalrerel.cloudcoach.intent.action.sendProjectVoice"
            val b = Bundle()
            b.putString("project_id", projectId)
            b.putParcelable(Constants.CONVERSATION, conversation)
            intent.putExtras(b)
            context?.startActivity(intent)
        }
    }

}
