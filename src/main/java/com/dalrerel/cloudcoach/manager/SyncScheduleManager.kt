/*
 * Starts the sync manager from Im.getInstance() and queues a SyncScheduleJob in the background. It
 * does nothing when that manager is null, and prints any exception instead of throwing it.
 */
package com.dalrerel.cloudcoach.manager

import android.content.Context
import com.dalrerel.cloudcoach.im.Im
import com.dalrerel.cloudcoach.job.SyncScheduleJob

class SyncScheduleManager constructor(
    private var context: Context
) {

    fun start() {
        try {
            val syncManager = Im.getInstance().syncManager
            syncManager ?: return
            syncManager.start()
            syncManager.addJobInBackground(SyncScheduleJob())
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
