package com.dalrerel.cloudcoach.project.activity

import com.dalrerel.cloudcoach.im.Im
import com.dalrerel.cloudcoach.im.model.Group
import com.dalrerel.cloudcoach.im.widget.LoadingDialog
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable

/**
 * Ends the IM data pull started by ProjectDetailActivity: closes the loading dialog and opens the
 * project's group conversation, whether or not the pull succeeded.
 */
internal class GroupSubscriber(private val activity: ProjectDetailActivity, private val group: Group?) : Observer<String> {
    override fun onSubscribe(d: Disposable) {}

    override fun onNext(t: String) {}

    override fun onError(e: Throwable) {
        onComplete()
    }

    override fun onComplete() {
        LoadingDialog.getInstance().dismiss()
        Im.instance.openGroupConversation(activity, group?.groupid, group?.group_name)
    }
}
