/*
 * Reads and writes string values in a KV instance opened with the name
 * "com.dalrerel.cloudcoach.im", one companion key per message category. Each property getter calls
 * kv.getString with its key and "" and returns the result as a String. Each setter passes the key
 * and value to kv.put, then calls commit() on what put returns. The generic put and get take any
 * key, so put(SYSTEM_AT_MESSAGE, v) and setting systemAtCount = v have the same effect.
 */
package com.dalrerel.cloudcoach.utils

import android.content.Context
import com.dalrerel.cloudcoach.im.utils.KV

class MessagePreference(context: Context?) {
    /**
     * A null context passes the nullable constructor but throws NullPointerException here.
     */
    private var kv: KV = KV(context!!, "com.dalrerel.cloudcoach.im")


    /**
     * Calls commit() right after each put, the same way the property setters do.
     */
    fun put(key: String, value: String) {
        kv.put(key, value).commit()
    }

    /**
     * Uses the same getString(key, "") and toString() path as the property getters.
     */
    fun get(key: String): String {
        return kv.getString(key, "").toString()
    }


    /**
     * These fourteen keys map one-to-one to the fourteen properties below. The property names end
     * in "Count", but the key strings end in "Message".
     */
    companion object {
        val SYSTEM_PROJECT_MESSAGE = "systemProjectMessage"
        val SYSTEM_RES_MESSAGE = "systemResMessage"
        val SYSTEM_TASK_MESSAGE = "systemTaskMessage"
        val SYSTEM_INVOICE_MESSAGE = "systemInvoiceMessage"
        val SYSTEM_RECOMMEND_MESSAGE = "systemRecommendMessage"
        val SYSTEM_CLUE_MESSAGE = "systemClueMessage"
        val SYSTEM_COMMENT_MESSAGE = "systemCommentMessage"
        val SYSTEM_STATION_MESSAGE = "systemStationMessage"
        val SYSTEM_CLIENT_MESSAGE = "systemClientMessage"
        val SYSTEM_ANNOUNCE_MESSAGE = "systemAnnounceMessage"
        val SYSTEM_CLOCK_MESSAGE = "systemClockMessage"
        val SYSTEM_SCHEDULE_MESSAGE = "systemScheduleMessage"
        val SYSTEM_SUMMERY_MESSAGE = "systemSummeryMessage"
        val SYSTEM_AT_MESSAGE = "systemAtMessage"

        /**
         * Returns a new MessagePreference on every call, so no instance is shared between callers.
         */
        fun getInstance(context: Context?): MessagePreference {
            return MessagePreference(context)
        }
    }

    var systemProjectCount: String
        get() {
            return kv.getString(SYSTEM_PROJECT_MESSAGE, "").toString()
        }
        set(systemProjectMessage) {
            kv.put(SYSTEM_PROJECT_MESSAGE, systemProjectMessage).commit()
        }

    var systemTaskCount: String
        get() {
            return kv.getString(SYSTEM_TASK_MESSAGE, "").toString()
        }
        set(systemTaskMessage) {
            kv.put(SYSTEM_TASK_MESSAGE, systemTaskMessage).commit()
        }

    var systemResCount: String
        get() {
            return kv.getString(SYSTEM_RES_MESSAGE, "").toString()
        }
        set(systemRestMessage) {
            kv.put(SYSTEM_RES_MESSAGE, systemRestMessage).commit()
        }

    var systemInvoiceCount: String
        get() {
            return kv.getString(SYSTEM_INVOICE_MESSAGE, "").toString()
        }
        set(systemInvoiceMessage) {
            kv.put(SYSTEM_INVOICE_MESSAGE, systemInvoiceMessage).commit()
        }

    var systemRecommendCount: String
        get() {
            return kv.getString(SYSTEM_RECOMMEND_MESSAGE, "").toString()
        }
        set(systemRecommendMessage) {
            kv.put(SYSTEM_RECOMMEND_MESSAGE, systemRecommendMessage).commit()
        }

    var systemClueCount: String
        get() {
            return kv.getString(SYSTEM_CLUE_MESSAGE, "").toString()
        }
        set(systemClueMessage) {
            kv.put(SYSTEM_CLUE_MESSAGE, systemClueMessage).commit()
        }

    var systemCommentCount: String
        get() {
            return kv.getString(SYSTEM_COMMENT_MESSAGE, "").toString()
        }
        set(systemCommentMessage) {
            kv.put(SYSTEM_COMMENT_MESSAGE, systemCommentMessage).commit()
        }

    var systemStationCount: String
        get() {
            return kv.getString(SYSTEM_STATION_MESSAGE, "").toString()
        }
        set(systemStationCount) {
            kv.put(SYSTEM_STATION_MESSAGE, systemStationCount).commit()
        }

    var systemClientCount: String
        get() {
            return kv.getString(SYSTEM_CLIENT_MESSAGE, "").toString()
        }
        set(systemClientCount) {
            kv.put(SYSTEM_CLIENT_MESSAGE, systemClientCount).commit()
        }

    var systemAnnounceCount: String
        get() {
            return kv.getString(SYSTEM_ANNOUNCE_MESSAGE, "").toString()
        }
        set(systemAnnounceCount) {
            kv.put(SYSTEM_ANNOUNCE_MESSAGE, systemAnnounceCount).commit()
        }

    var systemClockCount: String
        get() {
            return kv.getString(SYSTEM_CLOCK_MESSAGE, "").toString()
        }
        set(systemClockCount) {
            kv.put(SYSTEM_CLOCK_MESSAGE, systemClockCount).commit()
        }

    /**
     * The property keeps the name systemSchueduleCount, but it reads and writes
     * SYSTEM_SCHEDULE_MESSAGE.
     */
    var systemSchueduleCount: String
        get() {
            return kv.getString(SYSTEM_SCHEDULE_MESSAGE, "").toString()
        }
        set(systemSchueduleCount) {
            kv.put(SYSTEM_SCHEDULE_MESSAGE, systemSchueduleCount).commit()
        }

    var systemSummeryCount: String
        get() {
            return kv.getString(SYSTEM_SUMMERY_MESSAGE, "").toString()
        }
        set(systemSummeryCount) {
            kv.put(SYSTEM_SUMMERY_MESSAGE, systemSummeryCount).commit()
        }

    var systemAtCount: String
        get() {
            return kv.getString(SYSTEM_AT_MESSAGE, "").toString()
        }
        set(systemAtCount) {
            kv.put(SYSTEM_AT_MESSAGE, systemAtCount).commit()
        }

}
