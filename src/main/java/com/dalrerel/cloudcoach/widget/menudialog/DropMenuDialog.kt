/*
 * Swaps in the drop-menu container layout and a new popup after the base init has run. Rows are
 * still added by the base addMenu, using its item layout.
 */
package com.dalrerel.cloudcoach.widget.menudialog

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.PopupWindow
import com.dalrerel.cloudcoach.R

class DropMenuDialog(context: Context) : MenuDialog(context) {
    init {
        view = LayoutInflater.from(context).inflate(R.layout.ch_drop_menu_dialog_center, null)
        // This must be looked up in the new view, because addMenu appends rows here and the show
        // methods display that view.
        menuListView = view?.findViewById(R.id.menuListView)
        popupWindow = PopupWindow(
            view,
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )
        popupWindow.isFocusable = true
        popupWindow.isOutsideTouchable = true
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

}
