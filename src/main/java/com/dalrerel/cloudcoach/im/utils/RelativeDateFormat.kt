/*
 * Turns a past time into a Chinese relative label by the elapsed milliseconds, using whole-unit
 * integer division.
 */
package com.dalrerel.cloudcoach.im.utils

import java.util.Date

object RelativeDateFormat {
    private const val MINUTE = 60 * 1000L
    private const val HOUR = 60 * MINUTE
    private const val DAY = 24 * HOUR

    /**
     * A time relative to now: 刚刚, N分钟前, N小时前, 昨天, N天前, else the date.
     */
    @JvmStatic
    fun format(timeMillis: Long): String {
        val delta = System.currentTimeMillis() - timeMillis
        return when {
            // A time in the future gives a negative delta and so reads 刚刚.
            delta < MINUTE -> "刚刚"
            delta < HOUR -> "${delta / MINUTE}分钟前"
            // Counts round down: 90 minutes elapsed is 5,400,000 ms, which is past HOUR, so
            // 5,400,000 / 3,600,000 gives 1小时前.
            delta < DAY -> "${delta / HOUR}小时前"
            delta < 2 * DAY -> "昨天"
            delta < 30 * DAY -> "${delta / DAY}天前"
            else -> DateUtils.formatDate(Date(timeMillis), "yyyy-MM-dd")
        }
    }
}
