/*
 * Shows a fixed, non-scrolling vertical column of checkbox images, one per ItemData, sized to fill
 * this layout's height. setList passes the items to the inner Adapter. Tapping a checkbox flips
 * that item's value in place, rebinds the row, and reports the key and new value to the registered
 * OnSelectChangeListener.
 */
package com.dalrerel.cloudcoach.member.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class MemberVerticalGuideView : LinearLayout {

    interface OnSelectChangeListener {
        /**
         * Called after the toggle, so value is the new state.
         */
        fun onChange(key: String, value: Boolean)
    }

    class ItemData {
        var key: String? = null
        var value: Boolean? = null
    }


    private var onSelectChangeListener: OnSelectChangeListener? = null

    /**
     * Created on first access, which is in init, so every constructor creates it.
     */
    private val adapter: Adapter by lazy { Adapter(context) }


    fun setOnSelectChangeListener(onSelectChangeListener: OnSelectChangeListener) {
        this.onSelectChangeListener = onSelectChangeListener
    }

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }


    private var listView: RecyclerView? = null


    private fun init() {
        // Lets this layout draw itself, which a ViewGroup otherwise skips by default.
        setWillNotDraw(false)
        orientation = LinearLayout.VERTICAL


        // Passing this as the root attaches the inflated children here and returns this view
        // itself.
        val contentView = LayoutInflater.from(context).inflate(R.layout.ch_project_guide_view, this)
        listView = contentView.findViewById(R.id.listView)

        // Scrolling is disabled because the rows are sized to fit the view's height exactly.
        val layoutManager = object : LinearLayoutManager(context) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }

        listView?.layoutManager = layoutManager
        listView?.adapter = adapter


    }

    fun setList(list: ArrayList<ItemData>?) {
        adapter.setDataList(list)
    }


    inner class ViewHolder : BaseViewHolder {
        var item: ImageView? = null

        constructor(itemView: View) : super(itemView) {
            item = itemView.findViewById(R.id.item)
        }
    }

    inner class Adapter : BaseAdapter<ItemData> {
        constructor(context: Context) : super(context)

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            val holder = holder as ViewHolder
            val data = dataList?.get(position)
            // A null value shows the unchecked image, the same as false.
            if (data?.value == true) {
                holder.item?.setImageResource(R.mipmap.ch_white_checkbox_checked)
            } else {
                holder.item?.setImageResource(R.mipmap.ch_white_checkbox_normal)
            }
            holder.item?.setOnClickListener {
                data?.let {
                    // null counts as false, so the first tap sets the value to true.
                    it.value = !(it.value ?: false)
                }
                notifyItemChanged(position)
                // If there is no item at this position, the listener still fires with an empty key
                // and false.
                onSelectChangeListener?.onChange(data?.key ?: "", data?.value ?: false)
            }
            val params = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            // Rows split the measured height evenly; for example, 600 pixels over 4 items gives
            // 150 each. This relies on the view having been measured before binding.
            params.height = measuredHeight / itemCount
            holder.itemView.layoutParams = params
        }

        override fun getViewHolder(itemView: View): BaseViewHolder {
            return ViewHolder(itemView)
        }

        override fun getLayoutId(): Int {
            return R.layout.ch_member_project_vertical_guide_item
        }

    }


}
