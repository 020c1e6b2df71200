/*
 * Handles the string results of a group check. Each result or error first dismisses the shared
 * loading dialog. An empty string then opens the group conversation, and any other string, or an
 * error's message, is shown as an alert.
 */
package com.dalrerel.cloudcoach.project.activity

import com.dalrerel.cloudcoach.im.Im
import com.dalrerel.cloudcoach.im.model.Group
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.im.widget.LoadingDialog

import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable

internal class GroupConversationObserver(private val activity: ProjectDetailActivity,private val group: Group?) : Observer<String> {
    public override fun onSubscribe(d: Disposable) {
    }

    public override fun onNext(s: String) {
        LoadingDialog.getInstance().dismiss()
        if (s.length == 0) {
            // A missing group or group id falls back to an empty id, and a missing group gives a
            // null name.
            Im.getInstance().openGroupConversation(activity, if (group != null && group.groupid != null) group.groupid!! else "", if (group != null) group.group_name else null)
        } else {
            ToastUtils.alert(activity, s)
        }
    }

    public override fun onError(e: Throwable) {
        LoadingDialog.getInstance().dismiss()
        ToastUtils.alert(activity, e.message)
    }

    public override fun onComplete() {
    }
}
