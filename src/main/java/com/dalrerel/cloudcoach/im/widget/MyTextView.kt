/*
 * Colors every non-overlapping, case-sensitive occurrence of a substring in the view's text. Match
 * start offsets are found by searching successive tails of the string, and each match then gets
 * its own foreground-color span on a SpannableStringBuilder that becomes the text.
 */
package com.dalrerel.cloudcoach.im.widget

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.widget.TextView

class MyTextView : TextView {
    constructor(context: Context) : super(context) {}
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {}
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {}

    fun setSpecifiedTextsColor(text: String, specifiedTexts: String, color: Int) {
        // Needed because an empty needle matches at 0 every time, so sums would never advance and
        // the loop below would not end.
        if (TextUtils.isEmpty(specifiedTexts)) {
            this.text = text
            return
        }

        var sums = 0
        var s = text
        var indexs: Int
        val positions = mutableListOf<Int>()
        // Collect every start index of specifiedTexts within text
        do {
            indexs = s.indexOf(specifiedTexts, 0, false)
            if (indexs != -1) {
                // The search ran on the tail s, so adding sums makes the offset absolute; for text
                // "abab" and "ab" this gives 0, then 0+2=2, and the empty tail ends the loop.
                indexs += sums
                positions.add(indexs)
                sums = indexs + specifiedTexts.length
                s = text.substring(sums)
            }
        } while (indexs != -1)

        val builder = SpannableStringBuilder(text)
        val l: Int = specifiedTexts.length

        for (startIndex in positions) {
            val colorSpan = ForegroundColorSpan(color)
            val endIndex: Int = startIndex + l
            builder.setSpan(colorSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        this.text = builder
    }
}
