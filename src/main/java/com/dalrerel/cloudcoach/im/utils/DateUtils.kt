package com.dalrerel.cloudcoach.im.utils

import android.content.Context
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object DateUtils {
    /** A message may be recalled within this time after it was sent. */
    private const val RECALL_TIME = 2 * 60 * 1000L

    @JvmStatic
    fun formatDate(date: Date?, pattern: String): String {
        return SimpleDateFormat(pattern, Locale.getDefault()).format(date ?: Date())
    }

    @JvmStatic
    fun isMessageOvertime(sentTime: Long): Boolean {
        return System.currentTimeMillis() - sentTime > RECALL_TIME
    }

    /**
     * A chat time: "HH:mm" today, "昨天 HH:mm" yesterday, "MM-dd HH:mm" this year, else "yyyy-MM-dd HH:mm".
     */
    @JvmStatic
    fun getConversationFormatDate(sentTime: Long, context: Context): String {
        val time = Calendar.getInstance().apply { timeInMillis = sentTime }
        val today = Calendar.getInstance()
        val days = dayNumber(today) - dayNumber(time)
        return when {
            days == 0L -> formatDate(time.time, "HH:mm")
            days == 1L -> "昨天 " + formatDate(time.time, "HH:mm")
            time.get(Calendar.YEAR) == today.get(Calendar.YEAR) -> formatDate(time.time, "MM-dd HH:mm")
            else -> formatDate(time.time, "yyyy-MM-dd HH:mm")
        }
    }

    private fun dayNumber(calendar: Calendar): Long {
        return (calendar.timeInMillis + calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET)) / (24 * 3600 * 1000L)
    }

    /** The date of a time given in seconds (or milliseconds), as yyyy-MM-dd. */
    @JvmStatic
    fun getFetureDate(expire: Long): String {
        return formatDate(Date(if (expire < 100000000000L) expire * 1000 else expire), "yyyy-MM-dd")
    }

    /** True when the two messages lie more than interval seconds apart. */
    @JvmStatic
    fun isShowChatTime(current: Long, previous: Long, interval: Int): Boolean {
        return Math.abs(current - previous) > interval * 1000L
    }
}
