/*
 * Runs a background job that asks SyncViewModel to sync the schedule and logs the outcome, which
 * the view model reports back through the SyncView callbacks this job implements.
 */
package com.dalrerel.cloudcoach.job

import com.dalrerel.cloudcoach.im.job.BaseJob
import com.dalrerel.cloudcoach.im.utils.Log
import com.dalrerel.cloudcoach.schedule.view.SyncView
import com.dalrerel.cloudcoach.schedule.viewmodel.SyncViewModel

class SyncScheduleJob: BaseJob(), SyncView {

    /**
     * Built on first access, so the view model only exists once onRun calls sync; it is handed
     * this job as its view.
     */
    private val syncViewModel by lazy { SyncViewModel(this) }

    override fun onSyncSuccess() {
        Log.d("**************", "SyncScheduleJob success ")
    }

    override fun onSyncFail(t: String?) {
        Log.d("**************", "SyncScheduleJob fail:$t ")
    }

    override fun onRun() {
        Log.d("**************", "SyncScheduleJob doing")
        syncViewModel?.sync()
    }

    override fun onCancel() {
        super.onCancel()
        Log.d("*******************", "onCancel")
    }
}
