/*
 * Shows a full-screen popup filter panel with a list of groups on the left and the chosen group's
 * entries on the right. Department groups can be browsed as a tree. show() clears every check flag
 * on a background thread and restores the selection saved as JSON under FILTER_KEY in Preference.
 * On the main thread it then fills both adapters and drops the popup below the anchor view. OK
 * turns the checked entries into a key-to-id map, saves it and passes it to the FilterListener;
 * reset clears the saved string and sends an empty map. setFilter must supply a non-empty list
 * before show, because show reads index 0.
 */
package com.dalrerel.cloudcoach.visit.widget.filterview

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.widget.LoadingDialog
import com.dalrerel.cloudcoach.utils.Preference
import com.dalrerel.cloudcoach.visit.model.VisitFilterEntity
import com.dalrerel.cloudcoach.visit.widget.DrawableCenterTextView
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

class FilterDialog(private val context: Context) {

    /**
     * Name of the last tapped entry. It becomes "" when the entry at position 0 is tapped or on
     * reset; it can be written only from inside this class.
     */
    var lastCaption:String? = null
        private set

    private val popupWindow: PopupWindow
    /**
     * Groups handed in by setFilter. show changes their isChecked flags in place and gives this
     * same list to the group adapter.
     */
    private val filterList:ArrayList<VisitFilterEntity>

    private var listener:FilterListener? = null
    private val groupAdapter: GroupAdapter by lazy { GroupAdapter(context)}
    private val itemAdapter:ItemAdapter by lazy { ItemAdapter(context)}

