/*
 * Shows a full-screen popup filter panel with two three-column grids: the upper one lists
 * department or member entries and the lower one lists schedule entries. The selection lives in
 * currKey, currId, currName and currScheduleId. Both adapters read these fields to highlight a
 * cell when binding, and write them when a cell is tapped. Choosing an upper entry clears the
 * schedule choice and calls onParentClick, so the caller can fill the lower grid through
 * setItemList. The cancel, OK, reset and more buttons report through FilterListener, and show
 * selects the first upper entry when no id is set yet.
 */
package com.dalrerel.cloudcoach.schedule.widget

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.schedule.model.FilterEntity
import com.dalrerel.cloudcoach.visit.widget.DrawableCenterTextView

class FilterDialog(private val context: Context) {

    private val popupWindow: PopupWindow
    /**
     * Both adapters write the current-selection labels through this holder, whose views are looked
     * up once in init.
     */
    internal var parentHolder: ViewHolder
    /**
     * currKey and currId together identify the selected upper entry, and a cell is highlighted
     * only when both match.
     */
    var currKey: String? = null
    var currId: String? = null
    var currName: String? = null
    /**
     * An empty string here means no schedule is chosen, because the lower grid highlights only the
     * entry whose id equals this value.
     */
    var currScheduleId: String? = null

    /**
     * Created lazily, but init assigns them to the grids, so both exist once construction
     * finishes.
     */
    private val groupAdapter: GroupAdapter by lazy { GroupAdapter(context) }
    private val itemAdapter: ItemAdapter by lazy { ItemAdapter(context) }
    private var parentListener: FilterListener? = null

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val contentView = inflater.inflate(R.layout.ch_schedule_filter_dialog, null)
        popupWindow = PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        parentHolder = ViewHolder(contentView)

        popupWindow.isFocusable = true
        popupWindow.isOutsideTouchable = true
        // Setting a background drawable lets outside touches dismiss the window together with
        // isOutsideTouchable.
        popupWindow.setBackgroundDrawable(BitmapDrawable())

        // The alpha is out of 255, so 30 makes the background mostly transparent.
        popupWindow.background.setAlpha(30)
        popupWindow.animationStyle = R.style.AnimationRightFade

