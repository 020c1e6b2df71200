/*
 * Keeps the IM module's session values and per-user settings in one kv store opened under a fixed
 * name, and exposes them as typed properties. Every getter reads its key with a fallback argument
 * ("", false or 0), and every setter writes through kv.put and then calls commit straight away.
 * The keys for corpId, imToken, lastDataTime, userName and userHead are built by putting the
 * current userId in front. So userId must be set before those are used, and they switch to another
 * set of values whenever userId changes.
 */
package com.dalrerel.cloudcoach.im.utils

import android.content.Context

/**
 * No value is cached in this class, so every property read goes to kv and every write is committed
 * before the setter returns.
 */
class Preference(context: Context) {
    /**
     * SystemUtils.getKeyboardHeight opens kv under this same name, so its "KeyboardHeight" key
     * lives beside these keys.
     */
    private val kv: KV = KV(context, "com.dalrerel.cloudcoach.im")

    /**
     * Stored under a bare key. Its value is the prefix for the user-scoped keys below, so
     * rewriting it points them at other entries without moving any data.
     */
    var userId: String
        get() = kv.getString(USER_ID, "").toString()
        set(userId) {
            kv.put(USER_ID, userId).commit()
        }

    var imUserId: String
        get() = kv.getString(IM_USER_ID, "").toString()
        set(imUserId) {
            kv.put(IM_USER_ID, imUserId).commit()
        }

    var accessToken: String
        get() = kv.getString(ACCESS_TOKEN, "").toString()
        set(accessToken) {
            kv.put(ACCESS_TOKEN, accessToken).commit()
        }

    var isBackground : Boolean
        get() = kv.getBoolean(IS_BACKGROUND, false)
        set(value) {
            kv.put(IS_BACKGROUND, value).commit()
        }

    /**
     * Key is userId + CORP_ID with no separator. For example, with userId "42" the entry is
     * "42im.corp_id".
     */
    var corpId: String
        get() = kv.getString(userId + CORP_ID, "").toString()
        set(corpId) {
            kv.put(userId + CORP_ID, corpId).commit()
        }

    /**
     * The setter parameter is named accessToken, but it writes the userId-scoped IM_TOKEN entry,
     * not ACCESS_TOKEN.
     */
    var imToken: String
        get() = kv.getString(userId + IM_TOKEN, "").toString()
        set(accessToken) {
            kv.put(userId + IM_TOKEN, accessToken).commit()
        }

    /**
     * Kept as a string per user; no format is enforced here.
     */
    var lastDataTime: String
        get() = kv.getString(userId + LAST_DATA_TIME, "").toString()
        set(time) {
            kv.put(userId + LAST_DATA_TIME, time).commit()
        }

    var userName: String
        get() = kv.getString(userId + USER_NAME, "").toString()
        set(userName) {
            kv.put(userId + USER_NAME, userName).commit()
        }

    /**
     * The setter parameter is named userName but writes USER_HEAD under the current userId.
     */
    var userHead: String
        get() = kv.getString(userId + USER_HEAD, "").toString()
        set(userName) {
            kv.put(userId + USER_HEAD, userName).commit()
        }

    /**
     * Not prefixed by userId, so one count is shared by whichever user is current.
     */
    var myUnreadCount: Int
        get() = kv.getInt(MYUNREADCOUNT, 0)
        set(count) {
            kv.put(MYUNREADCOUNT, count).commit()
        }

    /**
     * Writes a raw key with no userId prefix. It shares the namespace with the properties, so
     * put("im.user_id", …) replaces userId.
     */
    fun put(key: String, value: String) {
        kv.put(key, value).commit()
    }

    /**
     * Being an operator, it is called as preference["key"]. It reads the raw key with "" as
     * fallback, matching what put stores.
     */
    operator fun get(key: String): String {
        return kv.getString(key, "").toString()
    }

    /**
     * The system counters below are stored as strings and have no userId prefix, so they are
     * shared across users.
     */
    var systemProjectCount: String
        get() = kv.getString(SYSTEM_PROJECT_MESSAGE, "").toString()
        set(systemProjectCount) {
            kv.put(SYSTEM_PROJECT_MESSAGE, systemProjectCount).commit()
        }

    var systemInvoiceCount: String
        get() = kv.getString(SYSTEM_INVOICE_MESSAGE, "").toString()
        set(systemInvoiceCount) {
            kv.put(SYSTEM_INVOICE_MESSAGE, systemInvoiceCount).commit()
        }

    var systemRecommendCount: String
        get() = kv.getString(SYSTEM_RECOMMEND_MESSAGE, "").toString()
        set(systemRecommendCount) {
            kv.put(SYSTEM_RECOMMEND_MESSAGE, systemRecommendCount).commit()
        }

