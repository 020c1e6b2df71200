/*
 * Turns @-mentions into inline images inside an EditText, and colours @-mentions blue in a
 * TextView or EditText. setAt(EditText, String) inserts "@name " at the cursor and appends it to
 * nameStr. It then calls setAtImageSpan, which rebuilds the whole text as a SpannableString,
 * drawing each name token with getNameBitmap and laying it over its text with a
 * DynamicDrawableSpan. Because nameStr keeps every mention inserted on this instance, each
 * insertion re-spans all earlier mentions too. The two single-argument setAt overloads work on
 * their own: they regex-match "@" through the next whitespace and apply blue foreground spans.
 */
package com.dalrerel.cloudcoach.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.DynamicDrawableSpan
import android.text.style.ForegroundColorSpan
import android.widget.EditText
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import java.util.regex.Pattern

/**
 * The context is used only to reach resources: colours, dimensions and the Resources passed to
 * each BitmapDrawable.
 */
class AtUtil(context: Context) {
    private var context: Context
    private var nameStr //记录@的name字符串
            : String? = null
    private var lastNameStr //记录value字符串
            : String? = null

    init {
        this.context = context //传入context
    }

    /**
     * 根据传入的前缀实现字符串插入
     *
     * @param editText
     * @param imagePrefix
     */
    private fun setAtImageSpan(editText: EditText, imagePrefix: String?) {
        var modifySrt: String
        modifySrt = editText.text.toString()
        // Only one trailing "@" is stripped from the text before spanning, so it does not reappear
        // after setTextKeepState.
        if (modifySrt.endsWith("@")) {
            modifySrt = modifySrt.substring(
                0,
                modifySrt.length - 1
            )
        }
        val ss = SpannableString(modifySrt)
        if (imagePrefix != null) {
            // Splitting "@Tom @Ann " on spaces gives ["@Tom", "@Ann", ""], and dropLastWhile
            // removes the empty tail; each token keeps its "@".
            val values =
                imagePrefix.split(" ".toRegex()).dropLastWhile { it.isEmpty() }
                    .toTypedArray()
            if (values.size != 0) {
                for (v in values) {
                    // Blank tokens are skipped; a zero-width bitmap could not be created in
                    // getNameBitmap.
                    if (v.trim { it <= ' ' }.length > 0) {
                        val mm: Bitmap =
                            getNameBitmap(v) //根据@后面的字符串生成一个bitmap
                        // indexOf returns the first occurrence only, so a name that appears twice
                        // gets an image on its first occurrence only.
                        if (modifySrt.indexOf(v) >= 0 && modifySrt.indexOf(v) + v.length <= modifySrt.length) {
                            // The span covers exactly the token's characters. Its drawable is
                            // rebuilt from the captured bitmap mm whenever the span asks for it.
                            ss.setSpan(object : DynamicDrawableSpan(DynamicDrawableSpan.ALIGN_BASELINE) {
                                override fun getDrawable(): Drawable? {
                                    val drawable =
                                        BitmapDrawable(context.getResources(), mm)
                                    drawable.setBounds(
                                        0, 0,
                                        mm.width,
                                        mm.height
                                    )
                                    return drawable
                                }
                            }, modifySrt.indexOf(v), modifySrt.indexOf(v) + v.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) //调用Span类，对字符串进行替换
                        }
                    }
                }
            }
        }
        // setTextKeepState replaces all existing spans with the new ones while keeping the cursor
        // and selection state.
        editText.setTextKeepState(ss) //在编辑框中显示
    }

    /**
     * 根据字符串生成bitmap
     *
     * @param value
     * @return
     */
    private fun getNameBitmap(value: String): Bitmap { //生成bitmap
        val nicknameStr = "" + value
        val textPaint = Paint()
        textPaint.color = context.getResources().getColor(R.color.TopColor)
        textPaint.isAntiAlias = true
        textPaint.textSize = context.getResources().getDimension(R.dimen.sub_title_size)
        val bounds = Rect()
        textPaint.getTextBounds(nicknameStr, 0, nicknameStr.length, bounds)
        // The width is the measured advance of the text, and the height is its tight bounds
        // height. An empty string would give width 0, and createBitmap rejects that.
        val bm = Bitmap.createBitmap(
            textPaint.measureText(nicknameStr).toInt(), bounds.height(),
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bm)
        // The baseline sits at height minus bounds.bottom, so descenders fit. For example, with
        // top=-30 and bottom=8 the height is 38 and text is drawn at y=30.
        canvas.drawText(
            nicknameStr,
            bounds.left.toFloat(),
            (bounds.height() - bounds.bottom).toFloat(),
            textPaint
        )
        return bm
    }

    /**
     * 在光标处插入字符串
     *
     * @param editText
     * @param name
     */
    fun setAt(editText: EditText, name: String) {
        // For name "Tom" this gives "@Tom ". The trailing space ends the token, both for splitting
        // in setAtImageSpan and for the "\\s" in the highlight regex.
        val value = "@$name " //显示的@字符
        if (nameStr == null) nameStr = value else nameStr += value //当nameStr集合为空时存储普通值，否则存在集合中
        lastNameStr = value //记录value字符串
        // A space is prefixed unless the cursor is at position 0, so the mention is separated from
        // the text before it.
        var start = editText.selectionStart
        var val0 = value
        if (start > 0) {
            val0 = " $value"
        }
        editText.text.insert(start, val0)
        // The insert must come first, because setAtImageSpan reads the editor's current text to
        // place the spans.
        setAtImageSpan(editText, nameStr) //调用setAtImageSpan函数实现文字替换
    }

    /**
     * 文字点亮
     *
     * @param textView
     */
    fun setAt(textView: TextView) {
        val s = textView.text.toString()
        // The lazy match runs from "@" to the first whitespace, inclusive. In "hi @Tom ok" it
        // covers "@Tom " (3..8). A mention at the very end with no whitespace after it is not
        // coloured.
        val p = Pattern.compile("@.*?\\s")
        val m = p.matcher(s) // 获取matcher对象
        val builder = SpannableStringBuilder(s)
        while (m.find()) {
            val start = m.start()
            val end = m.end()
            // With EXCLUSIVE_INCLUSIVE, text typed right at the end of a match takes the blue
            // colour too.
            builder.setSpan(
                ForegroundColorSpan(Color.BLUE),
                start,
                end,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE
            )
        }
        // The builder is built from the plain string, so any earlier spans, such as image spans,
        // are dropped.
        textView.text = builder
    }

    /**
     * 文字点亮
     *
     * @param textView
     */
    fun setAt(textView: EditText) {
        val s = textView.text.toString()
        // This uses the same matching and colouring as the TextView overload above, applied to an
        // EditText.
        val p = Pattern.compile("@.*?\\s")
        val m = p.matcher(s) // 获取matcher对象
        val builder = SpannableStringBuilder(s)
        while (m.find()) {
            val start = m.start()
            val end = m.end()
            builder.setSpan(
                ForegroundColorSpan(Color.BLUE),
                start,
                end,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE
            )
        }
        textView.text = builder
    }

}
