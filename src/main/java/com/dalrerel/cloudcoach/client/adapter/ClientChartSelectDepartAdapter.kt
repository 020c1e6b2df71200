/*
 * Shows a single-choice list of departments as text rows. onBindViewHolder marks the row at
 * mSelectedIndex as selected; a click records the new index and forwards the click to the base
 * adapter's listener. getSelectData returns the whole list.
 */
package com.dalrerel.cloudcoach.client.adapter

import android.content.Context
import android.view.View

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.viewholder.ClientChartMemberViewHolder
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.model.CommShareModel
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class ClientChartSelectDepartAdapter(context: Context): BaseAdapter<CommShareModel>(context) {

    /**
     * Index of the highlighted row. It starts at 0, so the first row is marked before any click.
     */
    private var mSelectedIndex = 0
    var parentId: String? = null
    var canEdit: Boolean = true

    companion object {
        const val TOOL_ID = "-1"
    }

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return ClientChartMemberViewHolder(itemView)
    }

    override fun getLayoutId(): Int {
        return R.layout.client_chart_item_product_text_layout
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)

        holder as ClientChartMemberViewHolder

        val entity = dataList?.get(position)

        holder.txtUser?.text = entity?.name
        holder.txtUser?.isSelected = (position == mSelectedIndex)
        // On click, stores the holder's adapter position read at that moment as the highlighted
        // index. Then calls listener only if one is set.
        holder.txtUser?.setOnClickListener { view ->
            mSelectedIndex = holder.adapterPosition
            listener?.onItemClick(view, position)
        }

    }

    /**
     * Copies every item, unfiltered, into a new list. Returns an empty list when dataList is null.
     */
    fun getSelectData(): ArrayList<CommShareModel> {
        val members = ArrayList<CommShareModel>()
        dataList?.forEach {
            members.add(it)
        }
        return members
    }
}
