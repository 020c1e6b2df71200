/*
 * Watches window layout changes to track the visible display height for the activity. It logs when
 * that height grows past the stored value, which the log message treats as the keyboard being
 * hidden.
 */
package com.dalrerel.cloudcoach.project.activity

import android.graphics.Rect
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver

import com.dalrerel.cloudcoach.project.model.ProjectDetailShareEntity

internal class KeyboardLayoutListener(private val decorView: View,private val activity: ProjectDetailActivity) : ViewTreeObserver.OnGlobalLayoutListener {
    public override fun onGlobalLayout() {
        var r: Rect = Rect()
        decorView.getWindowVisibleDisplayFrame(r)
        var screenHeight: Int = r.bottom - r.top
        // Only the first measurement is stored, for example bottom 1920 minus top 60 gives 1860.
        // Later, smaller heights such as 1100 are not logged.
        if (0 == activity.lastScreenHeight) {
            activity.lastScreenHeight = screenHeight
        }
        var entity: ProjectDetailShareEntity.PartnerEntity? = null
        if (activity.adapter.getDataList()!!.size > 0) {
            // Expects the last list item to be a partner entry; any other item type makes the cast
            // throw.
            entity = activity.adapter.getDataList()!!.get(activity.adapter.getDataList()!!.size - 1) as ProjectDetailShareEntity.PartnerEntity
            if (entity.inputPercentStr != "" && entity.inputMoneyStr != "") {
                var i: Int = 0
                var listLen: Int = if (activity.adapter != null) activity.adapter.getItemCount() else 0
                if (listLen > 0) {
                    do {
                        val index = i
                        i = i + 1
                        var tmpView: View? = activity.currentListView?.getChildAt(index)
                    } while (i < listLen)
                }
            }
        }
        if (screenHeight > activity.lastScreenHeight) {
            Log.d("Keyboard", "Keyboard is hidden")
        }
    }
}
