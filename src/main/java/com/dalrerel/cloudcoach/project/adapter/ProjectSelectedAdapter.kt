/*
 * Shows a list of members that can end with a tool cell holding add and remove buttons.
 * setDataList copies the given list and, when canEdit is true, appends a placeholder Member whose
 * id is TOOL_ID. getItemViewType spots that placeholder, so creating and binding pick the tool
 * layout and ToolViewHolder. The remove button toggles remove mode (canDel), which redraws every
 * row to show or hide its delete button. When remove mode ends after any deletion, onDelComplete
 * is reported once, and selected returns the members without the placeholder.
 */
package com.dalrerel.cloudcoach.project.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.model.Member
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.im.manager.PhotoManager
import com.dalrerel.cloudcoach.utils.HeadUtils

class ProjectSelectedAdapter(context: Context) :
        BaseAdapter<Member>(context) {
    /**
     * Read only inside setDataList, so a change takes effect on the tool cell at the next
     * setDataList call.
     */
    var canEdit = true
    var canDel = false
    val delState: Boolean
        get() = canDel
    /**
     * Set by any row deletion and cleared when remove mode is switched off, so onDelComplete fires
     * once per editing pass that removed something.
     */
    var isDataChange = false
    private var event: ItemListener? = null


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val holder: BaseViewHolder
        holder = when (viewType) {
            ITEM_TYPE_TOOL -> {
                val invertView = inflater.inflate(
                        getToolLayoutId(),
                        parent, false
                )
                getToolViewHolder(invertView)
            }
            ITEM_TYPE_NORMAL -> {
                val invertView = inflater.inflate(
                        getLayoutId(),
                        parent, false
                )
                getViewHolder(invertView)
            }
            else -> {
                val invertView = inflater.inflate(
                        getLayoutId(),
                        parent, false
                )
                getViewHolder(invertView)
            }
        }
        return holder
    }

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return UserViewHolder(itemView)
    }

    private fun getToolViewHolder(itemView: View): BaseViewHolder {
        return ToolViewHolder(itemView)
    }

    /**
     * Example: two members with canEdit true give positions 0 and 1 as normal rows and position 2,
     * with id "-1", as the tool cell.
     */
    override fun getItemViewType(position: Int): Int {
        val member = dataList?.get(position)
        return if (member?.id == TOOL_ID) {
            ITEM_TYPE_TOOL
        } else ITEM_TYPE_NORMAL
    }

    private fun bindNormalData(holder: BaseViewHolder, position: Int) {
        val member: Member? = dataList?.get(position)
        val userViewHolder = holder as UserViewHolder
        val delButton = userViewHolder.delButton
        if (canDel) {
            delButton?.visibility = View.VISIBLE
        } else {
            delButton?.visibility = View.GONE
        }
        // Removes the member captured at bind time from the backing list by equality, then redraws
        // every row; the listener hears nothing until remove mode is switched off.
        delButton?.setOnClickListener { v ->
            isDataChange = true
            if (dataList != null) {
                (dataList as MutableCollection<Member?>).remove(member)
            }
            notifyDataSetChanged()
        }
        val head = userViewHolder.head
        head?.setOnClickListener(View.OnClickListener { v ->
            event?.onHeadClick(member?.id)
        })
        val name = userViewHolder.name
        name?.text = member?.name
        // The !! assertions require both context and the head view, and throw if either is null.
        PhotoManager.setUserHead(context!!, head!!, HeadUtils.getHeadUrl(member?.head))
    }

    private fun bindToolData(holder: BaseViewHolder, position: Int) {
        val toolViewHolder = holder as ToolViewHolder
        val addButton = toolViewHolder.addButton
        addButton?.setOnClickListener { v -> event?.onAddClick() }
        val subButton = toolViewHolder.subButton
        // The first tap sets canDel to true and shows the delete buttons. A second tap sets it
        // back to false, and if a row was removed in between, it resets the flag and calls
        // onDelComplete.
        subButton?.setOnClickListener { v ->
            canDel = !canDel
            notifyDataSetChanged()
            if (!canDel && isDataChange) {
                isDataChange = false
                event?.onDelComplete()
            }
        }
        // The icon follows the current mode, because notifyDataSetChanged rebinds this cell after
        // each toggle.
        if (canDel) {
            subButton?.setImageResource(R.mipmap.ch_project_sub_ok_ico)
        } else {
            subButton?.setImageResource(R.mipmap.ch_project_sub_ico)
        }
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        when (getItemViewType(position)) {
            ITEM_TYPE_NORMAL -> bindNormalData(holder, position)
            ITEM_TYPE_TOOL -> bindToolData(holder, position)
            else -> bindNormalData(holder, position)
        }
    }

    /**
     * Works on a copy, so adding the placeholder never changes the caller's list. A null list
     * counts as empty, which leaves only the tool cell when canEdit is true.
     */
    override fun setDataList(list: List<Member>?) {
        val tempMember = ArrayList<Member>()
        if (list != null) {
            tempMember.addAll(list)
        }
        if (canEdit) {
            tempMember.add(Member(TOOL_ID))
        }
        super.setDataList(tempMember)
    }

    /**
     * Builds a new list on each read, skipping entries by TOOL_ID, so callers can change the
     * result without touching the adapter's data.
     */
    val selected: ArrayList<Member>
        get() {
            val members = ArrayList<Member>()
            if (dataList != null) {
                for (member in dataList) {
                    if (member.id.equals(TOOL_ID)) {
                        continue
                    }
                    members.add(member)
                }
            }
            return members
        }

    class UserViewHolder
    // 构造函数
    (itemView: View?) : BaseViewHolder(itemView) {
        // 声明控件
        var head: ImageView? = itemView?.findViewById<View>(R.id.head) as ImageView
        var name: TextView? = itemView?.findViewById<View>(io.rong.callkit.R.id.name) as TextView
        var delButton: ImageView? = itemView?.findViewById<View>(R.id.delButton) as ImageView
        var userInfoView: View? = itemView?.findViewById<View>(R.id.userInfoView) as View
    }

    class ToolViewHolder
    // 构造函数
    (itemView: View?) : BaseViewHolder(itemView) {
        // 声明控件
        var addButton: ImageView? = itemView?.findViewById<View>(R.id.addButton) as ImageView
        var subButton: ImageView? = itemView?.findViewById<View>(R.id.subButton) as ImageView
    }

    /**
     * Holds a single listener, and a later call replaces the earlier one. Until one is set, the
     * safe calls make every click do nothing.
     */
    fun addItemListener(event: ItemListener) {
        this.event = event
    }

    /**
     * onHeadClick receives the tapped member's id, and onDelComplete follows leaving remove mode
     * after at least one deletion.
     */
    interface ItemListener {
        fun onAddClick()
        fun onHeadClick(id: String?)
        fun onDelComplete()
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_project_selected_user_item
    }

    private fun getToolLayoutId(): Int {
        return R.layout.ch_project_selected_user_tool_item
    }

    companion object {
        /**
         * getItemViewType and selected both compare member ids against this value to tell the
         * placeholder apart.
         */
        const val TOOL_ID = "-1"
        private const val ITEM_TYPE_TOOL = 1
        private const val ITEM_TYPE_NORMAL = 2
    }
}
