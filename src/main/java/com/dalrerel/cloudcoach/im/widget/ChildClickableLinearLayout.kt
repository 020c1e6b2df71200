package com.dalrerel.cloudcoach.im.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.LinearLayout

/**
 * The body of a selectable message row, whose children can be made unclickable.
 */
class ChildClickableLinearLayout : LinearLayout {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    private var childClickable = true

    /** When false, the row takes every touch itself and its children get none. */
    fun setChildClickable(childClickable: Boolean) {
        this.childClickable = childClickable
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return !childClickable || super.onInterceptTouchEvent(ev)
    }
}
