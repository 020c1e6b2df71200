/*
 * Lists CommMember names as rows, highlights the row at mSelectedIndex and passes clicks on the
 * name to the base class listener. The selected property returns every member except the entry
 * whose commId equals TOOL_ID, whatever row is highlighted.
 */
package com.dalrerel.cloudcoach.contact.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.model.CommMember
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class ContactDetailSetMemberAdapter(context: Context) : BaseAdapter<CommMember>(context) {
    /**
     * Index of the highlighted row; the first row starts highlighted.
     */
    private var mSelectedIndex = 0
    var canEdit = true
    var parentId: String? = null

    override fun getViewHolder(itemView: View): BaseViewHolder? {
        return MemberViewHolder(itemView)
    }

    override fun onBindViewHolder(baseViewHolder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(baseViewHolder, position)
        val viewHolder = baseViewHolder as MemberViewHolder
        val item: CommMember? = dataList?.get(position)
        viewHolder.txtUser?.setText(item?.commName)
        // The selected state lets the row's styling mark the highlighted member.
        viewHolder.txtUser?.setSelected(position == mSelectedIndex)
        viewHolder.txtUser?.setOnClickListener(View.OnClickListener { v ->
            mSelectedIndex = viewHolder.adapterPosition
            listener?.onItemClick(v, position)
        })
    }

    /**
     * Builds a new list on each read. Every entry in dataList must be non-null for the loop to
     * run, and the result is empty when dataList is null.
     */
    val selected: ArrayList<CommMember?>
        get() {
            val list: ArrayList<CommMember?> = ArrayList<CommMember?>()
            if (dataList != null) {
                for (member: CommMember? in dataList) {
                    if (member!!.commId != TOOL_ID) {
                        list.add(member)
                    }
                }
            }
            return list
        }

    override fun getLayoutId(): Int {
        return R.layout.contact_detail_set_member_item_layout
    }

    class MemberViewHolder // 设置viewHolder
        (itemView: View?) : BaseViewHolder(itemView) {
        var txtUser: TextView?

        init {
            txtUser = itemView?.findViewById<TextView?>(R.id.itemTV)
        }
    }

    companion object {
        /**
         * The commId that marks the entry left out of selected.
         */
        const val TOOL_ID = "-1"
    }
}
