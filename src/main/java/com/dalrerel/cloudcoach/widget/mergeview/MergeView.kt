/*
 * Groups of choices, each with a caption and a single- or multi-select mode, are shown as a
 * non-scrolling vertical list, and the picks are read back as a map from group key to the chosen
 * item values. setData resets one empty index set per group key. When a row is bound, that set
 * object is handed to the row's SubMergeView, so clicks there change the same set. getData later
 * turns those indices back into value strings.
 */
package com.dalrerel.cloudcoach.widget.mergeview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

/**
 * 合标（合并标记 合并类型 即 原标签的单选和多选类型）
 */
class MergeView : LinearLayout {

    /**
     * Selected item indices for each group key, with a null key stored under "". The sets are
     * shared by reference with the bound SubMergeView rows, so they stay live while the user
     * clicks.
     */
    private val checkedData = HashMap<String, HashSet<Int>>()

    constructor(context: Context) : super(context) {
        init()
    }
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    private val adapter: Adapter by lazy {
        Adapter(context)
    }

    fun init() {
        orientation = VERTICAL
        val view = LayoutInflater.from(context).inflate(
                R.layout.ch_merge_view, null)
        val recyclerView = view?.findViewById(R.id.recyclerView) as RecyclerView?
        recyclerView?.apply {

            // Vertical scrolling is turned off so the list lays out all of its rows inside this
            // view instead of scrolling on its own.
            layoutManager = object : LinearLayoutManager(context) {
                override fun canScrollVertically(): Boolean = false
            }
            isFocusableInTouchMode = false
            this.adapter = this@MergeView.adapter
        }
        addView(view)
    }

    /**
     * Clearing first drops picks from earlier data, so every group starts over with a fresh empty
     * set. When two groups share a key they also share one set.
     */
    fun setData(list: List<ItemData>?) {
        this.checkedData.clear()
        list?.forEach {
            this.checkedData[it.key ?: ""] = HashSet<Int>()
        }

        // Must run after the map is filled, because binding looks up each group's set by key.
        adapter.dataList = list
    }

    /**
     * 多级联选返回数据的格式
     * key 上级标记的key
     * value 选中下级标记的value的集合
     */
    fun getData(): HashMap<String, HashSet<String>> {
        // Example: group "a" holds items with values "1" and "2". Binding selected index 0 by
        // default, and a checkbox tap on the second item adds index 1. That gives {"a": {"1",
        // "2"}}, and a null item value is returned as "".
        val map = HashMap<String, HashSet<String>>()
        adapter.dataList?.forEach {
            val valueSet = HashSet<String>()

            // Looks up the live set from the map by key, not a copy, so clicks made since binding
            // are included.
            val checkedData = checkedData[it.key ?: ""]
            it.list?.forEachIndexed { index, s ->
                if (checkedData?.contains(index) == true) {
                    valueSet.add(s.value ?: "")
                }
            }
            map[it.key ?: ""] = valueSet
        }

        return map
    }

    inner class Adapter(context: Context) : BaseAdapter<ItemData>(context) {
        override fun getViewHolder(itemView: View): BaseViewHolder? {
            return ItemHolder(itemView)
        }

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            val itemHolder = holder as ItemHolder
            val data = dataList?.get(position)

            itemHolder.captionView?.text = data?.caption
            itemHolder.subView?.mode = data?.mode ?: SubMergeView.Mode.OPTION

            // Passes the same set object that is stored in the map, so a click in the sub view
            // shows up in getData. The fresh HashSet fallback is never stored in the map.
            itemHolder.subView?.checkedData = checkedData[data?.key ?: ""] ?: HashSet()

            // The mode and the set are assigned before this call because setData and the sub
            // view's binding both read them.
            itemHolder.subView?.setData(data?.list)

            if (data?.mode == SubMergeView.Mode.OPTION) {
                itemHolder.descView?.text = "（单选）"
            } else {
                itemHolder.descView?.text = "（多选）"
            }
        }

        override fun getLayoutId() = R.layout.ch_merge_view_item

    }

    inner class ItemHolder(itemView: View) : BaseViewHolder(itemView) {
        var captionView: TextView? = null
        var descView: TextView? = null
        var subView: SubMergeView? = null

        init {
            captionView = itemView.findViewById(R.id.captionView) as TextView?
            descView = itemView.findViewById(R.id.descView) as TextView?
            subView = itemView.findViewById(R.id.subView) as SubMergeView?
        }
    }

    /**
     * 数据传入格式
     */
    class ItemData{
        var key:String? = null //标记id
        var caption:String? = null //标记名称
        var mode: SubMergeView.Mode? = SubMergeView.Mode.OPTION //单选 多选
        var list: ArrayList<SubMergeView.ItemData>? = null
    }
}
