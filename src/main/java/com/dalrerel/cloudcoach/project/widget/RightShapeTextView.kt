package com.dalrerel.cloudcoach.project.widget

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** A label with a filled background whose right end is rounded; setColor picks the fill. */
class RightShapeTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    fun setColor(color: Int) {
        val r = 12 * resources.displayMetrics.density
        background = GradientDrawable().apply {
            setColor(color)
            cornerRadii = floatArrayOf(0f, 0f, r, r, r, r, 0f, 0f)
        }
    }
}
