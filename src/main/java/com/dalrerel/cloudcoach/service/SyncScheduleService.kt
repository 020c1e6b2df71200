/*
 * Hosts a SyncScheduleManager in an Android service that cannot be bound. onCreate builds the
 * manager and publishes the running instance. Each start request then calls the manager's start
 * method.
 */
package com.dalrerel.cloudcoach.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder

import com.dalrerel.cloudcoach.im.utils.Log
import com.dalrerel.cloudcoach.manager.SyncScheduleManager

class SyncScheduleService : Service() {

    private var sync: SyncScheduleManager? = null
    companion object {

        var instance: SyncScheduleService? = null
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    /**
     * Android runs onCreate before any start command, so sync is already set here.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d("*****************","SyncScheduleService:onStartCommand")
        sync?.start()
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onCreate() {
        sync = SyncScheduleManager(this as Context)
        instance = this
    }

    override fun onDestroy() {
        // The identity check keeps a newer instance that has already replaced this one from being
        // cleared.
        if (instance === this) instance = null
        sync = null
        super.onDestroy()
    }
}
