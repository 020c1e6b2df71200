/*
 * Shows a list of text menu entries in a PopupWindow at the bottom of the screen and dims the host
 * Activity window while it is open. Callers queue entries with addMenu and then call
 * showAtLocation, which hands the list to the inner MenuAdapter and toggles the popup. Tapping an
 * entry dismisses the popup before its MenuCommand runs. Every dismissal triggers the dismiss
 * listener, which puts the window back to full alpha.
 */
package com.dalrerel.cloudcoach.im.widget

import android.app.Activity
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.TextView

import com.dalrerel.cloudcoach.im.R
import com.dalrerel.cloudcoach.im.adapter.AbstractAdapter
import com.dalrerel.cloudcoach.im.model.Menu

class BottomMenuDialog(context: Context) {

    /**
     * Entries build up here across calls until clear(), and the adapter gets this list again on
     * each showAtLocation.
     */
    private val list: MutableList<Menu>
    private val menuList: ListView
    private val popupWindow: PopupWindow
    private val menuAdapter: MenuAdapter
    /**
     * Stays null when the context is not an Activity; backgroundAlpha then does nothing, so no
     * dimming happens.
     */
    private var activity: Activity? = null

    init {
        if (context is Activity) {
            this.activity = context
        }
        val view = LayoutInflater.from(context).inflate(R.layout.menu_bottom_layout, null)
        popupWindow = PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        popupWindow!!.isFocusable = true
        popupWindow!!.isOutsideTouchable = true
        // With a transparent background drawable, plus the focusable and outside-touchable
        // settings, a touch outside the popup dismisses it.
        popupWindow!!.setBackgroundDrawable(ColorDrawable(0))
        popupWindow!!.setOnDismissListener { backgroundAlpha(activity, 1.0f) }

        menuList = view.findViewById(R.id.menuList)
        menuAdapter = MenuAdapter(context)
        menuList.adapter = menuAdapter
        list = ArrayList()

    }

    fun addMenu(resourceId: Int, caption: String, menuCommand: MenuCommand) {
        val menu = Menu()
        menu.resourceId = resourceId
        menu.caption = caption
        menu.menuCommand = menuCommand
        list.add(menu)
    }

    fun clear() {
        list.clear()
    }

    /**
     * Acts as a toggle: calling this while the popup is showing dismisses it, and the dismiss
     * listener undoes the 0.5 dimming.
     */
    fun showAtLocation(view: View, offsetX: Int, offsetY: Int) {
        menuAdapter.setList(list)
        if (popupWindow!!.isShowing) {
            popupWindow!!.dismiss()
        } else {
            popupWindow!!.showAtLocation(view, Gravity.BOTTOM, offsetX, offsetY)
            backgroundAlpha(activity, 0.5f)
        }
    }

    /**
     * 设置添加屏幕的背景透明度
     */
     fun backgroundAlpha(context: Activity?, bgAlpha: Float) {
        // Alpha applies to the whole Activity window, so 0.5 fades everything behind the popup and
        // 1.0 restores it. The changed attributes take effect only once they are assigned back to
        // the window.
        if (context != null) {
            val lp = context.getWindow().attributes
            lp.alpha = bgAlpha // 0.0-1.0
            context.window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            context.window.attributes = lp
        }
    }

    inner class MenuAdapter(context: Context) : AbstractAdapter<Menu>(context) {

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {

            val view: View
            val viewHolder: ViewHolder
            if (convertView != null) {
                view = convertView
                viewHolder = view.tag as ViewHolder
            } else {
                view = layoutInflater!!.inflate(R.layout.menu_bottom_item, null)
                viewHolder = ViewHolder(view)
                view.tag = viewHolder
            }

            val menu = getItem(position) as Menu

            viewHolder.caption!!.text = menu.caption

            // The listener is set again on every bind, so a recycled row always runs the command
            // of the item now at its position.
            viewHolder.caption!!.setOnClickListener {
                popupWindow?.dismiss()
                menu.menuCommand?.onClick()
            }

            return view
        }
    }

    inner class ViewHolder(itemView: View) {
        var caption: TextView?

        init {
            caption = itemView.findViewById(R.id.caption)
        }
    }
}
