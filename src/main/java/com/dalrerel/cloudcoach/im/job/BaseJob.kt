package com.dalrerel.cloudcoach.im.job

import com.path.android.jobqueue.Job
import com.path.android.jobqueue.Params

/**
 * A background job of the chat's job manager; the sync jobs run one at a time in one group.
 */
abstract class BaseJob : Job(Params(1).groupBy("sync")) {
    override fun onAdded() {
    }

    override fun onCancel() {
    }

    override fun shouldReRunOnThrowable(throwable: Throwable): Boolean {
        return false
    }
}
