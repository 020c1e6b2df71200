/*
 * Shows the queued Menu entries as a cancelable AlertDialog list and runs the MenuCommand of the
 * tapped entry. Each show builds a new dialog from the one shared builder.
 */
package com.dalrerel.cloudcoach.im.widget

import android.app.AlertDialog
import android.content.Context

import com.dalrerel.cloudcoach.im.model.Menu

class CenterMenuDialog(context: Context) {
    internal var builder: AlertDialog.Builder
    private val menuList: MutableList<Menu>

    init {
        builder = AlertDialog.Builder(context)
        builder.setCancelable(true)
        menuList = ArrayList()
    }

    fun addMenu(menu: Menu) {
        menuList.add(menu)
    }

    fun show() {
        val items: Array<CharSequence> =
            menuList.map {
                it.caption
            }.toTypedArray()

        builder.setItems(
            items
        ) { dialog, which ->
            val menu = menuList[which]
            if (menu.menuCommand != null) {
                menu.menuCommand?.onClick()
            }

        }.create().show()
    }
}
