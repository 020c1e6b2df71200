/*
 * Shows a list of sort options in a PopupWindow that drops down under an anchor view. The
 * constructor inflates the layout once and attaches an adapter. Each show() then builds a fresh
 * PopupWindow around that same view and refills the adapter from a view model, either bound
 * explicitly or created from sortType on first use, passing the remembered selectKey. Tapping an
 * option stores its key and flips its direction. After 200 ms the option goes to the sort listener
 * and the popup is dismissed. A view model must be bound before the first show() that should use
 * it.
 */
package com.dalrerel.cloudcoach.widget.filterview

import android.app.Activity
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.TextView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.utils.DrawableUtils

class SortDialog(private val context: Context, private val sortType: Int) {
    private var clickItem: ClickItem? = null
    internal var popupWindow: PopupWindow? = null
    internal var holder: ViewHolder
    private var mainView: View
    private var sortAdapter: SortAdapter
    /**
     * Passed to getSort() on every show(). A click overwrites it, so the next show() is built from
     * the last chosen key.
     */
    private var selectKey: String? = null
    //状态改变监听器
    private var sortListenner: SortListenner? = null
    //排序视图层
    private var sortViewModel: BaseSortViewModel? = null
    private var dismissListener: (() -> Unit)? = null

    init {
        val inflater = context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // The layout is inflated with no parent, so its size comes from the width and height that
        // show() gives the PopupWindow.
        mainView = inflater.inflate(com.dalrerel.cloudcoach.R.layout.ch_sort_dialog, null)
        holder = ViewHolder(mainView)
        sortAdapter = SortAdapter(context)
        holder.sortList?.adapter = sortAdapter
    }

    /**
     * Initialize select status
     */
    fun setSelectKey(selectKey: String) {
        this.selectKey = selectKey
    }

    /**
     * Add sort listener
     */
    fun addSortlistener(listener: SortListenner) {
        this.sortListenner = listener
    }

    /**
     * popup dismiss event
     */
    fun setOnDismissListener(dismissListener: () -> Unit) {
        // The listener is kept and applied to each PopupWindow that show() builds, as well as to
        // the current one.
        this.dismissListener = dismissListener
        popupWindow?.setOnDismissListener {
            dismissListener()
        }
    }

    fun addClickItem(clickItem: ClickItem) {
        this.clickItem = clickItem
    }

    /**
     * Show sort popup
     */
    fun show(parent: View, offsetX: Int, offsetY: Int) {
        val width = context.resources.getDimension(com.dalrerel.cloudcoach.R.dimen.x150).toInt()
        // A new window is created on every call, wrapping the one inflated mainView. The width
        // comes from a dimension resource, and the height wraps the list.
        popupWindow = PopupWindow(mainView, width,  ViewGroup.LayoutParams.WRAP_CONTENT)
        // The new window has no listeners yet, so the stored dismiss callback has to be attached
        // again here.
        dismissListener?.let { listener -> popupWindow?.setOnDismissListener { listener() } }

        popupWindow?.isFocusable = true // menu enable click
        popupWindow?.isOutsideTouchable = true // menu enable Touch
        // The background drawable works together with isOutsideTouchable so that touches outside
        // the popup close it.
        popupWindow?.setBackgroundDrawable(BitmapDrawable())

        // Options are reloaded from the view model each time. If no view model resolves for
        // sortType, null is passed and the list is cleared.
        sortAdapter.setDataList(getSortViewModel()?.getSort(selectKey))

        popupWindow?.showAsDropDown(parent, offsetX, offsetY)
    }

    //<editor-fold desc="Set Adapter">

    /**
     * Add sort view layer
     */
    fun bindSortViewModel(baseSortViewModel: BaseSortViewModel) {
        this.sortViewModel = baseSortViewModel
    }

    /**
     * Get sort view layer
     */
    private fun getSortViewModel(): BaseSortViewModel? {
        // An explicitly bound model takes priority. Otherwise one is created for the matching
        // sortType and cached. Any other type, CARRY_DOWN_FILTER included, leaves it null.
        if (sortViewModel != null) {
            return sortViewModel
        }

        if (sortType == FilterView.PROJECT_SORT) {
            sortViewModel = ProjectSortViewModel(context)
        } else if (sortType == FilterView.PROJECT_GROUP) {
            sortViewModel = ProjectGroupViewModel(context)
        } else if (sortType == FilterView.CLIENT_SORT) {
            sortViewModel = ClientSortViewModel(context)
        } else if (sortType == FilterView.CLIENT_FILTER) {
            sortViewModel = ClientFilterViewModel(context)
        } else if (sortType == FilterView.CARRY_DOWN_FILTER) {
        }

        return sortViewModel
    }

