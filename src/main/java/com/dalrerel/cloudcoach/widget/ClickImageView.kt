/*
 * Gives an image view a pressed look by blending a fixed color into its drawable while a touch is
 * down. The tint is removed when the touch is lifted or cancelled. Lifting the touch also fires a
 * click, so click listeners still work, and every touch event counts as handled.
 */
package com.dalrerel.cloudcoach.widget

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.ImageView

class ClickImageView : ImageView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {

    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        event.let {
            when {
                it.actionMasked == MotionEvent.ACTION_DOWN -> {
                    setFilter()
                }
                it.actionMasked == MotionEvent.ACTION_UP -> {
                    // The click fires on any lift, even when the finger has moved off the view.
                    this.performClick()
                    removeFilter()
                }
                it.actionMasked == MotionEvent.ACTION_CANCEL -> {
                    removeFilter()
                }
            }

        }

        // Returning true consumes every event, including the down, so this view receives the rest
        // of each gesture.
        return true
    }


    private fun setFilter() {
        // MULTIPLY with an opaque color tints the drawable; with no drawable nothing changes.
        drawable?.setColorFilter(0xFF00FF00.toInt(), PorterDuff.Mode.MULTIPLY)
    }

    private fun removeFilter() {
        drawable?.clearColorFilter()
    }
}
