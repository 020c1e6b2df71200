/*
 * Displays a row of selectable tabs, each cell in a grid whose column count equals the item count.
 * Tapping a cell makes its key the selection and notifies the listener. When the selected item has
 * several options, its arrow opens a drop menu of the other values, and picking one rewrites that
 * item's caption and value. The inner Adapter reads and writes the outer view's checkedKey,
 * menuDialog and selectChange directly, so all three are shared by every row. setDataList must be
 * called before anything is shown, because it also installs the layout manager.
 */
package com.dalrerel.cloudcoach.project.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.widget.menudialog.DropMenuDialog
import com.dalrerel.cloudcoach.widget.menudialog.MenuDialog

/**
 * 项目相关次数的导航视图
 */
class ProjectCountTimeNavigationView: LinearLayout {

    /**
     * Created on first access inside init(), so it exists before the list is attached; being
     * inner, it reads this view's selection state and dialog.
     */
    private val adapter: Adapter by lazy {
        Adapter(context)
    }

    private var listView: RecyclerView? = null

    constructor(context: Context): super(context) {

        init()
    }

    constructor(context: Context, attrs: AttributeSet): super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int): super(context, attrs, defStyleAttr) {
        init()
    }

    /**
     * Every constructor ends here, and this runs after property initializers such as menuDialog =
     * null, so the dialog created below is not reset.
     */
    private fun init() {

        orientation = LinearLayout.VERTICAL

        // Inflating with this as root attaches the layout and returns this view, so findViewById
        // inside apply searches the inflated children.
        LayoutInflater.from(getContext()).inflate(R.layout.ch_project_count_time_navigation_view, this).apply {

            menuDialog = DropMenuDialog(context)

            listView = this.findViewById(R.id.listView)
            listView?.adapter = adapter
        }
    }

    private var menuDialog: DropMenuDialog? = null

    /**
     * 设置初始化数据
     */
    fun setDataList(list: List<ItemData>) {

        // The span count equals the item count, so all items share one row; for example, four
        // items give four columns. It is set again on each call, so a new list re-spans the grid.
        val gridLayoutManager = GridLayoutManager(getContext(), list.size)
        listView?.layoutManager = gridLayoutManager

        adapter.setDataList(list)
    }

    /**
     * 根据 key 获取到 caption 的名称
     */
    fun getCaptionByKey(key: String): String? {

        // This matches currKey, and the first match wins. With no match, or a null
        // list, the result is an empty string rather than null.
        adapter.dataList?.forEach {

            if (it.currKey == key) {
                return it.currCaption
            }
        }

        return ""
    }

    /**
     * 当前选择的键值
     */
    var checkedKey: String? = null

    /**
     * 选中状态发生变化的事件
     */
    private var selectChange: SelectChange? = null

    /**
     * Pass null to stop notifications; both a cell tap and a drop-menu pick call onChange.
     */
    fun setSelectChange(selectChange: SelectChange?) {
        this.selectChange = selectChange
    }

    /**
     * 选中状态发生变化的监听
     */
    interface SelectChange {

        /**
         * 状态发生变化通知
         * @param t 变化的数据项
         */
        fun onChange(t: ItemData?)
    }

    /**
     * 列表项数据结构
     */
    class ItemData {

        /**
         * basic key
         */
        var currKey: String? = null

        /**
         * 名称
         */
        var currCaption: String? = null

        /**
         * 值
         */
        var currValue: String? = null

        /**
         * 下拉列表
         */
        var dropList: ArrayList<ItemMenu> = ArrayList()
    }

    /**
     * 下拉列表项
     */
    class ItemMenu {

        /**
         * Used as the menu label; null becomes an empty label.
         */
        var capption: String? = null
        /**
         * Compared with ItemData.currValue to leave out the option already in use.
         */
        var value: String? = null
    }

    /**
     * 适配器
     */
    inner class Adapter(context: Context): BaseAdapter<ItemData>(context) {

        override fun getLayoutId(): Int {

            return R.layout.ch_project_count_time_navigation_item
        }

        override fun getViewHolder(itemView: View): BaseViewHolder {

            return ViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {

            // With a null dataList the item is null and the row binds with an empty caption.
            val item: ItemData? = dataList?.get(position)
            val viewHolder: ViewHolder = holder as ViewHolder

            //判断是否为当前选中项
            val isChecked: Boolean = (checkedKey == item?.currKey)

            // When checkedKey is null, any item whose currKey is also null counts as selected. The
            // arrow shows only with two or more options: a dropList of 2 shows it and a dropList
            // of 1 hides it. INVISIBLE keeps its space in the layout.
            if (isChecked) {
                viewHolder.mainBackView?.setBackground(context?.getResources()?.getDrawable(R.drawable.ch_green_button_normal_shape))
                viewHolder.textCaption?.setTextColor(context?.getResources()?.getColor(R.color.white) ?: 0)

                if ((item?.dropList?.size ?: 0) > 1) {
                    viewHolder.imageDrop?.visibility = View.VISIBLE
                } else {
                    viewHolder.imageDrop?.visibility = View.INVISIBLE
                }

            } else {
                viewHolder.mainBackView?.setBackground(context?.getResources()?.getDrawable(R.drawable.ch_white_button_normal_shape))
                viewHolder.textCaption?.setTextColor(context?.getResources()?.getColor(R.color.other_title_color) ?: 0)
                viewHolder.imageDrop?.visibility = View.INVISIBLE
            }

            viewHolder.textCaption?.text = item?.currCaption ?: ""

            // Selection is by key, not position, and every row is redrawn so the old cell loses
            // its highlight before the listener is told.
            viewHolder.itemView.setOnClickListener {

                checkedKey = item?.currKey
                notifyDataSetChanged()

                selectChange?.onChange(item)
            }

            // One menu serves all rows, so it is cleared and refilled on each tap. Options equal
            // to currValue are skipped: values a, b, c with currValue b list only a and c.
            viewHolder.imageDrop?.setOnClickListener {

                menuDialog?.clear()
                item?.dropList?.forEach {

                    if (it.value != item.currValue) {

                        menuDialog?.addMenu(0, it.capption?: "", object: MenuDialog.MenuCommand {

                            override fun onClick() {

                                // The item is changed in place, so getCaptionByKey then returns
                                // the new caption; checkedKey is left as it is.
                                item.currCaption = it.capption
                                item.currValue = it.value
                                notifyDataSetChanged()

                                selectChange?.onChange(item)
                            }
                        })
                    }
                }

                // The menu drops below this row's caption.
                menuDialog?.showAsDrop(viewHolder.textCaption)
            }
        }
    }

    /**
     * Each field is null when the item layout has no view with that id, and binding uses safe
     * calls on all of them.
     */
    inner class ViewHolder: BaseViewHolder {

        var mainBackView: ViewGroup? = null
        var textCaption: TextView? = null
        var imageDrop: ImageView? = null

        constructor(itemView: View): super(itemView) {

            mainBackView = itemView?.findViewById(R.id.mainBackView)
            textCaption = itemView.findViewById(R.id.textCaption)
            imageDrop = itemView.findViewById(R.id.imageDrop)
        }
    }
}
