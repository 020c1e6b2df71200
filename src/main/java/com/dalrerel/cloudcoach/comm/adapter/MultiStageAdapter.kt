/*
 * Lists multi-stage choices and keeps a multi-selection in checkedMap, keyed by stageId. Binding
 * marks checked rows with a check image and green text, and shows the right arrow only for parent
 * items. Tapping a leaf toggles it in checkedMap, tells ItemClick and redraws all rows. Tapping
 * any other item only forwards it to onParentClick. getData returns the checked items in the order
 * they were first checked.
 */
package com.dalrerel.cloudcoach.comm.adapter

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.model.CommSelectMultistage
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

open class MultiStageAdapter : BaseAdapter<CommSelectMultistage> {

    /**
     * Insertion order is kept, so getData lists items by when they were checked. Unchecking and
     * rechecking an item moves it to the end.
     */
    val checkedMap : LinkedHashMap<String, CommSelectMultistage> = LinkedHashMap()

    constructor(context: Context) : super(context)

    interface ItemClick {
        fun onItemClick()
        fun onParentClick(item: CommSelectMultistage?)
    }

    protected var click : ItemClick? = null

    fun setItemClick(click: ItemClick?){
        this.click = click
    }

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)

        val item= dataList?.get(position)

        val mholder = holder as ViewHolder

        mholder.textName?.text = item?.stageName

        // INVISIBLE rather than GONE keeps the space of the check image and arrow, so the text
        // does not shift between states.
        if (checkedMap.containsKey(item?.stageId)) {
            mholder.checkedImage?.visibility = View.VISIBLE
            mholder.textName?.setTextColor(Color.parseColor("#30ba7a"))
        } else {
            mholder.checkedImage?.visibility = View.INVISIBLE
            mholder.textName?.setTextColor(context!!.resources.getColor(R.color.first_title_color))
        }

        if (item?.isParent == true) {
            mholder.rightIco?.visibility = View.VISIBLE
        } else {
            mholder.rightIco?.visibility = View.INVISIBLE
        }

        // This replaces the listener set in super.onBindViewHolder, so taps reach ItemClick, not
        // OnItemClick. Only an item whose isParent is exactly false toggles selection. A true or
        // null value goes to onParentClick unchanged.
        mholder.itemView.setOnClickListener { view ->

            if (item?.isParent == false) {
                if (checkedMap.containsKey(item.stageId)) {
                    checkedMap.remove(item.stageId)
                } else {
                    (checkedMap as MutableMap<String?, CommSelectMultistage>).put(item.stageId, item)
                }
                click?.onItemClick()
                // Every row's check state depends on checkedMap, so all rows are rebound rather
                // than just the tapped one.
                notifyDataSetChanged()
            } else {
                click?.onParentClick(item)
            }
        }
    }

    inner class ViewHolder(view: View?) : BaseViewHolder(view) {
        var textName: TextView? = view?.findViewById(R.id.textName)
        var checkedImage: ImageView? = view?.findViewById(R.id.checkedImage)
        var rightIco: ImageView? = view?.findViewById(R.id.rightIco)

    }

    override fun getLayoutId(): Int {
        return R.layout.ch_comm_select_multistage_item
    }

    /**
     * Returns a new list. For example, checking A then B gives [A, B], and a later tap on A does
     * not alter a list already returned.
     */
    fun getData(): List<CommSelectMultistage> {
        var list = ArrayList<CommSelectMultistage>()
        list.addAll(checkedMap.values)
        return list
    }
}
