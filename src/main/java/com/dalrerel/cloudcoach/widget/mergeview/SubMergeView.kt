/*
 * Shows one group of captioned items as a non-scrolling list with a check image on each row, and
 * tracks the picked row indices in checkedData. The parent assigns mode and checkedData and then
 * calls setData. A click updates the set according to mode and redraws every row. In single mode,
 * each click leaves exactly one index in the set.
 */
package com.dalrerel.cloudcoach.widget.mergeview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

/**
 * 单个合标（合并标记 合并类型 即 原标签的单选和多选类型）
 */
class SubMergeView : LinearLayout {
    /**
     * Read at click time and at bind time. OPTION keeps a single pick, and any other mode toggles
     * picks.
     */
    var mode = Mode.OPTION
    /**
     * Holds row positions, not item values. The parent usually replaces it with a set it also
     * keeps, so changes here reach the parent.
     */
    var checkedData = HashSet<Int>()

    constructor(context: Context) : super(context) {
        init()
    }
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    private val adapter: SubAdapter by lazy {
        SubAdapter(context)
    }

    fun init() {
        val view = LayoutInflater.from(context).inflate(
                R.layout.ch_merge_view, null)
        val recyclerView = view?.findViewById(R.id.recyclerView) as RecyclerView?
        recyclerView?.apply {

            layoutManager = object : LinearLayoutManager(context) {
                override fun canScrollVertically(): Boolean = false
            }
            isFocusableInTouchMode = false
            this.adapter = this@SubMergeView.adapter
        }

        orientation = VERTICAL
        addView(view)
    }

    /**
     * Adding index 0 to an empty set changes the shared set too. A group the user never touched
     * therefore reports its first item. This happens even when the list is empty or null.
     */
    fun setData(list: List<ItemData>?) {
        // 未选中任何项时默认选中第一项
        if (checkedData.size == 0) {
            checkedData.add(0)
        }
        adapter.dataList = list
    }

    class ItemData{
        var value:String? = null
        var caption:String? = null
    }

    /**
     * 单个合标 单选或多选
     */
    enum class Mode{
        OPTION,
        CHECKBOX

    }

    inner class SubAdapter(context: Context) : BaseAdapter<ItemData>(context) {
        override fun getViewHolder(itemView: View): BaseViewHolder? {
            return ItemHolder(itemView)
        }

        override fun onBindViewHolder(holdertemp: BaseViewHolder, position: Int) {
            val itemHolder = holdertemp as ItemHolder
            val data = dataList?.get(position)

            itemHolder.textName?.text = data?.caption

            // The listener keeps the position from this bind. That stays correct because every
            // click rebinds all rows.
            itemHolder.itemView.setOnClickListener {

                if (mode == Mode.OPTION) {

                    // Clearing before adding means only the tapped row stays selected, even if the
                    // set held several indices, such as a leftover default.
                    checkedData.clear()
                    checkedData.add(position)
                } else {
                    if (checkedData.contains(position)) {
                        checkedData.remove(position)
                    } else {
                        checkedData.add(position)
                    }
                }
                // Rebinds every row, not just the tapped one, so a single-mode click also clears
                // the check image on the row picked before.
                notifyDataSetChanged()
            }

            // Selected rows get the choice icon and other rows the normal icon. Both modes use the
            // same pair of images.
            if (checkedData.contains(position)){
                if (mode == Mode.OPTION) {
                    itemHolder.checkbox?.setImageResource(R.mipmap.ch_clientdetail_contact_choice_ico)
                } else {
                    itemHolder.checkbox?.setImageResource(R.mipmap.ch_clientdetail_contact_choice_ico)
                }
            } else {
                if (mode == Mode.OPTION) {
                    itemHolder.checkbox?.setImageResource(R.mipmap.ch_clientdetail_contact_normal_ico)
                } else {
                    itemHolder.checkbox?.setImageResource(R.mipmap.ch_clientdetail_contact_normal_ico)
                }
            }

        }


        override fun getLayoutId() = R.layout.ch_sub_merge_view_item

    }

    inner class ItemHolder(itemView: View) : BaseViewHolder(itemView) {
        var checkbox : ImageView? = null
        var textName: TextView? = null

        init {
            checkbox = itemView.findViewById(R.id.checkbox) as ImageView?
            textName = itemView.findViewById(R.id.textName) as TextView?

        }
    }
}
