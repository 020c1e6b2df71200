/*
 * Shows a list of Member entries with an optional trailing tool item, which setDataList appends as
 * a Member whose id equals TOOL_ID when showEditTool is true. getItemViewType tells the tool item
 * from members by that id, and onCreateViewHolder and onBindViewHolder then pick the matching
 * layout, holder and binder. The canDel flag is shared by both kinds of row: the tool's minus
 * button flips it and rebinds everything, which shows or hides each member's delete button and
 * swaps the tool icon. getSelected hands back the members without the tool entry. showEditTool
 * must be set before setDataList, because the tool item is only added there.
 */
package com.dalrerel.cloudcoach.comm.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.model.Member
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.im.manager.PhotoManager
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.person.viewholder.SelectedUserViewHolder
import com.dalrerel.cloudcoach.project.adapter.ProjectSelectedMemberAdapter
import com.dalrerel.cloudcoach.utils.HeadUtils

class SelectedAdapter : BaseAdapter<Member> {


    /**
     * Callback for the tool item's add button, registered through addItemListener.
     */
    interface ItemListener {

        fun onAddClick()
    }

    /**
     * Read only inside setDataList, so a change takes effect on the next setDataList call and not
     * on the rows already shown.
     */
    var showEditTool = false

    companion object {
        // Id of the trailing add/remove tool item
        const val TOOL_ID = "-1"
    }


    constructor(context: Context) : super(context)


    /**
     * Stays null until addItemListener is called; add clicks are ignored while it is null because
     * of the safe call.
     */
    private var event: ItemListener? = null

    /**
     * Delete mode, read by both binders so the tool icon and every member's delete button follow
     * the same state.
     */
    private var canDel = false;

    private fun getToolViewHolder(itemView: View): BaseViewHolder {
        return ProjectSelectedMemberAdapter.ToolViewHolder(itemView);
    }

    private fun getToolLayoutId(): Int {
        return R.layout.ch_comm_selected_user_tool_item;
    }

    /**
     * View type 1 gets the tool layout and holder; 2 and any other value fall back to the member
     * layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return when(viewType) {
            1-> {
                val view = inflater.inflate(getToolLayoutId(), parent, false);
                getToolViewHolder(view);
            }
            2 -> {
                val view = inflater.inflate(getLayoutId(), parent, false);
                getViewHolder(view);
            }
            else -> {
                val view = inflater.inflate(getLayoutId(), parent, false);
                getViewHolder(view);
            }
        }
    }

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return SelectedUserViewHolder(itemView);
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_selected_user_item;
    }

    // 1: tool item, 2: member item
    override fun getItemViewType(position: Int): Int {
        // Any item whose id equals TOOL_ID is treated as the tool item, whatever its other fields
        // hold.
        val user = dataList?.get(position);
        if (user?.id == TOOL_ID) {
            return 1;
        }else {
            return 2;
        }
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val type = getItemViewType(position);
        when(type) {
            1->{
                bindToolData(holder, position);
            }
            2-> {
                bindNormalData(holder, position);
            }
            else -> {
                bindNormalData(holder, position);
            }
        }
    }

    private fun bindToolData(holder: BaseViewHolder, position: Int) {
        // The cast relies on view type 1 having been created by getToolViewHolder in
        // onCreateViewHolder.
        val toolHolder = holder as ProjectSelectedMemberAdapter.ToolViewHolder;

        toolHolder.addButton?.setOnClickListener {
            this.event?.onAddClick();
        }

        // Toggles delete mode for all member items
        toolHolder.subButton?.setOnClickListener {
            // Flipping the flag alone changes nothing on screen; notifyDataSetChanged rebinds
            // every row so the delete buttons and this icon pick up the new mode.
            this.canDel = if (this.canDel == true) false else true;
            this.notifyDataSetChanged();
        }

        // The icon reflects the current mode on every bind, including the rebind triggered by the
        // toggle above.
        if (this.canDel) {
            toolHolder.subButton?.setImageResource(R.mipmap.ch_project_sub_ok_ico);
        }else {
            toolHolder.subButton?.setImageResource(R.mipmap.ch_project_sub_ico);
        }

    }

    private fun bindNormalData(holder: BaseViewHolder, position: Int) {
        // The member is captured at bind time, so the delete and head listeners act on this exact
        // object even if positions shift later.
        val user = dataList?.get(position);
        val userHolder = holder as SelectedUserViewHolder;

        if (this.canDel) {
            userHolder.delButton?.visibility = View.VISIBLE;
        }else {
            userHolder.delButton?.visibility = View.GONE;
        }

        // Removes the captured member object from the list and rebinds all rows; the tool entry is
        // a separate item and stays.
        userHolder.delButton?.setOnClickListener {
            (this.dataList as MutableCollection<Member?>?)?.remove(user);
            this.notifyDataSetChanged();
        }

        userHolder.head?.setOnClickListener {
            AppManager.gotoMemberDetail(user?.id);
        }

        userHolder.name?.text = user?.name;
        // Both context and the head view are forced non-null here; the picture URL comes from the
        // member's head through HeadUtils.
        PhotoManager.setUserHead(context!!, userHolder.head!!, HeadUtils.getHeadUrl(user?.head));
    }

    /**
     * The input is copied into a new list, so the caller's list never gets the tool item. Example:
     * three members with showEditTool true gives four items, with the tool at position 3.
     */
    override fun setDataList(dataList: List<Member>?) {

        val allData = ArrayList<Member>();
        if (dataList != null) {
            allData.addAll(dataList);
        }

        if (this.showEditTool) {
            allData.add(Member(TOOL_ID));
        }

        super.setDataList(allData);
    }

    /**
     * Drops every item whose id is TOOL_ID. For example, [a, b, tool] gives [a, b].
     */
    fun getSelected(): ArrayList<Member> {
        val selected = ArrayList<Member>();
        this.dataList?.forEach { member ->
            if (member.id != TOOL_ID) {
                selected.add(member);
            }
        }

        return selected;
    }

    fun addItemListener(event: ItemListener) {
        this.event = event;
    }

}
