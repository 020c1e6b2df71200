/*
 * Holds a list of filter rows, each showing a caption, a hint and the chosen value, with a delete
 * button that clears it. setValue and setFilter update rows by key from outside, and the filter
 * property gathers every row's FilterEntity with that row's current value copied into it.
 */
package com.dalrerel.cloudcoach.client.adapter

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.model.CommFilterDataEntity
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.model.FilterEntity
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

open class FilterAdapter(context: Context) : BaseAdapter<CommFilterDataEntity>(context) {
    class CommFilterHolder(itemView: View?) : BaseViewHolder(itemView) {
        var captionView: TextView? = null
        var valueView: TextView? = null
        var delButton: View? = null

        init {
            captionView = itemView?.findViewById(R.id.captionView)
            valueView = itemView?.findViewById(R.id.valueView)
            delButton = itemView?.findViewById(R.id.delButton)
        }
    }

    override fun getLayoutId(): Int =
        R.layout.ch_comm_filter_item

    override fun getViewHolder(itemView: View): BaseViewHolder? {
        return CommFilterHolder(itemView)
    }

    /**
     * The delete button is visible only while showValue has text. Clearing writes the empty value
     * into the row data as well as the view, so a later rebind stays empty and the filter getter
     * sees the cleared value.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val viewHolder = holder as CommFilterHolder
        val data = dataList?.get(position)
        viewHolder.captionView?.text = data?.caption
        viewHolder.valueView?.hint = data?.hint
        viewHolder.valueView?.text = data?.showValue
        if (!TextUtils.isEmpty(data?.showValue)) {
            viewHolder.delButton?.visibility = View.VISIBLE
        } else {
            viewHolder.delButton?.visibility = View.INVISIBLE
        }
        viewHolder.delButton?.setOnClickListener {
            viewHolder.valueView?.text = ""
            data?.showValue = ""
            viewHolder.delButton?.visibility = View.INVISIBLE
        }
    }

    fun setValue(key: String, value: String) {
        var i = 0
        if (this.dataList != null) {
            // i counts rows alongside the loop so that notifyItemChanged targets the matching row;
            // every row with the key is updated, not just the first.
            for (data in dataList!!) {
                if (key == data.key) {
                    data.showValue = value
                    notifyItemChanged(i)
                }
                i++
            }
        }
    }

    /**
     * Only replaces the row's filter object; nothing is redrawn because the filter is not shown in
     * the row.
     */
    fun setFilter(key: String, filter: FilterEntity) {
        if (this.dataList != null) {
            for (data in dataList!!) {
                if (key == data.key) {
                    data.filter = filter
                }
            }
        }
    }

    val filter: ArrayList<FilterEntity>
        get() {
            val result = ArrayList<FilterEntity>()
            if (this.dataList != null) {
                for (data in dataList!!) {
                    // Copies each row's showValue, or an empty string when it is null, into that
                    // row's filter before collecting it, so reading this property changes the
                    // stored FilterEntity objects; rows without a filter are left out.
                    data.filter?.showValue = data.showValue ?: ""
                    data.filter?.let { result.add(it) }
                }
            }
            return result
        }
}