        parentHolder.deptListView?.adapter = groupAdapter
        // With vertical scrolling turned off, the grid lays entries out three per row, so 7
        // entries take 3 rows, and it does not scroll by itself.
        parentHolder.deptListView?.layoutManager = object : GridLayoutManager(context, 3) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        parentHolder.scheduleListView?.adapter = itemAdapter
        parentHolder.scheduleListView?.layoutManager = object : GridLayoutManager(context, 3) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }

        parentHolder.cancelButton?.setOnClickListener {
            popupWindow.dismiss()
        }

        // onFilter runs before dismiss, so the listener still sees the current selection fields
        // while the window is open.
        parentHolder.okButton?.setOnClickListener {
            parentListener?.onFilter()
            popupWindow.dismiss()
        }

        // Reset clears the fields to empty strings rather than null, and puts fixed texts in both
        // labels. On the next show, the empty currId makes the first upper entry selected again.
        parentHolder.resetButton?.setOnClickListener {
            currScheduleId = ""
            currName = ""
            currId = ""
            currKey = ""
            parentHolder.currScheduleTextView?.text = "全部"
            parentHolder.currNameTextView?.text = "我的"
            parentListener?.onReset()
            popupWindow.dismiss()
        }

        // Unlike the other buttons, this one leaves the window open.
        parentHolder.moreButton?.setOnClickListener { parentListener?.onMoreClick() }
    }

    /**
     * Both adapters use this holder, since their cell layout is the same.
     */
    class GroupViewHolder(view: View?) : BaseViewHolder(view) {
        var nameTextView: TextView? = null

        init {
            nameTextView = view?.findViewById(R.id.nameTextView)
        }
    }

    private inner class GroupAdapter(context: Context): BaseAdapter<FilterEntity.DepMemberEntity>(context) {

        override fun getLayoutId(): Int {
            return R.layout.ch_schedule_filter_dep_item
        }

        override fun getViewHolder(itemView: View): BaseViewHolder {
            return GroupViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            val groupHolder = holder as GroupViewHolder
            val entity = dataList?.get(position)

            groupHolder.nameTextView?.text = entity?.name
            // Entries with the same id but a different key count as different selections.
            if (entity?.key == currKey && entity?.id == currId) {
                groupHolder.nameTextView?.setBackgroundDrawable(context!!.resources.getDrawable(R.drawable.ch_schedule_filter_item_checked_shape))
                groupHolder.nameTextView?.setTextColor(context!!.resources.getColor(R.color.main_title_color))
            } else {
                groupHolder.nameTextView?.setBackgroundDrawable(context!!.resources.getDrawable(R.drawable.ch_schedule_filter_item_normal_shape))
                groupHolder.nameTextView?.setTextColor(context!!.resources.getColor(R.color.first_title_color))
            }
            groupHolder.nameTextView?.setOnClickListener {
                // An entry with id "-1" acts like the more button and leaves the selection
                // unchanged.
                if (entity?.id == "-1") {
                    parentListener?.onMoreClick()
                } else {
                    currId = entity?.id
                    currKey = entity?.key
                    parentHolder.currNameTextView?.text = entity?.name
                    currName = entity?.name
                    // Changing the upper entry drops any schedule choice, because the lower list
                    // belongs to the previous entry.
                    parentHolder.currScheduleTextView?.text = "全部"
                    currScheduleId = ""
                    //设置高亮
                    notifyDataSetChanged()
                    //通知点击事件
                    parentListener?.onParentClick(entity)
                }
            }
        }

    }

    private inner class ItemAdapter(context: Context): BaseAdapter<FilterEntity.ListEntity>(context) {

        override fun getLayoutId(): Int {
            return R.layout.ch_schedule_filter_dep_item
        }

        override fun getViewHolder(itemView: View): BaseViewHolder {
            return GroupViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            val groupHolder = holder as GroupViewHolder
            val entity = dataList?.get(position)

            groupHolder.nameTextView?.text = entity?.title
            // Only ids are compared here. After an upper change currScheduleId is "", so no cell
            // is highlighted unless an entry has an empty id.
            if (currScheduleId == entity?.id) {
                groupHolder.nameTextView?.setBackgroundDrawable(context!!.resources.getDrawable(R.drawable.ch_schedule_filter_item_checked_shape))
                groupHolder.nameTextView?.setTextColor(context!!.resources.getColor(R.color.main_title_color))
            } else {
                groupHolder.nameTextView?.setBackgroundDrawable(context!!.resources.getDrawable(R.drawable.ch_schedule_filter_item_normal_shape))
                groupHolder.nameTextView?.setTextColor(context!!.resources.getColor(R.color.first_title_color))
            }
            // Tapping a schedule cell tells no listener, so callers read currScheduleId when
            // onFilter fires.
            groupHolder.nameTextView?.setOnClickListener {
                currScheduleId = entity?.id
                parentHolder.currScheduleTextView?.text = entity?.title
                //设置高亮
                notifyDataSetChanged()
            }
        }

    }

    /**
     * Each lookup yields null if the layout lacks that id, which is why every use goes through
     * safe calls.
     */
    class ViewHolder(view: View) {
        var toolbar: RelativeLayout? = null
        var deptListView: RecyclerView? = null
        var scheduleListView: RecyclerView? = null
        var currNameTextView: TextView? = null
        var currScheduleTextView: TextView? = null
        var moreButton: TextView? = null
        var cancelButton: DrawableCenterTextView? = null
        var resetButton: DrawableCenterTextView? = null
        var okButton: DrawableCenterTextView? = null

        init {
            cancelButton = view.findViewById(R.id.cancelButton)
            okButton = view.findViewById(R.id.okButton)
            resetButton = view.findViewById(R.id.resetButton)
            toolbar = view.findViewById(R.id.toolbar)
            deptListView = view.findViewById(R.id.deptListView)
            scheduleListView = view.findViewById(R.id.scheduleListView)
            currNameTextView = view.findViewById(R.id.currNameTextView)
            currScheduleTextView = view.findViewById(R.id.currScheduleTextView)
            moreButton = view.findViewById(R.id.moreButton)
        }
    }

    /**
     * Only the name label and the upper grid are rebound; the lower grid and its label stay as
     * they are.
     */
    fun refresh() {
        parentHolder.currNameTextView?.text = currName
        groupAdapter.notifyDataSetChanged()
    }

    /**
     * Replacing the list does not touch the selection fields; show adjusts them if currId is still
     * empty.
     */
    fun setGroupList(list: List<FilterEntity.DepMemberEntity>?) {
        groupAdapter.setDataList(list)
    }

    fun setItemList(list: List<FilterEntity.ListEntity>?) {
        itemAdapter.setDataList(list)
    }

    fun addFilterListener(listener: FilterListener?) {
        parentListener = listener
    }

    /**
     * The listener runs on every dismiss, including cancel, OK, reset and outside touches.
     */
    fun setOnDismissListener(dismissListener: PopupWindow.OnDismissListener) {
        popupWindow.setOnDismissListener(dismissListener)
    }

    /**
     *@param offsetX x坐标
     */
    fun show(parent: View, offsetX: Int, offsetY: Int) {
        // When currId is null or empty and the upper list has entries, the first entry is selected
        // without calling onParentClick. For example, after a reset the first entry is highlighted
        // again, but the lower grid keeps its old data.
        if (TextUtils.isEmpty(currId) && groupAdapter.itemCount > 0) {
            currKey = groupAdapter.dataList?.get(0)?.key
            currId = groupAdapter.dataList?.get(0)?.id
            currName = groupAdapter.dataList?.get(0)?.name
            refresh()
        }
        // The window opens below the parent view, shifted by the given offsets.
        popupWindow.showAsDropDown(parent, offsetX, offsetY)
    }

    /**
     * Lets the caller react to an upper-entry choice, a reset, OK and the more action. Each of
     * onReset and onFilter is followed by dismissal.
     */
    interface FilterListener {
        fun onParentClick(item: FilterEntity.DepMemberEntity?)
        fun onReset()
        fun onFilter()
        fun onMoreClick()
    }

}
