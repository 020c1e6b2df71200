/*
 * Holds unit conversions, text helpers and a badge-icon renderer. interceptStr trims the front of
 * a string so the key sits near its start. getSpecifiedSpannableSB colours every non-overlapping
 * occurrence of a key. generatorNumIcon stretches an icon onto a new bitmap and draws a red dot
 * with a count. dp2Px and sp2px round to the nearest pixel, while dip2px truncates.
 */
package com.dalrerel.cloudcoach.im.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan

object Utils {
    /**
     * Key positions below this are left untouched by interceptStr. The trimming loop cuts maxIndex
     * - 1 (7) characters per pass.
     */
    private const val maxIndex = 8
    private const val DEFAULT_STROKE_WIDTH_DIP = 2

    /**
     * Adds 0.5 before truncating, to round. Example: 3dp at density 1.5 is 4.5 + 0.5, which gives
     * 5.
     */
    fun dp2Px(context: Context, dps: Int): Int {
        val scale = context.resources.displayMetrics.density
        return (dps * scale + 0.5f).toInt()
    }


    /**
     * 根据 key 截去 value 中无用的字符
     *
     * @param str 原字符串
     * @param key      关键字符串（被截取子串的中必须包含的字符串）
     * @return 截取完成后的字符串
     */

    fun interceptStr(str: String, key: String): String {
        // indexOf returns -1 when the key is absent, so a missing key also returns str unchanged.
        if (str.indexOf(key) < maxIndex) {
            return str
        }
        if (key.length >= maxIndex) {
            return if (str.indexOf(key) > 0) {    //配到，key 非从首字符开始
                // Keys longer than 13 characters are cut exactly at the key; shorter ones keep one
                // preceding character. Example: a 10-char key at index 20 gives "…" +
                // str.substring(19).
                if (key.length > maxIndex + 5) {
                    "…" + str.substring(str.indexOf(key))
                } else {
                    "…" + str.substring(str.indexOf(key) - 1)
                }
            } else {
                str.substring(str.indexOf(key))       //配到，key 从首字符开始
            }
        }
        //寻找包含 key 的 seven 位子串
        var value = str
        // Example: a key at index 20 moves to 13, then to 6, which is below 7, so the result is
        // "…" plus the remaining text. The key was at index 8 or more on entry, so each cut keeps
        // it.
        while (true) {
            if (value.indexOf(key) < maxIndex - 1) {
                return "…$value"
            }
            //每次去掉前7位
            value = value.substring(maxIndex - 1)
        }
    }

    /**
     * 将字符串 key 部分变色
     *
     * @param text   原字符串
     * @param specifiedTexts   需要变色的字符串
     * @param color 需要变成的颜色
     * @return 已经变色的 SpannableStringBuilder
     */
    fun getSpecifiedSpannableSB(text: String, specifiedTexts: String, color: Int): SpannableStringBuilder {
        val builder = SpannableStringBuilder(text)
        // A null or empty key returns the text with no spans.
        if (TextUtils.isEmpty(specifiedTexts)) {
            return builder
        }
        var num = 0                //偏移量
        var tempstr = text            //临时字符串
        var index = 0               //第一出现下标
        val indexs = ArrayList<Int>() //存放全部出现下标
        val keyLength = specifiedTexts.length  //key 字符串长度
        //缓存全部所需要截取的key在str中出现的下标
        do {
            // index is relative to tempstr, and num turns it into an absolute offset. num then
            // skips past the key, so matches never overlap. Example: "abab" with key "ab" yields
            // offsets 0 and 2.
            index = tempstr.indexOf(specifiedTexts)
            if (index != -1) {
                num += index
                indexs.add(num)
                num += keyLength
                tempstr = text.substring(num)
            }
        } while (index != -1)
        //逐个替换
        for (temp in indexs) {
            val span = ForegroundColorSpan(color)
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge uncoloured.
            builder.setSpan(span, temp, temp + keyLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return builder
    }

    /**
     * sp转px
     */
    fun sp2px(context: Context, spValue: Float): Int {
        // Uses scaledDensity, so the result follows the user's font-size setting.
        val fontScale = context.resources.displayMetrics.scaledDensity
        return (spValue * fontScale + 0.5f).toInt()
    }

    fun dip2px(context: Context, dip: Float): Int {
        val scale = context.resources.displayMetrics.density
        // Truncates without rounding. Example: 12dp at density 2.625 is 31.5, which gives 31.
        return (dip * scale).toInt()
    }

    /**
     * 生成带数字的图标
     */
    fun generatorNumIcon(context: Context, icon: Bitmap, isShowNum: Boolean, number: Int): Bitmap {
        var fontSize = 10f
        // Sizes are scaled against density 1.5. Example: at density 3, times is 2, height is 70,
        // and the bitmap width is 70 + 36 = 106.
        val times: Float = context.resources.displayMetrics.density / 1.5f
        val height = (35 * times).toInt()
        val icon_initail = Bitmap.createBitmap(height + dip2px(context, 12f), height,
                Bitmap.Config.ARGB_8888)
        val canvas = Canvas(icon_initail)
        val iconPaint = Paint() // 创建画笔
        iconPaint.isDither = true // 获取跟清晰的图像采样
        iconPaint.isFilterBitmap = true // 过滤一些
        val src = Rect(0, 0, icon.width, icon.height) // 创建一个指定的新矩形的坐标
        val dst = Rect(0, 0, height + dip2px(context, 12f), height)
        // The whole source icon is stretched to fill the new bitmap, ignoring its aspect ratio.
        canvas.drawBitmap(icon, src, dst, iconPaint) // 将图片画到画布上



        var num: String
        // When isShowNum is false, the stretched icon is returned with no dot or text.
        if (isShowNum) {

            // Counts above 99 are shown as "99+".
            if (number > 99) {
                num = "99+"
            } else {
                num = number.toString()
            }

            val consize = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DEV_KERN_TEXT_FLAG)
            consize.color = Color.WHITE
            fontSize = sp2px(context, fontSize).toFloat()
            consize.textSize = fontSize
            consize.typeface = Typeface.DEFAULT
            val contentWidth = consize.measureText(num, 0, num.length).toInt()
            val circleH = (DEFAULT_STROKE_WIDTH_DIP * times).toInt()
            val circleW = (2 * (dip2px(context, 11f).toFloat() * times + circleH)).toInt()
            if (contentWidth > circleW) {
                dip2px(context, 5f)
            }

            canvas.save()
            val point = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DEV_KERN_TEXT_FLAG)
            point.color = Color.RED
            // The red dot is centred 3dp right of x = height and 9dp down, with a 9dp radius.
            canvas.drawCircle((height + dip2px(context, 3f)).toFloat(), dip2px(context, 9f).toFloat(), dip2px(context, 9f).toFloat(), point)
            canvas.restore()
            // The text starts further left as it gets wider. The three-character "99+" also drops
            // to a 9sp font so it fits in the dot.
            if (number < 10) {
                canvas.drawText(num, height.toFloat(), dip2px(context, 12.5f).toFloat(), consize)
            } else if (number <= 99) {
                canvas
                        .drawText(num, (height - dip2px(context, 2f)).toFloat(), dip2px(context, 12.5f).toFloat(), consize)
            } else {
                consize.textSize = sp2px(context, 9f).toFloat()
                consize.typeface = Typeface.DEFAULT
                canvas
                        .drawText(num, (height - dip2px(context, 3f)).toFloat(), dip2px(context, 12.5f).toFloat(), consize)
            }
        }

        return icon_initail
    }
}