    var systemTaskCount: String
        get() = kv.getString(SYSTEM_TASK_MESSAGE, "").toString()
        set(systemTaskCount) {
            kv.put(SYSTEM_TASK_MESSAGE, systemTaskCount).commit()
        }

    var systemResCount: String
        get() = kv.getString(SYSTEM_RES_MESSAGE, "").toString()
        set(systemResCount) {
            kv.put(SYSTEM_RES_MESSAGE, systemResCount).commit()
        }

    var systemClueCount: String
        get() = kv.getString(SYSTEM_CLUE_MESSAGE, "").toString()
        set(systemClueCount) {
            kv.put(SYSTEM_CLUE_MESSAGE, systemClueCount).commit()
        }

    var systemCommentCount: String
        get() = kv.getString(SYSTEM_COMMENT_MESSAGE, "").toString()
        set(systemCommentCount) {
            kv.put(SYSTEM_COMMENT_MESSAGE, systemCommentCount).commit()
        }

    var systemStationCount: String
        get() = kv.getString(SYSTEM_STATION_MESSAGE, "").toString()
        set(systemStationCount) {
            kv.put(SYSTEM_STATION_MESSAGE, systemStationCount).commit()
        }

    var systemClientCount: String
        get() = kv.getString(SYSTEM_CLIENT_MESSAGE, "").toString()
        set(systemClientCount) {
            kv.put(SYSTEM_CLIENT_MESSAGE, systemClientCount).commit()
        }

    var systemAnnounceCount: String
        get() = kv.getString(SYSTEM_ANNOUNCE_MESSAGE, "").toString()
        set(systemAnnounceCount) {
            kv.put(SYSTEM_ANNOUNCE_MESSAGE, systemAnnounceCount).commit()
        }

    var systemClockCount: String
        get() = kv.getString(SYSTEM_CLOCK_MESSAGE, "").toString()
        set(systemClockCount) {
            kv.put(SYSTEM_CLOCK_MESSAGE, systemClockCount).commit()
        }

    var systemScheduleCount: String
        get() = kv.getString(SYSTEM_SCHEDULE_MESSAGE, "").toString()
        set(systemScheduleCount) {
            kv.put(SYSTEM_SCHEDULE_MESSAGE, systemScheduleCount).commit()
        }

    var systemSummeryCount: String
        get() = kv.getString(SYSTEM_SUMMERY_MESSAGE, "").toString()
        set(systemSummeryCount) {
            kv.put(SYSTEM_SUMMERY_MESSAGE, systemSummeryCount).commit()
        }

    var systemAtCount: String
        get() = kv.getString(SYSTEM_AT_MESSAGE, "").toString()
        set(systemAtCount) {
            kv.put(SYSTEM_AT_MESSAGE, systemAtCount).commit()
        }
    /**
     * Key names. The user-scoped ones are concatenated after userId, so renaming any key leaves
     * previously stored values unread.
     */
    companion object {
        private const val SYSTEM_PROJECT_MESSAGE = "systemProjectMessage"
        private const val SYSTEM_RES_MESSAGE = "systemResMessage"
        private const val SYSTEM_TASK_MESSAGE = "systemTaskMessage"
        private const val SYSTEM_INVOICE_MESSAGE = "systemInvoiceMessage"
        private const val SYSTEM_RECOMMEND_MESSAGE = "systemRecommendMessage"
        private const val SYSTEM_CLUE_MESSAGE = "systemClueMessage"
        private const val SYSTEM_COMMENT_MESSAGE = "systemCommentMessage"
        private const val SYSTEM_STATION_MESSAGE = "systemStationMessage"
        private const val SYSTEM_CLIENT_MESSAGE = "systemClientMessage"
        private const val SYSTEM_ANNOUNCE_MESSAGE = "systemAnnounceMessage"
        private const val SYSTEM_CLOCK_MESSAGE = "systemClockMessage"
        private const val SYSTEM_SCHEDULE_MESSAGE = "systemScheduleMessage"
        private const val SYSTEM_SUMMERY_MESSAGE = "systemSummeryMessage"
        private const val SYSTEM_AT_MESSAGE = "systemAtMessage"

        /**
         * USER_ID, IM_USER_ID, ACCESS_TOKEN, IS_BACKGROUND and MYUNREADCOUNT are used bare. The
         * rest are prefixed by userId.
         */
        private const val USER_ID = "im.user_id"
        private const val IM_USER_ID = "im.im_user_id"
        private const val ACCESS_TOKEN = "im.access_token"
        private const val IM_TOKEN = "im.im_token"
        private const val USER_NAME = "im.user_name"
        private const val USER_HEAD = "im.user_head"
        private const val LAST_DATA_TIME = "im.last_data_time"
        private const val CORP_ID = "im.corp_id"
        private const val IS_BACKGROUND = "im.is_background"
        private const val MYUNREADCOUNT = "im.myunreadcount"

    }
}
