/*
 * Shows schedule members as avatar rows, followed by one tool row holding add and subtract
 * buttons. setDataList appends a sentinel member whose userid is TOOL_ID when canEdit is true;
 * getItemViewType maps that sentinel to type 1 and every other row to type 2, and
 * onCreateViewHolder and onBindViewHolder switch on that type. The subtract button toggles canDel,
 * which shows a delete button on each member row. Deleting sets isDataChange, and leaving delete
 * mode after any deletion calls onDelComplete on the listener passed to addItemListener.
 * getSelected returns the members without the sentinel.
 */
package com.dalrerel.cloudcoach.schedule.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.im.manager.PhotoManager
import com.dalrerel.cloudcoach.schedule.model.ScheduleDetail
import com.dalrerel.cloudcoach.utils.HeadUtils

/**
 *  日程添加参与人适配器
 */
open class ScheduleSelectedMemberAdapter(context: Context) : BaseAdapter<ScheduleDetail.Member>(context) {

    companion object {
        /**
         * Any member whose userid equals this value is drawn as the tool row, and getSelected
         * leaves it out.
         */
        const val TOOL_ID = "-1" // 加号按钮
    }

    // 是否可以编辑
    var canEdit: Boolean = true

    // 当前是否可以删除：点击了减号后，就显示减少按钮，可以删除
    var canDel: Boolean = false

    // 显示区域内有数据改变
    var isDataChange = false

    // 事件
    protected var event: ItemListener? = null

    /**
     * 当前删除状态
     */
    val delState get() = canDel

    /**
     *  获取ViewHolder
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return when (viewType) {
            // Type 1 only ever comes from the sentinel row; every other type inflates the member
            // layout.
            1 -> getToolViewHolder(inflater.inflate(getToolLayoutId(), parent, false))
            2 -> getViewHolder(inflater.inflate(getLayoutId(), parent, false))
            else -> getViewHolder(inflater.inflate(getLayoutId(), parent, false))
        }
    }

    /**
     *  获取ViewHolder
     */
    override fun getViewHolder(itemView: View): BaseViewHolder {
        return UserViewHolder(itemView)
    }

    /**
     *  获取ToolViewHolder
     */
    private fun getToolViewHolder(itemView: View): BaseViewHolder {
        return ToolViewHolder(itemView)
    }

    /**
     * 获取元素类型
     */
    override fun getItemViewType(position: Int): Int {
        val data = dataList?.get(position)
        // With a null list or item, userid is null, so the row is treated as a member.
        return if (data?.userid == TOOL_ID) 1 else 2
    }

    /**
     *  绑定【成员】数据
     */
    open fun bindNormalData(holder: BaseViewHolder, position: Int) {
        val data = dataList?.get(position)
        val holder = holder as UserViewHolder

        // 是否可以删除
        if (canDel) {
            // Visibility is set in both directions on every bind, because recycled views would
            // otherwise keep an earlier state.
            holder.delButton?.visibility = View.VISIBLE
        } else {
            holder.delButton?.visibility = View.GONE
        }

        // 点击删除按钮
        holder.delButton?.setOnClickListener {
            isDataChange = true
            // Removes the item captured at bind time by equality, not by position.
            // notifyDataSetChanged then rebinds every row so that the captured items and positions
            // are current again.
            dataList?.remove(data)
            notifyDataSetChanged()
        }

        //点击成员头像
        holder.head?.setOnClickListener {

        }

        holder.name?.text = data?.realname
        // context and head are asserted non-null here and throw if either is missing.
        PhotoManager.setUserHead(
            context!!,
            holder.head!!,
            HeadUtils.getHeadUrl(data?.head)
        )
    }

    /**
     *  绑定【工具】数据
     */
    open fun bindToolData(holder: BaseViewHolder, position: Int) {
        val holder = holder as ToolViewHolder

        // 点击增加按钮
        holder.addButton?.setOnClickListener {
            // Nothing happens until a listener has been set through addItemListener.
            event?.onAddClick()
        }

        // 点击减号按钮
        holder.subButton?.setOnClickListener {
            // The full refresh rebinds every member row so the delete buttons appear or hide, and
            // rebinds this row so its icon matches.
            canDel = !canDel
            notifyDataSetChanged()

            // Fires only when leaving delete mode after at least one removal. For example,
            // entering delete mode, deleting two members and tapping again gives a single
            // onDelComplete and clears the flag.
            if (!canDel && isDataChange) {
                isDataChange = false
                event?.onDelComplete()
            }
        }

        if (canDel) {
            holder.subButton?.setImageResource(R.mipmap.ch_project_sub_ok_ico)
        } else {
            holder.subButton?.setImageResource(R.mipmap.ch_project_sub_ico)
        }
    }

    /**
     *  绑定数据
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        when (getItemViewType(position)) {
            1 -> bindToolData(holder, position)
            2 -> bindNormalData(holder, position)
            else -> bindNormalData(holder, position)
        }
    }

    /**
     * 设置数据
     */
    override fun setDataList(list: List<ScheduleDetail.Member>?) {
        // Copies into a new list so the caller's list is left unchanged and the sentinel goes
        // last. For example, three members with canEdit true give four rows with the tool row at
        // the end. canEdit must be set before this call, because it is only checked here.
        val dataList = ArrayList<ScheduleDetail.Member>()
        list?.let { dataList.addAll(it) }
        if (canEdit) {
            dataList.add(ScheduleDetail.Member(TOOL_ID))
        }
        super.setDataList(dataList)
    }

    /**
     * 获取选中的值
     */
    fun getSelected(): ArrayList<ScheduleDetail.Member> {
        val data = ArrayList<ScheduleDetail.Member>()
        this.dataList?.forEach {
            // Changes the member objects themselves by copying userid into id and realname into
            // name, so the returned list shares those objects with the adapter.
            if (it.userid != TOOL_ID) {
                it.id = it.userid
                it.name = it.realname
                data.add(it)
            }
        }
        return data
    }

    /**
     *  获取布局id
     */
    override fun getLayoutId(): Int {
        return R.layout.ch_schedule_selected_user_item
    }

    /**
     *  获取工具布局id
     */
    private fun getToolLayoutId(): Int {
        return R.layout.ch_schedule_selected_user_tool_item
    }

    /**
     *  成员ViewHolder
     */
    class UserViewHolder(itemView: View?) : BaseViewHolder(itemView) {
        /**
         * The casts are to non-null types, so a null itemView or a missing id throws when the
         * holder is built instead of leaving the field null.
         */
        var head: ImageView? = itemView?.findViewById<View>(R.id.head) as ImageView
        var name: TextView? = itemView?.findViewById<View>(R.id.name) as TextView
        var delButton: ImageView? = itemView?.findViewById<View>(R.id.delButton) as ImageView
        var userInfoView: View? = itemView?.findViewById<View>(R.id.userInfoView) as View
    }

    /**
     *  工具ViewHolder
     */
    class ToolViewHolder(itemView: View?) : BaseViewHolder(itemView) {
        var addButton: ImageView? = itemView?.findViewById<View>(R.id.addButton) as ImageView
        var subButton: ImageView? = itemView?.findViewById<View>(R.id.subButton) as ImageView
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    fun addItemListener(event: ItemListener) {
        this.event = event
    }

    /**
     * onAddClick and onDelComplete are called from the tool row's buttons.
     */
    interface ItemListener {
        /**
         *  当删除完成时
         */
        fun onDelComplete()

        /**
         *  当点击了【添加】按钮
         */
        fun onAddClick()

        /**
         *  当点击成员头像
         */
        fun onHeadClick(id: String)
    }
}
