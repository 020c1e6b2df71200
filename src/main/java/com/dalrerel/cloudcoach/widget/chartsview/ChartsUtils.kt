/*
 * Stateless string helpers for chart labels: float-to-text conversion and splitting long names
 * into six-character lines.
 */
package com.dalrerel.cloudcoach.widget.chartsview

import android.text.TextUtils
import java.text.DecimalFormat

object ChartsUtils {

    /**
     * Uses Kotlin's toString on a nullable, so null gives "null" and 3f gives "3.0".
     */
    fun floatToFormatStr(value: Float?): String {
        return value.toString()
    }

    fun floatToIntFormatStr(value: Float?): String {
        // The pattern has no fraction digits, so values round to whole numbers, e.g. 2.6f gives
        // "3" and 1234567f gives "1234567"; null gives "0".
        return if (value == null) "0" else DecimalFormat("######").format(value)
    }

    /**
     * Breaks the name into chunks of six characters joined by a JS newline escape.
     */
    fun splitName(name: String): String {
        if (TextUtils.isEmpty(name)) {
            return name
        }

        if (name.length < 6) {
            return name
        }

        val result = StringBuilder()
        val length: Int = name.length
        // Ceiling of length / 6, e.g. 13 characters give 3 chunks of 6, 6 and 1.
        val split: Int = if (length % 6 == 0) length / 6 else length / 6 + 1
        for (index in 1..split) {
            if (result.isNotEmpty()) {
                result.append("\\n")
            }
            val str: String =
                if (index < split) name.substring(6 * (index - 1), 6 * index) else name.substring(6 * (index - 1), length)
            result.append(str)
        }

        return result.toString()
    }

}
