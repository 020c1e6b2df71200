/*
 * Measures screen, visible-window and keyboard heights for an Activity and shows or hides the soft
 * keyboard. Keyboard height is the screen height minus the top of the visible frame minus that
 * frame's height. A nonzero result is saved to kv under "KeyboardHeight". A zero result is
 * replaced by the saved value, or by 300dp if none, so callers get a usable height while the
 * keyboard is closed.
 */
package com.dalrerel.cloudcoach.im.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.util.DisplayMetrics
import android.view.View
import android.view.inputmethod.InputMethodManager

object SystemUtils {
    @SuppressLint("ApplySharedPref")
    fun getKeyboardHeight(paramActivity: Activity): Int {
        // Example: screen 2000px, visible frame top 60 and height 1200 gives 740. With the
        // keyboard closed the frame height is 1940, so the difference is 0.
        val heightDiff = getScreenHeight(paramActivity) - getStatusBarHeight(paramActivity) - getAppHeight(paramActivity)
        val kv = KV(paramActivity, "com.dalrerel.cloudcoach.im")
        var height = heightDiff
        if (0 == heightDiff) {
            height = kv.getInt("KeyboardHeight", Utils.dp2Px(paramActivity, 300))
        } else {
            kv.put("KeyboardHeight", heightDiff).commit()
        }
        return height
    }

    fun getScreenHeight(paramActivity: Activity): Int {
        val localDisplay = paramActivity.windowManager.defaultDisplay
        val localDisplayMetrics = DisplayMetrics()
        localDisplay.getMetrics(localDisplayMetrics)
        return localDisplayMetrics.heightPixels
    }

    fun getStatusBarHeight(paramActivity: Activity): Int {
        val localRect = Rect()
        paramActivity.window.decorView.getWindowVisibleDisplayFrame(localRect)
        // The top edge of the visible frame stands in for the status bar height.
        return localRect.top
    }

    fun getAppHeight(paramActivity: Activity): Int {
        val localRect = Rect()
        paramActivity.window.decorView.getWindowVisibleDisplayFrame(localRect)
        return localRect.height()
    }

    /**
     * The keyboard term is subtracted even when the keyboard is closed, because getKeyboardHeight
     * then returns the saved or 300dp value. This call can also write to kv.
     */
    fun getAppContentHeight(paramActivity: Activity): Int {
        return (getScreenHeight(paramActivity)
                - getStatusBarHeight(paramActivity)
                - getActionBarHeight(paramActivity)
                - getKeyboardHeight(paramActivity))
    }

    /**
     * A fixed 56dp, not measured from the Activity.
     */
    fun getActionBarHeight(paramActivity: Activity): Int {
        return Utils.dp2Px(paramActivity, 56)
    }

    /**
     * Uses the same difference as getKeyboardHeight but never reads or writes kv.
     */
    fun isKeyBoardShow(paramActivity: Activity): Boolean {
        return getScreenHeight(paramActivity) - getStatusBarHeight(paramActivity) - getAppHeight(paramActivity) != 0
    }

    /**
     * 隐藏软键盘(可用于Activity，Fragment)
     */
    fun hideSoftInput(context: Context, paramEditText: View) {
        val localInputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        localInputMethodManager.hideSoftInputFromWindow(paramEditText.getWindowToken(), 0)
    }

    /**
     * 动态显示软键盘
     */
    fun showKeyBoard(context: Context, paramEditText: View) {
        paramEditText.requestFocus()
        // post runs showSoftInput later on the view's queue, after requestFocus has taken effect.
        paramEditText.post(Runnable {
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(paramEditText, 0)
        })
    }
}
