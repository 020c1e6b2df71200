/*
 * Shows the chosen members as a list that, when canEdit is true, ends with one tool row holding an
 * add button and a delete-mode toggle. setDataList copies the input and appends a Member with
 * TOOL_ID. getItemViewType returns 1 for that row and 2 for every other row, and both
 * onCreateViewHolder and onBindViewHolder branch on it. The toggle flips canDel and redraws every
 * row, so each member shows or hides its delete button. Deleting a member sets isDataChange, and
 * leaving delete mode after a deletion calls onDelComplete on the listener given to
 * addItemListener.
 */
package com.dalrerel.cloudcoach.project.adapter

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

/**
 * 已选择成员
 */
open class ProjectSelectedMemberAdapter(context: Context) : BaseAdapter<CommMember>(context) {



    /**
     * 是否可编辑：可编辑时在列表末尾显示添加/删除工具项
     */
    var canEdit = true

    /**
     * 是否启用删除模式：启用时每个成员显示删除按钮
     */
    var canDel = false

    /**
     * 是否有改动数据
     */
    var isDataChange = false

    /**
     * 删除按钮图标状态
     * return true: 显示成 完成
     */
    val delState get() = canDel

    /**
     * The commId that marks the appended tool row; a real member with this id would be drawn as
     * the tool row and left out of getSelected.
     */
    companion object {
        const val TOOL_ID = "-1"
    }

    /**
     * Type 1 inflates the tool layout; any other type, including 2, inflates the member layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return when (viewType) {
            1 -> {
                val view = inflater.inflate(toolLayoutId, parent, false)
                getToolViewHolder(view)
            }
            2 -> {
                val view = inflater.inflate(getLayoutId(), parent, false)
                getViewHolder(view)
            }
            else -> {
                val view = inflater.inflate(getLayoutId(), parent, false)
                getViewHolder(view)
            }
        }
    }

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return UserViewHolder(itemView)
    }

    private fun getToolViewHolder(itemView: View): BaseViewHolder {

        return ToolViewHolder(itemView)
    }

    /**
     * Only the row whose commId equals TOOL_ID gets type 1, so the tool row is found by its id and
     * not by its position.
     */
    override fun getItemViewType(position: Int): Int {
        val dataList = dataList
        val item = dataList?.get(position)
        return if (item?.commId == TOOL_ID) 1 else 2
    }

    open fun bindNormalData(
        holder: BaseViewHolder,
        position: Int
    ) {
        val dataList = dataList
        val item = dataList?.get(position)
        val holder = holder as UserViewHolder
        // Every member row is rebound after canDel changes, so the delete buttons follow the
        // current mode.
        if (canDel) {
            holder.delButton?.visibility = View.VISIBLE
        } else {
            holder.delButton?.visibility = View.GONE
        }
        // The click removes the item captured at bind time from the adapter's list, matched by
        // equality, then redraws. The flag is set so the end of delete mode can report the change.
        holder.delButton?.setOnClickListener(View.OnClickListener {
            isDataChange = true
            val list = getDataList()
            list?.let { (it as MutableCollection<CommMember?>).remove(item) }
            notifyDataSetChanged()
        })
        holder.head?.setOnClickListener(View.OnClickListener { })
        holder.name?.text = item?.commName
        PhotoManager.setUserHead(context!!, holder.head!!, HeadUtils.getHeadUrl(item?.commHead))
    }

    /**
     * The tool row works only when a listener has been set; with event null, the add click does
     * nothing and the end of delete mode is not reported.
     */
    open fun bindToolData(holder: BaseViewHolder, position: Int) {
        val holder = holder as ToolViewHolder
        holder.addButton?.setOnClickListener(View.OnClickListener {
            event?.onAddClick()
        })

        // Toggling first and then redrawing updates both the icon and the member rows.
        // onDelComplete runs only when delete mode turns off after at least one deletion. The flag
        // is cleared before it so the next session starts clean.
        holder.subButton?.setOnClickListener(View.OnClickListener {
            canDel = !canDel
            notifyDataSetChanged()
            if(!canDel&& isDataChange){
                isDataChange = false
                event?.onDelComplete()
            }
        })

        if (!canDel) {
            holder.subButton?.setImageResource(R.mipmap.ch_project_sub_ico)
        } else {
            holder.subButton?.setImageResource(R.mipmap.ch_project_sub_ok_ico)
        }

        // INVISIBLE keeps the row's space, and the tool row exists only if canEdit was true when
        // setDataList ran.
        if (canEdit) {
            holder.itemView.visibility = View.VISIBLE
        } else {
            holder.itemView.visibility = View.INVISIBLE
        }
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        when (getItemViewType(position)) {
            1 -> {
                bindToolData(holder, position)
            }
            else -> {
                bindNormalData(holder, position)
            }
        }
    }

    /**
     * Set canEdit before calling this. For example, three members with canEdit true give four
     * rows, the last being the tool row, while null input gives only the tool row.
     */
    override fun setDataList(datas: List<CommMember>?) {

        val mDatas: ArrayList<CommMember> = ArrayList()
        datas?.let { mDatas.addAll(it) }
        if (canEdit) {
            mDatas.add(Member(TOOL_ID))
        }
        super.setDataList(mDatas)
    }

    /** The same list as getSelected(), for callers that read it as a property. */
    val selected: ArrayList<CommMember>
        /**
         * The JvmName keeps this getter from clashing on the JVM with the getSelected() function
         * of the same signature.
         */
        @JvmName("selectedMembers") get() = getSelected()

    /**
     * Builds a new list that skips the tool row, so [A, B, tool] returns [A, B], and changing the
     * result leaves the adapter unchanged.
     */
    fun getSelected(): ArrayList<CommMember> {
        val list = ArrayList<CommMember>()
        dataList?.forEach {
            if (it.commId != TOOL_ID) {
                list.add(it!!)
            }
        }
        return list
    }

    protected fun getEvent(): ItemListener? {
        return event
    }

    protected fun setEvent(event: ItemListener?) {
        this.event = event
    }

    /**
     * Public form of setEvent; each call replaces the earlier listener.
     */
    fun addItemListener(event: ItemListener) {
        this.event = event
    }

    private val toolLayoutId = R.layout.ch_project_selected_user_tool_item

    private var event: ItemListener? = null

    override fun getLayoutId(): Int {
        return R.layout.ch_project_selected_user_item
    }

    /**
     * In this adapter, onAddClick fires from the add button and onDelComplete fires when delete
     * mode ends after a removal.
     */
    interface ItemListener {
        fun onAddClick()

        fun onHeadClick(id: String)

        fun onDelComplete()
    }

    class UserViewHolder(itemView: View?) : BaseViewHolder(itemView) {
        var head: ImageView? = itemView?.findViewById<View>(R.id.head) as ImageView
        var name: TextView? = itemView?.findViewById<View>(R.id.name) as TextView
        var delButton: ImageView? = itemView?.findViewById<View>(R.id.delButton) as ImageView
        var userInfoView: View? = itemView?.findViewById<View>(R.id.userInfoView) as View

    }

    class ToolViewHolder(itemView: View?) : BaseViewHolder(itemView) {

        var addButton: ImageView? = itemView?.findViewById<View>(R.id.addButton) as ImageView

        var subButton: ImageView? = itemView?.findViewById<View>(R.id.subButton) as ImageView

    }
}
