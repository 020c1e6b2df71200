/*
 * Works like the department picker but over Member items. Binding highlights the row at
 * mSelectedIndex and records clicks into it, and getSelected returns the members without the entry
 * whose commId equals TOOL_ID.
 */
package com.dalrerel.cloudcoach.client.adapter

import android.content.Context
import android.view.View

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.viewholder.ClientChartMemberViewHolder
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.model.Member
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class ClientChartSelectMemberAdapter(context: Context): BaseAdapter<Member>(context) {

    private var mSelectedIndex = 0
    var parentId: String? = null
    var canEdit: Boolean = true

    companion object {
        /**
         * The commId value that marks the tool entry, which getSelected drops.
         */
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
     * Builds a fresh list. For items with commId "1", "2" and "-1" it returns the first two, and
     * it returns an empty list when dataList is null.
     */
    fun getSelected(): ArrayList<Member> {
        val members = ArrayList<Member>()
        dataList?.forEach {
            // leave out the tool entry
            if (it.commId != TOOL_ID) members.add(it)
        }
        return members
    }
}