    private inner class SortAdapter(private val context: Context) : BaseAdapter(){
        private val mDataList = ArrayList<SortDesc>()

        fun setDataList(list: List<SortDesc>?) {
            // The list is cleared before the null check, so a null argument leaves the adapter
            // empty.
            mDataList.clear()
            list?.let {
                mDataList.addAll(list)
                notifyDataSetChanged()
            }
        }

        override fun getCount() = mDataList.size

        override fun getItem(position: Int): Any = mDataList[position]

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val itemView: View
            val holder: ItemViewHolder
            // This is standard view recycling: the ItemViewHolder is stored in the row's tag and
            // read back when Android passes in a recycled convertView.
            if (convertView == null) {
                itemView = android.view.LayoutInflater.from(context).inflate(R.layout.ch_sort_item, null)
                holder = ItemViewHolder(itemView)
                itemView.tag = holder
            } else {
                itemView = convertView
                holder = convertView.tag as ItemViewHolder
            }
            val desc = mDataList[position]

            holder.caption?.text = desc.caption
            // An iconResource of 0 means the row has no icon, so tinting is skipped.
            if (desc.iconResource != 0)
                setButtonStyle(holder.caption!!, desc.iconResource)

            if (desc.sortUp) {
                holder.arrowUpDown?.setImageResource(R.mipmap.ch_project_sort_arrowup)
            } else {
                holder.arrowUpDown?.setImageResource(R.mipmap.ch_project_sort_arrowdown)
            }

            // Only PROJECT_SORT rows show the direction arrow. INVISIBLE rather than GONE keeps
            // its space, so captions stay aligned.
            if (desc.dialogType == FilterView.PROJECT_SORT) {
                holder.arrowUpDown?.visibility = View.VISIBLE
            } else {
                holder.arrowUpDown?.visibility = View.INVISIBLE
            }

            // The selected state drives the ch_text_selector colors, which apply both to the
            // caption and to its tinted icon.
            holder.caption?.isSelected = desc.isChecked

            holder.caption?.setOnClickListener {
                clickItem(position)
            }
            return itemView
        }

        private fun clickItem(position: Int) {
            selectKey = mDataList[position].key

            // The rule reports the direction shown before the click, then the arrow flips. For
            // example, sortUp=true gives "asc" and sortUp becomes false, and the next tap gives
            // "desc" and sortUp becomes true.
            if (mDataList[position].sortUp) {
                mDataList[position].sortRule = "asc"
                mDataList[position].sortUp = !mDataList[position].sortUp
            } else {
                mDataList[position].sortRule = "desc"
                mDataList[position].sortUp = !mDataList[position].sortUp
            }

            // The Handler posts to the calling thread's Looper. After 200 ms the listener receives
            // the same SortDesc object that was just changed, and then the popup closes.
            var handler = Handler()
            handler.postDelayed(Runnable {
                if (sortListenner != null) {
                    sortListenner?.onSort(mDataList[position])
                }

                popupWindow?.dismiss()
            }, 200)
        }

        private fun selectItem(position: Int) {
            // Marks exactly one row as checked and clears all the others. An out-of-range position
            // leaves every row unchecked.
            val end = mDataList.size - 1
            for (index in 0..end) {
                mDataList[index].isChecked = index == position
            }

            notifyDataSetChanged()
        }
    }

    interface ClickItem{
        fun onSelect(order: String)
    }

    class GroupViewHolder (view : View) {
        var caption : TextView? = view.findViewById(R.id.caption)
    }

    /**
     * 初始化子View
     */
    class ItemViewHolder (view : View) {
        var root: View? = view.findViewById(R.id.root)
        var caption: TextView? = view.findViewById(R.id.caption)
        var arrowUpDown: ImageView? = view.findViewById(R.id.arrowUpDown)
    }

    /**
     * 封装视图对象
     */
    class ViewHolder (view : View?) {
        var sortList: ListView? = view?.findViewById(R.id.sortList)
    }
    //</editor-fold>

    //<editor-fold desc="Set style">
    /**
     * Set background alpha
     */
    fun backgroundAlpha(bgAlpha: Float) {
        // Only an Activity has a window to dim. For any other Context the call does nothing. The
        // alpha applies to the whole window.
        if (context is Activity) {
            val lp = context.window.attributes
            lp.alpha = bgAlpha // 0.0-1.0
            context.window.attributes = lp
        }
    }

    /**
     * Set drawable
     */
    private fun setButtonStyle(button: TextView, drawableRes: Int) {
        // The icon is tinted with the same color state list as the text, so it follows the
        // caption's selected and pressed states.
        val drawable = DrawableUtils.tintDrawable(context, drawableRes,
                context.resources.getColorStateList(R.drawable.ch_text_selector))
        if(drawable != null) {
            // setCompoundDrawables draws nothing unless bounds are set, so the drawable's
            // intrinsic minimum size is used. A null drawable removes the left icon.
            drawable.setBounds(0, 0,  drawable.minimumWidth, drawable.minimumHeight)
        }
        button.setCompoundDrawables(drawable, null, null, null)
    }

    /**
     * This check, like hasGroupState and hasSortState, returns true unconditionally.
     */
    fun hasAllState(): Boolean {
        return true
    }

    fun hasGroupState(): Boolean {
        return true
    }

    fun hasSortState(): Boolean {
        return true
    }

    /**
     * Sort listener
     */
    interface SortListenner{
        fun onSort(sortItem: SortDesc)
    }
    //</editor-fold>
}