    private inner class GroupAdapter(context: Context): BaseAdapter<VisitFilterEntity>(context) {
        /**
         * Index of the highlighted group. show sets it back to 0, and tapping a group sets it to
         * that group's position.
         */
        var checkedPosition:Int = 0

        override fun getLayoutId(): Int {
            return R.layout.filter_group_item
        }

        override fun getViewHolder(itemView: View): BaseViewHolder {
            return GroupViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            val viewHolder = holder as GroupViewHolder
            val entity = dataList?.get(position)
            viewHolder.caption?.text = entity?.name

            // The highlighted group gets main_back_color. Other groups are white: with
            // main_title_color text when their first list entry is unchecked, and
            // first_title_color when it is checked or the flag is null.
            if (checkedPosition == position) {

                viewHolder.caption?.setBackgroundDrawable(context!!.resources.getDrawable(R.color.main_back_color))
                viewHolder.caption?.setTextColor(context!!.resources.getColor(R.color.main_title_color))

            } else {
                // A non-null list must hold at least one entry here. A null list or null flag
                // falls to the else branch.
                if (entity?.list?.get(0)?.isChecked == false) {

                    viewHolder.caption?.setBackgroundDrawable(context!!.resources.getDrawable(R.color.white))
                    viewHolder.caption?.setTextColor(context!!.resources.getColor(R.color.main_title_color))

                } else {

                    viewHolder.caption?.setBackgroundDrawable(context!!.resources.getDrawable(R.color.white))
                    viewHolder.caption?.setTextColor(context!!.resources.getColor(R.color.first_title_color))

                }
            }

            // Points the right-hand list at this group's subList and records the group as parent,
            // so selection and tree moves act on it. notifyDataSetChanged redraws the highlight.
            viewHolder.caption?.setOnClickListener {
                itemAdapter.dataList = entity?.subList
                itemAdapter.parent = entity
                checkedPosition = position
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Shows one level of the parent group's entries. For department groups, parentId is the id
     * whose children are shown and lastParentId is the id one level above it.
     */
    private inner class ItemAdapter(context: Context): BaseAdapter<VisitFilterEntity.ListEntity>(context) {
        var parent:VisitFilterEntity? = null
        var lastParentId:String? = null
        var parentId:String? = null

        override fun getLayoutId(): Int {
            return R.layout.filter_item
        }

        override fun getViewHolder(itemView: View): BaseViewHolder {
            return ItemViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            val viewHolder = holder as ItemViewHolder
            viewHolder.caption?.isSelected = true
            val entity:VisitFilterEntity.ListEntity? = dataList?.get(position)
            viewHolder.caption?.text = entity?.name

            if (entity != null && entity.isChecked == true) {

                viewHolder.checked?.setImageResource(R.mipmap.option_checked_ico)
                viewHolder.caption?.setTextColor(context!!.resources.getColor(R.color.main_title_color))

            } else {

                viewHolder.checked?.setImageResource(R.mipmap.option_normal_ico)
                viewHolder.caption?.setTextColor(context!!.resources.getColor(R.color.first_title_color))

            }

            // The drill-down arrow and the back entry only apply to department groups; for any
            // other group both are hidden.
            if (parent != null && parent?.isDept == true) {
                if (entity != null && entity.hasSub == true) {

                    viewHolder.rightIco?.visibility = View.VISIBLE
                }
                else {

                    viewHolder.rightIco?.visibility = View.GONE
                }
                // The back entry is only shown below the top level of the department tree
                if (!TextUtils.isEmpty(parentId) && parentId != "0") {

                    viewHolder.backView?.visibility = View.VISIBLE
                }
                else {

                    viewHolder.backView?.visibility = View.GONE
                }
            }
            else {

                viewHolder.backView?.visibility = View.GONE
                viewHolder.rightIco?.visibility = View.GONE
            }

            // Goes down one level: it filters the group's full list for children of the tapped
            // entry and rewrites parent.subList in place. For example, tapping id "12" with
            // parentid "3" sets parentId "12" and lastParentId "3", and shows the entries whose
            // parentid is "12".
            viewHolder.rightIco?.setOnClickListener {
                parentId = entity?.id
                lastParentId = entity?.parentid
                val list = parent?.list
                var subList:List<VisitFilterEntity.ListEntity>? = null
                if (parent != null && list != null) {
                    subList = list.filter { it.parentid == parentId }
                }
                parent?.subList?.clear()
                if(subList != null) {
                    parent?.subList?.addAll(subList)
                }
                itemAdapter.dataList = parent?.subList
            }

            viewHolder.backView?.tag = entity
            // Goes up by showing the entries whose parentid equals lastParentId. It then sets
            // parentId to that id and lastParentId to the parentid of the entry with that id.
            viewHolder.backView?.setOnClickListener{
                val list = parent?.list
                var subList:List<VisitFilterEntity.ListEntity>? = null
                if (parent != null && list != null) {
                    subList = list.filter { it.parentid == lastParentId }
                }
                parentId = lastParentId
                lastParentId = list?.firstOrNull { it.id == parentId }?.parentid
                parent?.subList?.clear()
                if(subList != null) {
                    parent?.subList?.addAll(subList!!)
                }
                itemAdapter.dataList = parent?.subList
            }

            // Row taps only change check flags and lastCaption. Nothing is saved or reported until
            // OK is pressed.
            holder.itemView.setOnClickListener {
                if (position == 0) {
                    lastCaption = ""
                } else {
                    lastCaption = entity?.name
                }
                selectItem(entity?.id)
            }
        }

        /**
         * Walks the group's full list rather than the shown level, so a check made on any level
         * clears checks on all other levels. Only entries whose id equals the given one stay
         * checked; a null id matches entries with a null id.
         */
        private fun selectItem(id:String?) {
            parent?.list?.forEach {
                it.isChecked = (it.id == id)
            }
            notifyDataSetChanged()
        }

        private fun setCurrDeptFilter(parentId:String?) {
        }
    }

    /**
     * Looks up the views of the filter_dialog layout once. Any of them is null if its id is not in
     * the layout.
     */
    class ViewHolder(view:View) {
        var cancelButton:DrawableCenterTextView? = view.findViewById(R.id.cancel)
        var resetButton:DrawableCenterTextView? = view.findViewById(R.id.reset)
        var okButton:DrawableCenterTextView? = view.findViewById(R.id.ok)
        var toolbar:RelativeLayout? = view.findViewById(R.id.toolbar)
        var groupList:RecyclerView? = view.findViewById(R.id.group_list)
        var itemList:RecyclerView? = view.findViewById(R.id.item_list)
    }

    class GroupViewHolder(view: View?): BaseViewHolder(view) {
        var caption:TextView? = null

        init {
            caption = view?.findViewById(R.id.caption)
        }
    }

    class ItemViewHolder(view: View?): BaseViewHolder(view) {
        var caption:TextView? = null
        var checked:ImageView? = null
        var rightIco:ImageView? = null
        var backView:TextView? = null

        init {
            caption = view?.findViewById(R.id.caption)
            checked = view?.findViewById(R.id.checked)
            // This id comes from the im module's R class, not from this module's.
            rightIco = view?.findViewById(com.dalrerel.cloudcoach.im.R.id.rightIco)
            backView = view?.findViewById(R.id.backView)
        }
    }

    internal var holder:ViewHolder

    init {

        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated with no root. The popup then takes the full width and height.
        val contentView = inflater.inflate(R.layout.filter_dialog, null);
        popupWindow = PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        holder = ViewHolder(contentView)

        // Focus plus outside touch lets a tap outside the popup or the back key dismiss it. Older
        // Android versions do this only when a background drawable is set, which is done below.
        popupWindow.isFocusable = true;
        popupWindow.isOutsideTouchable = true;
        // 设置PopupWindow的背景
        popupWindow.setBackgroundDrawable(BitmapDrawable());
        holder.groupList?.adapter = groupAdapter
        holder.itemList?.adapter = itemAdapter
        holder.groupList?.layoutManager = LinearLayoutManager(context)
        holder.itemList?.layoutManager = LinearLayoutManager(context)
        // A single decoration instance draws gray_new dividers in both lists.
        val dividerItemDecoration =
            DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        dividerItemDecoration.setDrawable(context.resources?.getDrawable(R.color.gray_new)!!)
        holder.groupList?.addItemDecoration(dividerItemDecoration)
        holder.itemList?.addItemDecoration(dividerItemDecoration)

        // Cancel closes the popup without saving or calling the listener, so the previously saved
        // filter stays in force.
        holder.cancelButton?.setOnClickListener { popupWindow.dismiss() }
        holder.okButton?.setOnClickListener {

            // Builds group key to checked item id. It reads list when present, otherwise subList,
            // so checked entries on any level are found. If several items are
            // checked, the last one wins. Groups with nothing checked are left out, and a null key
            // is stored as "".
            val filter:MutableMap<String, String> = HashMap()

            // Example: if group "dept" has entry "5" checked and group "type" has nothing checked,
            // the result is {"dept":"5"}.
            groupAdapter.dataList?.forEach { group ->
                //左侧分组
                val id = group.key ?: ""
                var myValue:String? = null
                //组内已选项
                (group.list ?: group.subList)?.forEach{ item ->
                    if (item.isChecked == true) {
                        myValue = item.id
                    }
                }
                if (myValue != null) {
                    filter[id] = myValue!!
                }
            }
            // The saved JSON is what show restores next time, and the listener receives the same
            // map.
            val jsonString = JSONExtension.toJSONString(filter)
            Preference.getInstance(context).put(FILTER_KEY, jsonString)
            listener?.onFilter(filter)
            popupWindow.dismiss()
        }
        // Reset leaves the check flags as they are. The next show clears them, because nothing is
        // saved any more.
        holder.resetButton?.setOnClickListener {
            resetData()
            listener?.onFilter(HashMap())
            popupWindow.dismiss()
        }
        // Stays empty until setFilter is called.
        filterList = ArrayList()
    }

    fun setOnDismissListener(dismissListener: PopupWindow.OnDismissListener) {
        popupWindow.setOnDismissListener(dismissListener)
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    fun addFilterListener(listener: FilterListener) {
        this.listener = listener
    }

    /**
     * The map step runs on a new thread because of subscribeOn, while onNext runs on the main
     * thread. The loading dialog opened here is closed in onComplete or onError.
     */
    fun show(parent:View, offsetX:Int, offsetY:Int) {
        LoadingDialog.getInstance(context).show()
        Observable.just(filterList)
            .map {
                var oldMap:Map<String, String> = HashMap()
                var newfilter = Preference.getInstance(context).get(FILTER_KEY)
                if (!TextUtils.isEmpty(newfilter)) {
                    // The stored JSON is read as group key to entry id, the same shape the OK
                    // button writes.
                    oldMap = JSONExtension.parseMap(newfilter) as Map<String, String>
                }
                for (filterData in filterList) {
                    (filterData.list.orEmpty() + filterData.subList.orEmpty()).forEach { it.isChecked = false }

                    // Restore the saved selection; otherwise fall back to the entry with an empty id
                    val selectId = oldMap[filterData.key]
                    if (selectId != null) {
                        var flag = false
                        for (filterEntity in filterData.list ?: filterData.subList) {
                            if (selectId == filterEntity.id) {
                                // Flags were cleared above, so only the restored entry is
                                // checked.
                                filterEntity.isChecked = true
                                flag = true
                            }
                        }
                        if (flag) {
                            continue
                        }
                    }

                    // This fallback runs when nothing is saved for the key or when the saved id
                    // matches no entry. Groups with a null subList are skipped. For example, with
                    // nothing saved for "type", the subList entry with id "" gets checked.
                    for (filterEntity in filterData.subList ?: continue) {
                        if (filterEntity.id == "") {
                            filterEntity.isChecked = true
                        }
                    }

                }
                filterList
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.newThread())
            .subscribe(object : Observer<ArrayList<VisitFilterEntity>> {
                override fun onSubscribe(d: Disposable) {

                }

                override fun onNext(t: ArrayList<VisitFilterEntity>) {
                    // Each show reopens the first group and its subList, whichever group was open
                    // before.
                    groupAdapter.checkedPosition = 0
                    groupAdapter.dataList = t
                    itemAdapter.parent = t[0]
                    itemAdapter.dataList = t[0].subList
                    popupWindow.showAsDropDown(parent, offsetX, offsetY)
                }

                override fun onError(e: Throwable) {
                    LoadingDialog.getInstance().dismiss()
                }

                override fun onComplete() {
                    LoadingDialog.getInstance().dismiss()
                }
            })

    }

    /**
     * Clears only the caption and the saved string. It does not call the listener, which the reset
     * button does on its own.
     */
    fun resetData(){
        lastCaption = ""
        Preference.getInstance(context).put(FILTER_KEY, "")
    }

    /**
     * Copies the references only, so the caller's entities get the check flags that show and the
     * taps write.
     */
    fun setFilter(list: MutableList<VisitFilterEntity>?) {
        filterList.clear()
        if (list != null) {
            filterList.addAll(list)
        }
    }

    companion object {
        /**
         * Preference key under which the selection map is stored as JSON.
         */
        const val FILTER_KEY = "filter_key"
    }

    /**
     * Receives group key to checked entry id, or an empty map after reset.
     */
    interface FilterListener {
        fun onFilter(filter: Map<String, String>)
    }

}
