/*
 * Sync callbacks: success carries no data and failure gets a nullable message.
 */
package com.dalrerel.cloudcoach.schedule.view

import com.dalrerel.cloudcoach.comm.view.BaseView

interface SyncView : BaseView {
    fun onSyncSuccess()
    fun onSyncFail(t: String?)
}
