/*
 * Shows text either in full or cut to a maximum number of lines with a trailing ellipsis string,
 * and tells a callback which case applied. setText stores the text, the expanded flag and the
 * callback, while setChanged changes only the flag; both then call updateText. The collapsed path
 * runs inside post, so it reads maxLineCount and ellipsizeText at that later time. It measures
 * lines with a StaticLayout over the width left after padding.
 */
package com.dalrerel.cloudcoach.project.widget.expandlayout

import android.content.Context
import android.text.Layout
import android.text.StaticLayout
import android.util.AttributeSet

import io.github.rockerhieu.emojicon.EmojiconTextView

class ExpandTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : EmojiconTextView(context, attrs, defStyleAttr) {

    interface Callback {
        fun onExpand()   // 可展开

        fun onCollapse() // 收缩

        fun onLoss()     // 收缩消失
    }

    private var mText: String = ""
    private var mExpanded: Boolean = false // 调用setText()打开拓展展示
    private var mCallback: Callback? = null

    // 默认3行
    private var maxLineCount = 3
    private var ellipsizeText: String = "..."
    /**
     * 设置最大行数
     * @param maxLineCount 最大行数
     */
    fun setMaxLineCount(maxLineCount: Int) {
        this.maxLineCount = maxLineCount
    }

    /**
     * 自定义省略符
     * @param ellipsizeText 自定义省略符
     */
    fun setEllipsizeText(ellipsizeText: String) {
        this.ellipsizeText = ellipsizeText;
    }

    /**
     * 对外暴露的方法，外部跟外部文字
     *
     * @param text     文字内容
     * @param callback 设置拓展回调
     */
    fun setText(text: String, expanded: Boolean, callback: Callback) {
        this.mText = text
        this.mExpanded = expanded
        this.mCallback = callback
        updateText()
    }

    fun setChanged(expanded: Boolean) {
        this.mExpanded = expanded
        updateText()
    }

    private fun updateText() {
        // The expanded path runs synchronously, while the collapsed path below calls its callback
        // only after the posted block runs.
        if (mExpanded) {
            super.setText(mText)
            mCallback?.onExpand()
            /**
             * 1. requestLayout()的作用相对于measure(),layout() ,draw()
             * 而言,requestLayout()会导致调用measure()过程和layout()过程 说明:只是对View树重新布局layout过程包括measure()和layout()过程，
             * 不会调用draw()过程，但不会重新绘制 任何视图包括该调用者本身。
             *
             * 2. invalidate()的作用是请求重绘View树，即draw()过程， 假如视图发生大小没有变化就不会调用layout()过程，并且只绘制那些“需要重绘的”视图，
             * 即谁(View的话，只绘制该View；ViewGroup，则绘制整个ViewGroup)请求invalidate()方法，就绘制该视图。
             */
            requestLayout()
            invalidate()
        } else {
            // Deferred so that width is read after the view has been laid out, not while it may
            // still be 0.
            post {
                val staticLayout = StaticLayout(
                    mText, paint,
                    width - paddingLeft - paddingRight,
                    Layout.Alignment.ALIGN_NORMAL,
                    lineSpacingMultiplier,
                    lineSpacingExtra, true
                ) // staticLayout类，主要用于文本的测量以及换行

                val lineCount = staticLayout.lineCount // 测量最大显示行数

                if (lineCount > maxLineCount) { // 如果大于默认显示最大行数，要进行折叠操作

                    /**
                     * line为要舍弃的内容的下标值
                     */
                    val line = staticLayout.getLineEnd(maxLineCount - 1)// 获得最大行数的最后一个字符下标
                    var subText = mText.substring(0, line) //裁剪mText 获得要保留的内容的TEXT
                    var n = line // 记录裁剪后位置
                    var subStr = ""
                    val more = ellipsizeText// 省略字符串
                    val width = paint.measureText(more) // 省略号占用的宽度
                    // 从尾部逐字向前，找到宽度足以放下省略符的位置
                    for (i in subText.length - 1 downTo 0) {
                        subStr = subText.substring(i) // 获得逐步递增的尾部串
                        val lw = paint.measureText(subStr) // 获得尾串的宽度
                        if (lw >= width) { // 若大于省略号宽度就记录位置
                            n = i
                            break
                        }
                    }
                    subText = mText.substring(0, n) // 舍弃掉对用下标的字符串
                    super.setText(subText + more) // 加上省略字符串

                    mCallback?.onCollapse() // 可拓展回调

                } else {
                    // Text that fits within maxLineCount lines is shown unchanged.
                    super.setText(mText)

                    mCallback?.onLoss() // 不需要拓展的回调
                }
            }
        }
    }
}
