/*
 * Builds a menu popup from a clue-specific container layout and adds each entry as a row with its
 * own item layout. Showing and dismissing are inherited. The base init runs first, so this init
 * replaces the view, row container and popup that the base created.
 */
package com.dalrerel.cloudcoach.widget.menudialog

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.TextView
import com.dalrerel.cloudcoach.R

class ClueMenuDialog(context: Context) : MenuDialog(context) {

    init {
        view = LayoutInflater.from(context).inflate(R.layout.ch_clue_menu_dialog_center, null)
        menuListView = view?.findViewById(R.id.menuListView)
        popupWindow = PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
        // Focusable plus outside-touchable lets a tap outside the popup, or the back key, close
        // it.
        popupWindow.isFocusable = true
        popupWindow.isOutsideTouchable = true
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun addMenu(resourceId: Int, caption: String, menuCommand: MenuCommand) {
        val menu: Menu = Menu()
        menu.resourceId = resourceId
        menu.caption = caption
        menu.menuCommand = menuCommand
        val v = LayoutInflater.from(context).inflate(R.layout.ch_clue_dialog_center_item, null)
        val text = v.findViewById<TextView>(R.id.caption)
        text?.setText(menu.caption)
        if (menu.resourceId > 0) {
            this.setButtonStyle(text, menu.resourceId)
        }
        // The popup closes before the command runs, so a command that opens another popup does so
        // with this one gone.
        text.setOnClickListener {
            popupWindow.dismiss()
            menuCommand.onClick()
        }
        menuListView?.addView(v)
    }

}
