/*
 * Shows a drop-down popup menu made of entries added through addMenu, listed in a ListView inside
 * a PopupWindow. addMenu and clear only change the list. showAsDropDown hands the list to the
 * adapter, applies the width and then toggles the popup. getView reads rows from the same list by
 * position, so the adapter's item count and the list must match. Tapping a row dismisses the popup
 * first and then runs that entry's command.
 */
package com.dalrerel.cloudcoach.im.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.TextView

import com.dalrerel.cloudcoach.im.R
import com.dalrerel.cloudcoach.im.adapter.AbstractAdapter
import com.dalrerel.cloudcoach.im.model.Menu
import com.dalrerel.cloudcoach.im.utils.Utils

class MenuDialog(private val context: Context) {

    private var width = 0
    private val popupWindow: PopupWindow
    private val menuList: ListView

    private var menuAdapter: MenuAdapter

    init {
        var rootView = LayoutInflater.from(context).inflate(R.layout.menu_dialog, null)
        popupWindow = PopupWindow(rootView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Focusable plus outside-touchable lets back presses and taps outside the popup dismiss
        // it. A background drawable is set because PopupWindow needs one for outside dismissal on
        // older platform versions.
        popupWindow.isFocusable = true
        popupWindow.isOutsideTouchable = true
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        menuList = rootView.findViewById<View>(R.id.menuList) as ListView
        menuAdapter = MenuAdapter(context)
        menuList.adapter = menuAdapter
    }

    fun setWidth(width: Int) {
        this.width = width
    }

    fun addMenu(resourceId : Int, caption : String, menuCommand: MenuCommand) {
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
     * Declared after init, which is fine because the init block never touches the list.
     */
    private val list = mutableListOf<Menu>()

    inner class MenuAdapter(context: Context) : AbstractAdapter<Menu>(context) {

        override fun getView(i: Int, view: View?, viewGroup: ViewGroup?): View? {
            var target : View? = view
            val holder: ViewHolder
            // A recycled row keeps its ViewHolder in its tag, so findViewById runs only when a row
            // is first inflated.
            if (target != null) {
                holder = target.tag as ViewHolder
            } else {
                target = layoutInflater.inflate(R.layout.menu_item, null)
                holder = ViewHolder(target)
                target.tag = holder
            }
            val item = list[i]
            holder.caption?.text = item.caption
            // The listener is set again on every bind so a recycled row runs the command of the
            // item it now shows, not the one it showed before.
            holder.menuView?.setOnClickListener(View.OnClickListener {
                popupWindow.dismiss()
                item.menuCommand?.onClick()
            })
            return target
        }
    }

    inner class ViewHolder(itemView: View) {
        var menuView: View? = null
        var caption: TextView? = null

        init {
            this.menuView = itemView.findViewById<View>(R.id.menuView) as View
            this.caption = itemView.findViewById<View>(R.id.caption) as TextView
        }
    }

    fun showAsDropDown(view: View?, offsetX: Int, offsetY: Int) {
        menuAdapter.setList(list)

        // Zero means no width was set, so the width defaults to 100 dp converted to pixels by
        // Utils.dp2Px.
        if (this.width == 0) {
            this.width = Utils.dp2Px(context, 100)
        }
        popupWindow.width = width
        // Calling this while the popup is open closes it instead of showing it again.
        if (popupWindow.isShowing) {
            popupWindow.dismiss()
        } else {
            popupWindow.showAsDropDown(view, offsetX, offsetY)
        }
    }
}
