/*
 * Keeps the first child of an activity's content frame as tall as the bottom of the window's
 * visible area, so the soft keyboard shrinks it rather than covering it. The global layout
 * listener holds the instance, so assistActivity need not keep it.
 */
package com.dalrerel.cloudcoach.widget

import android.app.Activity
import android.graphics.Rect
import android.widget.FrameLayout

/**
 * Shrinks a full-screen activity's content to the space above the soft keyboard.
 */
class SoftKeyInputHidWidget private constructor(activity: Activity) {
    private val child = (activity.findViewById<FrameLayout>(android.R.id.content)).getChildAt(0)
    private var previousHeight = 0

    init {
        child.viewTreeObserver.addOnGlobalLayoutListener { resize() }
    }

    private fun resize() {
        val r = Rect()
        child.getWindowVisibleDisplayFrame(r)
        val usable = r.bottom
        // previousHeight starts at 0, so the first layout always sets the height; later layouts
        // set it only when the visible bottom moves.
        if (usable != previousHeight) {
            child.layoutParams.height = usable
            child.requestLayout()
            previousHeight = usable
        }
    }

    companion object {
        @JvmStatic
        fun assistActivity(activity: Activity) {
            SoftKeyInputHidWidget(activity)
        }
    }
}
