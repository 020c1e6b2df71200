/*
 * Shows a grid of participant members with one extra tool cell at the end. setDataList copies the
 * given members and, when canEdit is true, appends a placeholder Member whose commId is TOOL_ID.
 * getItemViewType uses that id to pick the tool layout (type 1) or the member layout (type 2). The
 * tool cell's sub button toggles canDel and rebinds everything, which shows or hides the delete
 * button on each member. Deletes and add clicks go only to the single ItemListener, so the caller
 * must update the list. canEdit must be set before setDataList for the tool cell to appear or
 * disappear.
 */
package com.dalrerel.cloudcoach.clue.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.model.CommMember
import com.dalrerel.cloudcoach.comm.model.Member
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.im.manager.PhotoManager
import com.dalrerel.cloudcoach.utils.HeadUtils

open class ClueDetailParticipantMemberAdapter(context: Context) : BaseAdapter<CommMember>(context) {
    class UserViewHolder(itemView: View?) : BaseViewHolder(itemView) {
        /**
         * The not-null assertions throw at creation if itemView is null or the layout lacks one of
         * these ids.
         */
        var head: ImageView = itemView?.findViewById(R.id.head)!!
        var name: TextView = itemView?.findViewById(R.id.name)!!
        var delButton: ImageView = itemView?.findViewById(R.id.delButton)!!
        var userInfoView: View = itemView?.findViewById(R.id.userInfoView)!!

    }

    /**
     * Delete mode: toggled by the tool cell's sub button and read whenever member rows are bound.
     */
    var canDel = false
    /**
     * Read only inside setDataList, so changing it has no effect until the list is set again.
     */
    var canEdit = true
    fun getDelState() = canDel

    class ToolViewHolder(itemView: View?) : BaseViewHolder(itemView) {
        var addButton: ImageView = itemView?.findViewById(R.id.addButton)!!
        var subButton: ImageView = itemView?.findViewById(R.id.subButton)!!

    }

    /**
     * Type 1 inflates the tool layout; type 2 and any other value fall back to the member layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val viewHolder: BaseViewHolder
        when (viewType) {
            1 -> {
                val layout = inflater.inflate(getToolLayoutId(), parent, false)
                viewHolder = getToolViewHolder(layout)
            }

            2 -> {
                val layout = inflater.inflate(getLayoutId(), parent, false)
                viewHolder = getViewHolder(layout)
            }

            else -> {
                val layout = inflater.inflate(getLayoutId(), parent, false)
                viewHolder = getViewHolder(layout!!)
            }
        }
        return viewHolder
    }

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return UserViewHolder(itemView)
    }

    private fun getToolViewHolder(itemView: View): BaseViewHolder {
        return ToolViewHolder(itemView);
    }

    override fun getItemViewType(position: Int): Int {
        //最后一个显示编辑按钮
        val data = dataList?.get(position)
        // An entry with commId "-1" is the tool cell and gets type 1; all other entries get type
        // 2.
        return if (data?.commId == TOOL_ID) 1 else 2
    }

    open fun bindNormalData(holder: BaseViewHolder, position: Int) {
        val data = dataList?.get(position)
        val viewHolder = holder as UserViewHolder
        val delButton = viewHolder.delButton
        if (canDel) {
            delButton.visibility = View.VISIBLE
        } else {
            delButton.visibility = View.GONE
        }
        // The click handler keeps the data bound at bind time and only reports its commId; the row
        // stays until the caller passes a new list.
        delButton.setOnClickListener {
            isDataChange = true
            event?.onDelComplete(data?.commId)
        }

        viewHolder.name.text = data?.commName
        // context is asserted non-null, so binding throws if the base adapter has no context.
        PhotoManager.setUserHead(
            context!!,
            viewHolder.head,
            HeadUtils.getHeadUrl(data?.commHead)
        )
    }

    open fun bindToolData(holder: BaseViewHolder, position: Int) {
        val viewHolder = holder as ToolViewHolder
        viewHolder.addButton.setOnClickListener {
            event?.onAddClick()
        }
        viewHolder.subButton.setOnClickListener {
            // Flipping delete mode and calling notifyDataSetChanged rebinds every row, so member
            // delete buttons and this button's icon all switch together.
            canDel = !canDel
            notifyDataSetChanged()
            // Leaving delete mode resets the change flag, so it only covers deletes made during
            // the current delete session.
            if (!canDel && isDataChange) {
                isDataChange = false
            }
        }
        if (canDel) {
            viewHolder.subButton.setImageResource(R.mipmap.ch_project_sub_ok_ico)
        } else {
            viewHolder.subButton.setImageResource(R.mipmap.ch_project_sub_ico)
        }

    }

    /**
     * Set to true by any delete click and cleared when delete mode is switched off.
     */
    var isDataChange = false
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        when (getItemViewType(position)) {
            1 -> {
                bindToolData(holder, position)
            }

            2 -> {
                bindNormalData(holder, position)
            }

            else -> {
                bindNormalData(holder, position)
            }
        }
    }


    companion object {
        const val TOOL_ID = "-1"
    }

    /**
     * Copies into a new list, so appending the tool entry leaves the caller's list unchanged. For
     * example, 3 members with canEdit true become 4 items with the tool last; a null list with
     * canEdit true becomes just the tool item.
     */
    override fun setDataList(list: MutableList<out CommMember>?) {
        val newList = ArrayList<CommMember>()
        if (list != null) newList.addAll(list)
        if (canEdit) {
            val commMember = Member(
                TOOL_ID
            )
            newList.add(commMember)
        }
        super.setDataList(newList)
    }

    /**
     * Returns only real members by skipping the tool placeholder, so the count matches what the
     * caller passed in.
     */
    fun getSelected(): ArrayList<CommMember> {
        val commMembers = ArrayList<CommMember>()
        dataList?.forEach {
            if (it.commId != TOOL_ID) {
                commMembers.add(it)
            }
        }
        return commMembers
    }

    protected var event: ItemListener? = null

    interface ItemListener {
        fun onDelComplete(userid: String?)
        fun onAddClick()
        fun onHeadClick(id: String)
    }


    /**
     * Only one listener is kept; a second call replaces the first.
     */
    fun addItemListener(event: ItemListener) {
        this.event = event
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_clue_detail_selected_user_item
    }

    private fun getToolLayoutId(): Int {
        return R.layout.ch_clue_detail_selected_user_tool_item
    }
}
