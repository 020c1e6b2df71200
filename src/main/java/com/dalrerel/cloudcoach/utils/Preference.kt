/*
 * Stores the user's session and app settings as key-value pairs in a KV store named after the app
 * package. Each setting is a typed property: its getter reads the key with a default, and its
 * setter writes the value and calls commit straight away. The properties below the scoping comment
 * build their keys from the stored userId, so userId must be set before them. Changing userId
 * changes which set of those values is read, and the earlier user's values are left in place. put
 * and get give raw string access without that prefix.
 */
package com.dalrerel.cloudcoach.utils

import android.content.Context
import com.dalrerel.cloudcoach.im.utils.KV

class Preference(context: Context?) {

    private val kv: KV
    private val messageKv: KV

    companion object {
        /**
         * Builds a new instance on every call with no caching, so both KV objects are constructed
         * again each time.
         */
        fun getInstance(context: Context?): Preference {
            return Preference(context)
        }
        private const val IS_FRIST_NOTI = "frist_noti"
        private const val CAN_USE_AI = "canuseai"
        private const val IS_FRIST = "is_frist"
        private const val TO_URL = "to_url"
        private const val TO_URLGW = "to_urlgw"
        private const val IS_YDLP = "is_ydlp"
        private const val USER_ID = "user_id"
        private const val IM_USER_ID = "im_user_id"
        private const val ACCESS_TOKEN = "access_token"
        private const val IM_TOKEN = "im_token"
        private const val USER_NAME = "user_name"
        private const val EMAIL = "user_email"
        private const val USER_HEAD = "user_head"
        private const val USER_PHONE = "user_phone"
        private const val LAST_DATA_TIME = "last_data_time"
        private const val CORP_ID = "corp_id"
        private const val IS_BACKGROUND = "is_background"
        private const val IS_MANAGER = "is_manager"
        private const val IS_DEPT_MANAGER = "is_dept_manager"
        private const val DEPT_ID = "dept_id"
        private const val DEPT_NAME = "dep_name"
        private const val MYUNREADCOUNT = "myunreadcount"
    }

    init {
        // The !! throws NullPointerException when context is null, even though the parameter type
        // allows null.
        kv = KV(context!!, context.packageName)
        messageKv = KV(context, "com.dalrerel.cloudcoach.im")
    }

    /**
     * Stored under a plain key, because the prefix for the user-scoped keys below is read from it.
     */
    var userId: String
        get() = kv?.getString(USER_ID, "").toString()
        set(userId) {
            kv?.put(USER_ID, userId)?.commit()
        }

    var imUserId: String
        get() = kv?.getString(IM_USER_ID, "").toString()
        set(imUserId) {
            kv?.put(IM_USER_ID, imUserId)?.commit()
        }

    var accessToken: String
        get() = kv?.getString(ACCESS_TOKEN, "").toString()
        set(accessToken) {
            kv?.put(ACCESS_TOKEN, accessToken)?.commit()
        }

    var departmentName: String
        get() = kv?.getString(DEPT_NAME, "").toString()
        set(departmentName) {
            kv?.put(DEPT_NAME, departmentName)?.commit()
        }

    var isBackground: Boolean
        get() = kv?.getBoolean(IS_BACKGROUND, false) ?: false
        set(value) {
            kv?.put(IS_BACKGROUND, value)?.commit()
        }

    // The following keys are scoped to the current user by prefixing the user id.
    var corpId: String
        get() = kv?.getString(userId + CORP_ID,"").toString()
        set(corpId) {
            // Example: with userId "42" the key is "42corp_id". With no userId stored the prefix
            // is empty, so the key is just "corp_id" and is shared across users.
            kv?.put(userId + CORP_ID, corpId)?.commit()
        }

    var imToken: String
        get() = kv?.getString(userId + IM_TOKEN,"").toString()
        set(accessToken) {
            kv?.put(userId + IM_TOKEN, accessToken)?.commit()
        }

    /**
     * Each read first looks up userId to build the key, and a missing value falls back to false.
     */
    var isManager: Boolean
        get() = kv?.getBoolean(userId + IS_MANAGER, false)?:false
        set(isManager) {
            kv?.put(userId + IS_MANAGER, isManager)?.commit()
        }

    var isDeptManager: Boolean
        get() = kv?.getBoolean(userId + IS_DEPT_MANAGER,false)?:false
        set(isManager) {
            kv?.put(userId + IS_DEPT_MANAGER, isManager)?.commit()
        }


    var departmentId: String
        get() = kv?.getString(userId + DEPT_ID, "").toString()
        set(departmentId) {
            kv?.put(userId + DEPT_ID, departmentId)?.commit()
        }

    var userName: String
        get() = kv?.getString(userId + USER_NAME, "").toString()
        set(userName) {
            kv?.put(userId + USER_NAME, userName)?.commit()
        }

    var email: String
        get() = kv?.getString(userId + EMAIL, "").toString()
        set(userName) {
            kv?.put(userId + EMAIL, userName)?.commit()
        }

    var userHead: String
        get() = kv?.getString(userId + USER_HEAD, "").toString()
        set(userName) {
            kv?.put(userId + USER_HEAD, userName)?.commit()
        }

    var userPhone: String
        get() = kv?.getString(userId + USER_PHONE, "").toString()
        set(userName) {
            kv?.put(userId + USER_PHONE, userName)?.commit()
        }

    /**
     * Stored under a shared key rather than per user, so the count carries over when userId
     * changes.
     */
    var myUnreadCount: Int
        get() = kv?.getInt(MYUNREADCOUNT, 0) ?: 0
        set(count) {
            kv?.put(MYUNREADCOUNT, count)?.commit()
        }

    var to_urlgw: String
        get() = kv?.getString(TO_URLGW, "").toString()
        set(to_urlgw) {
            kv?.put(TO_URLGW, to_urlgw)?.commit()
        }

    var to_url: String
        get() = kv?.getString(TO_URL, "").toString()
        set(to_url) {
            kv?.put(TO_URL, to_url)?.commit()
        }

    var is_ydlp: String
        get() = kv?.getString(IS_YDLP, "").toString()
        set(is_ydlp) {
            kv?.put(IS_YDLP, is_ydlp)?.commit()
        }

    /**
     * Defaults to 1 when it was never written, while the other Int settings default to 0.
     */
    var canUseAi: Int
        get() = kv?.getInt(CAN_USE_AI, 1) ?: 1
        set(canUseAi) {
            kv?.put(CAN_USE_AI, canUseAi)?.commit()
        }

    var frist_noti: Int
        get() = kv?.getInt(IS_FRIST_NOTI, 0) ?: 0
        set(frist_noti) {
            kv?.put(IS_FRIST_NOTI, frist_noti)?.commit()
        }

    /**
     * Writes under the key exactly as given, with no userId prefix, so passing a key equal to a
     * constant such as "user_id" overwrites that property.
     */
    fun put(key: String, value: String) {
        kv?.put(key, value)?.commit()
    }

    fun get(key: String): String {
        // An absent key reads as an empty string.
        return kv?.getString(key, "").toString()
    }
}
