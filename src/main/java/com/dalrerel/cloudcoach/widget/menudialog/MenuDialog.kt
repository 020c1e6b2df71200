/*
 * Shows a popup menu. The constructor inflates a container view and wraps it in a focusable popup.
 * addMenu appends one clickable caption row per entry to the container's LinearLayout. The
 * anchored show methods measure the container and place the popup relative to an anchor, and each
 * one closes the popup instead if it is already up. Subclasses swap the layouts by reassigning
 * view, menuListView and popupWindow in their own init.
 */
package com.dalrerel.cloudcoach.widget.menudialog

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.PopupWindow.OnDismissListener
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.utils.DrawableUtils

open class MenuDialog(protected val context: Context)  {
    /**
     * This is only stored here. Each anchored show method passes it to the popup, so a listener
     * added later takes effect at the next show call.
     */
    private  var dismissListener: OnDismissListener? = null
    protected var view: View?
    protected var popupWindow: PopupWindow
    /**
     * If the layout has no view with this id, this stays null and addMenu adds nothing.
     */
    var menuListView: LinearLayout? = null

    init {
        view = LayoutInflater.from(context).inflate(R.layout.ch_menu_dialog_center, null)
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

    fun addOnDismissListener(dismissListener: OnDismissListener) {
        this.dismissListener = dismissListener
    }

    open fun addMenu(resourceId: Int, caption: String, menuCommand: MenuCommand) {
        // The Menu object only gathers the arguments and is not kept, so the rows in menuListView
        // are the only record of added entries.
        val menu: Menu = Menu()
        menu.resourceId = resourceId
        menu.caption = caption
        menu.menuCommand = menuCommand
        val v = LayoutInflater.from(context).inflate(R.layout.ch_menu_center_item, null)
        val text = v.findViewById<TextView>(R.id.caption)
        text?.text = menu.caption
        if (menu.resourceId > 0) {
            this.setButtonStyle(text, menu.resourceId)
        }
        text.setOnClickListener(View.OnClickListener {
            // Dismissing first means the popup is already closed when the command runs.
            popupWindow.dismiss()
            menuCommand.onClick()

        })
        menuListView?.addView(v)
    }

    /**
     * 清除所有的菜单
     */
    fun clear() {
        menuListView?.removeAllViews()
    }

    fun showAsUp(parentView: View?) {
        val location = IntArray(2)
        parentView?.getLocationOnScreen(location)
        popupWindow.setOnDismissListener(dismissListener)
        if (popupWindow.isShowing) {
            popupWindow.dismiss()
        } else {
            // The view has not been laid out before it is shown, so it is measured with no size
            // limits to get its natural size.
            view?.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            val popupHeight = view?.measuredHeight ?: 0
            val popupWidth: Int = view?.measuredWidth?: 0
            val parentViewHeight: Int = parentView?.getMeasuredHeight()?: 0
            // For example, an anchor at (100, 800) and a popup 200 wide and 300 tall give (200,
            // 500): the popup's bottom meets the anchor's top. A null parentView leaves the
            // location at (0, 0).
            popupWindow.showAtLocation(
                view,
                Gravity.NO_GRAVITY,
                location[0] + popupWidth / 2,
                location[1] - popupHeight
            )
        }
    }

    fun showAsDrop(parentView: View?) {
        val location = IntArray(2)
        parentView?.getLocationOnScreen(location)
        popupWindow.setOnDismissListener(dismissListener)
        if (popupWindow.isShowing) {
            popupWindow.dismiss()
        } else {
            view?.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            val popupWidth: Int = view?.measuredWidth?: 0
            val parentViewHeight: Int = parentView?.getMeasuredHeight()?:0
            val parentViewWidth: Int = parentView?.getMeasuredWidth()?:0
            // For example, an anchor at (100, 400), 80 wide and 50 tall, with a popup 200 wide,
            // gives (160, 450), just below the anchor.
            popupWindow.showAtLocation(
                view,
                Gravity.NO_GRAVITY,
                location[0] + popupWidth / 2 - parentViewWidth / 2,
                location[1] + parentViewHeight
            )
        }
    }

    fun show(parent: View, offsetX: Int, offsetY: Int) {
        // Unlike the other show methods, this neither toggles nor re-attaches the dismiss
        // listener. The offsets are measured from the anchor's bottom-left corner.
        popupWindow?.showAsDropDown(parent, offsetX, offsetY)
    }


    fun showAsDropRight(parentView: View?) {
        val location = IntArray(2)
        parentView?.getLocationOnScreen(location)
        popupWindow.setOnDismissListener(dismissListener)
        if (popupWindow.isShowing) {
            popupWindow.dismiss()
        } else {
            view?.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            val parentViewHeight: Int = parentView?.getMeasuredHeight() ?: 0
            val parentViewWidth: Int = parentView?.getMeasuredWidth() ?:0
            // For example, an anchor at (300, 400), 80 wide and 50 tall, gives (220, 450): one
            // anchor width to the left and just below. The popup's own size is not used.
            popupWindow.showAtLocation(
                view,
                Gravity.NO_GRAVITY,
                location[0] - parentViewWidth,
                location[1] + parentViewHeight
            )
        }
    }

    fun showAsUpCentre(parentView: View?) {
        val location = IntArray(2)
        parentView?.getLocationOnScreen(location)
        popupWindow.setOnDismissListener(dismissListener)
        if (popupWindow.isShowing) {
            popupWindow.dismiss()
        } else {
            view?.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            val popupHeight = view?.measuredHeight ?: 0
            val popupWidth: Int = view?.measuredWidth ?: 0
            val parentViewHeight: Int = parentView?.getMeasuredHeight() ?: 0
            val parentViewWidth: Int = parentView?.getMeasuredWidth() ?: 0
            // For example, an anchor at (100, 800), 80 wide, with a popup 200 by 300, gives (40,
            // 500): the popup is centred over the anchor.
            popupWindow.showAtLocation(
                view,
                Gravity.NO_GRAVITY,
                location[0] + parentViewWidth / 2 - popupWidth / 2,
                location[1] - popupHeight
            )
        }
    }

    protected fun setButtonStyle(button: TextView, resId: Int) {
        val colorStateList = context.resources.getColorStateList(R.drawable.ch_menu_selector)
        val drawable: Drawable? = DrawableUtils.tintDrawable(context, resId, colorStateList)
        // setCompoundDrawables draws using the drawable's bounds, so these are set to its minimum
        // size. The icon goes in the left slot.
        drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        button.setCompoundDrawables(drawable, null, null, null)
    }

    inner class Menu {
        var caption: String? = null
        var menuCommand: MenuCommand? = null
        var resourceId = 0
    }

    /**
     * Binds Menu entries into rows of the same item layout addMenu uses, for menus shown through
     * an adapter instead of menuListView.
     */
    inner class MenuAdapter(context: Context) : BaseAdapter<Menu?>(context) {
        override fun getLayoutId(): Int = R.layout.ch_menu_center_item

        override fun getViewHolder(itemView: View): BaseViewHolder {
            return ViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            super.onBindViewHolder(holder, position)
            val viewHolder = holder as ViewHolder
            // A null entry leaves the caption empty, and because resourceId is then read as 0, no
            // icon is added.
            val menu = dataList?.get(position)
            viewHolder.caption?.text = menu?.caption
            val resourceId = menu?.resourceId ?: 0
            if (resourceId > 0) {
                // A row layout with no caption view fails here, but only for entries that have an
                // icon.
                setButtonStyle(viewHolder.caption!!, resourceId)
            }
        }
    }

    class ViewHolder(itemView: View?) : BaseViewHolder(itemView) {
        var caption: TextView? = null

        init {
            caption = itemView?.findViewById(R.id.caption)
        }
    }


    /**
     * Because this is a fun interface, callers can pass a lambda as each entry's click action.
     */
    fun interface MenuCommand {
        fun onClick()

    }
}
