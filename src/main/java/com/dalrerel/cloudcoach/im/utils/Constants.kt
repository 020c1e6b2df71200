/*
 * Holds the chat module's constants in a companion object, where const vals are compile-time
 * constants read as Constants.X from both Kotlin and Java.
 */
package com.dalrerel.cloudcoach.im.utils

/**
 * Chat keys (each bundle key's value is its name in lower case, as in utils.Constants, so both
 * sides of a screen change agree; the message-centre counts use the keys of its count map),
 * request codes, the API signing values and paging sizes.
 */
class Constants {
    companion object {
        const val API_VERSION = "V10"
        const val APP_KEY = "106"
        const val APP_SECRET = "YOUR_APP_SECRET"
        /**
         * The request codes 301, 302 and 303 (CHOOSE_MEMBER, SET_OPENEAR, REQUEST_SELECT_USER)
         * differ so that a result can be told apart by its code; a new code must not reuse them.
         */
        const val CHOOSE_MEMBER = 301
        const val CONVERSATION = "conversation"
        const val DEBUG = false
        const val FORWARD_TYPE = "forward_type"
        const val GROUP = "group"
        const val GROUP_ID_KEY = "group_id_key"
        /**
         * A notification posted again with this fixed id replaces the earlier one instead of
         * adding another.
         */
        const val GROUP_NOTIFICATION_ID = 1001
        const val ID = "id"
        /**
         * ITEM_TYPE_TEXT (1) and ITEM_TYPE_IMG (2) must stay distinct so that text and image items
         * can be told apart.
         */
        const val ITEM_TYPE_IMG = 2
        const val ITEM_TYPE_TEXT = 1
        const val MAX_VOICE_TIME = 60
        const val MESSAGE = "message"
        const val MESSAGECONTENTLIST = "messagecontentlist"
        const val MESSAGE_ID = "message_id"
        /**
         * NAME and URL are plain vals, not const. Java therefore reads them through getters on
         * Constants.Companion rather than as static fields, and they cannot appear in annotation
         * arguments.
         */
        val NAME = "name"
        const val NEED_CLEAR = "need_clear"
        const val OPENEAR = "openear"
        const val PAGE_SIZE = 20
        const val POSITION = "position"
        const val PROJECT_ID = "project_id"
        const val REQUEST_SELECT_USER = 303
        const val SELECTMESSAGE = "selectmessage"
        const val SELECT_DATA_KEY = "select_data_key"
        const val SET_OPENEAR = 302
        const val SYSTEM_ANNOUNCE_MESSAGE = "systemAnnounceMessage"
        const val SYSTEM_AT_MESSAGE = "systemAtMessage"
        const val SYSTEM_CLIENT_MESSAGE = "systemClientMessage"
        const val SYSTEM_CLOCK_MESSAGE = "systemClockMessage"
        const val SYSTEM_CLUE_MESSAGE = "systemClueMessage"
        const val SYSTEM_COMMENT_MESSAGE = "systemCommentMessage"
        const val SYSTEM_INVOICE_MESSAGE = "systemInvoiceMessage"
        const val SYSTEM_PROJECT_MESSAGE = "systemProjectMessage"
        const val SYSTEM_RECOMMEND_CONTENT = "systemRecommendContent"
        const val SYSTEM_RECOMMEND_MESSAGE = "systemRecommendMessage"
        const val SYSTEM_RES_MESSAGE = "systemResMessage"
        const val SYSTEM_SCHEDULE_MESSAGE = "systemScheduleMessage"
        const val SYSTEM_STATION_MESSAGE = "systemStationMessage"
        const val SYSTEM_SUMMERY_MESSAGE = "systemSummeryMessage"
        const val SYSTEM_TASK_MESSAGE = "systemTaskMessage"
        const val THEMECONVERSATION = "themeconversation"
        val URL = "url"
    }
}
