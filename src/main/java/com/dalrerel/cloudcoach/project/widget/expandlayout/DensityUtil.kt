/*
 * Converts between dp, sp and pixels using the context's display metrics; the private constructor
 * means callers use only the companion functions.
 */
package com.dalrerel.cloudcoach.project.widget.expandlayout

import android.content.Context
import android.util.TypedValue

class DensityUtil private constructor() {
    companion object {
        fun dp2px(context: Context, dpVal: Float): Int {
            // toInt truncates the result, e.g. 10dp at density 2.75 gives 27.5 and returns 27.
            return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dpVal,
                context.resources.displayMetrics
            ).toInt()
        }

        fun sp2px(context: Context, spVal: Float): Int {
            return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, spVal,
                context.resources.displayMetrics
            ).toInt()
        }

        fun px2dp(context: Context, pxVal: Float): Float {
            val scale = context.resources.displayMetrics.density
            return pxVal / scale
        }

        fun px2sp(context: Context, pxVal: Float): Float {
            return pxVal / context.resources.displayMetrics.scaledDensity
        }
    }
}
