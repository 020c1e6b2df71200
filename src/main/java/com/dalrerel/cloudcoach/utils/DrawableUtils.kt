package com.dalrerel.cloudcoach.utils

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

/**
 * Font sizes scaled from a design width to the screen, and tinted drawables.
 */
object DrawableUtils {
    /** [size] px on a screen [base] px wide, scaled to this screen's width. */
    fun getFontSize(context: Context, size: Int, base: Int): Float =
        size * context.resources.displayMetrics.widthPixels.toFloat() / base

    fun getSmallFontSize(context: Context): Int = getFontSize(context, 36, 1080).toInt()

    fun getNormalFontSize(context: Context): Float = getFontSize(context, 42, 1080)

    fun tintDrawable(context: Context, resId: Int, colors: ColorStateList?): Drawable? {
        val drawable = ContextCompat.getDrawable(context, resId) ?: return null
        val wrapped = DrawableCompat.wrap(drawable.mutate())
        DrawableCompat.setTintList(wrapped, colors)
        return wrapped
    }
}
