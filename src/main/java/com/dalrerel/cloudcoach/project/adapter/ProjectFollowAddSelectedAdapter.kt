/*
 * Shows a list of selected members that can end with an extra tool row (id TOOL_ID) holding add
 * and delete-mode buttons. setDataList copies the incoming list and appends the tool row only when
 * showEditTool is set, so setShowEditTool must be called before setDataList. getItemViewType tells
 * the two row kinds apart by id, and creation and binding follow that type. The canDel flag,
 * switched from the tool row, is shared by every member row and decides whether its delete button
 * shows. getSelected hands back the members without the tool row.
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
import java.util.ArrayList

class ProjectFollowAddSelectedAdapter(context: Context) : BaseAdapter<Member>(context) {


    /**
     * Delete mode, switched by the tool row's subButton; while true, each member row shows its
     * delButton and the tool icon changes to the confirm image.
     */
    private var canDel = false

    /**
     * Only read inside setDataList, so changing it later adds or drops the tool row only once data
     * is set again.
     */
    private var showEditTool = false

    interface ItemListener {
        fun onAddClick()
    }

    private var event: ItemListener?=null


    fun setShowEditTool(showEditTool: Boolean) {
        this.showEditTool = showEditTool


    }

    fun getShowEditTool(): Boolean {
        return this.showEditTool
    }

    private fun getToolViewHolder(itemView: View): BaseViewHolder {
        return ProjectSelectedMemberAdapter.ToolViewHolder(itemView)
    }

    override fun getLayoutId() = R.layout.ch_follow_selected_user_item

    private fun getToolLayoutId() = R.layout.ch_comm_selected_user_tool_item


    override fun getViewHolder(itemView: View): BaseViewHolder {
        return    FollowSelectedUserViewHolder(
            itemView
        )
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        when (viewType) {

            1 -> return getToolViewHolder(inflater.inflate(getToolLayoutId(), parent,false))
            2 -> return getViewHolder(inflater.inflate(getLayoutId(), parent,false))
            else -> return getViewHolder(inflater.inflate(getLayoutId(), parent,false))
        }

    }

    override fun getItemViewType(position: Int): Int {

        // With two members and the tool row the list is [m0, m1, Member("-1")], so position 2
        // gives type 1 and positions 0 and 1 give type 2; a null list or item also gives 2.
        return if (getDataList()?.get(position)?.id== TOOL_ID) 1 else 2

    }


    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {

        val itemViewType = getItemViewType(position)

        when (itemViewType) {
            1 ->//底部工具栏
            {
                this.bindToolData(holder,position )
            }
            2 -> //普通数据
                bindNormalData(holder, position)
            else -> //普通数据
                bindNormalData(holder, position)
        }

    }

    private fun bindToolData(holder: BaseViewHolder, position: Int) {
        val toolViewHolder = holder as ProjectSelectedMemberAdapter.ToolViewHolder
        //新增
        toolViewHolder.addButton?.setOnClickListener {
            event?.onAddClick()
        }
        toolViewHolder.subButton?.setOnClickListener {
            // The whole list is refreshed so every member row re-reads canDel for its delete
            // button and the tool icon is redrawn.
            canDel = !canDel
            this.notifyDataSetChanged()
        }

        if (canDel) {
            toolViewHolder.subButton?.setImageResource(R.mipmap.ch_project_sub_ok_ico)
        } else {
            toolViewHolder.subButton?.setImageResource(R.mipmap.ch_project_sub_ico)
        }


    }

    private fun bindNormalData(holder: BaseViewHolder, position: Int) {

        val member: Member? = getDataList()?.get(position)
        val followViewHolder = holder as FollowSelectedUserViewHolder

        // Without a head image the first character of the name stands in; an empty or null name is
        // set as the text unchanged.
        if (member?.head.isNullOrEmpty()) {
            //没有图片
            followViewHolder.headName?.visibility = View.VISIBLE
            if (member?.name?.isNotEmpty() == true) {
                followViewHolder.headName?.text = member?.name?.substring(0, 1)
            } else {
                followViewHolder.headName?.text = member?.name
            }
        } else {
            // INVISIBLE rather than GONE keeps the name view's space in the layout behind the
            // photo.
            followViewHolder.headName?.visibility = View.INVISIBLE
            PhotoManager.setUserHead(
                context!!,
                followViewHolder.headImage,
                HeadUtils.getHeadUrl(member?.head)
            )
        }
        // Tapping a member row raises the same onAddClick as the tool row's add button.
        followViewHolder.userInfoView?.setOnClickListener {
            event?.onAddClick()
        }

        if (canDel) {
            followViewHolder.delButton?.visibility = View.VISIBLE

        } else {
            followViewHolder.delButton?.visibility = View.GONE

        }

        followViewHolder.delButton?.setOnClickListener {
            // Removes the member captured when this row was bound, matched by equality in the
            // current data list, then refreshes; the tool row is left in place.
            getDataList()?.let { (it as MutableCollection<Member?>).remove(member) }
            notifyDataSetChanged()
        }


    }

    /**
     * A null list with showEditTool true yields a list holding only the tool row; the base class
     * receives this new ArrayList, not the caller's list.
     */
    override fun setDataList(list: List<Member>?) {
        //额外增加 '添加'
        val dataList = ArrayList<Member>()
        list?.let {
            dataList.addAll(it)
        }

        if (showEditTool) {
            //展示工具栏
            dataList.add(Member(TOOL_ID))
        }

        super.setDataList(dataList)
    }

    fun getSelected(): ArrayList<Member> {
        val users = ArrayList<Member>()
        getDataList()?.forEach {
            // Filters by id only, so any member whose id equals TOOL_ID is left out as well.
            if (!it.id.equals(TOOL_ID)) {
                users.add(it)
            }
        }

        return users
    }

    /** The same list as getSelected(), for callers that read it as a property. */
    val selected: ArrayList<Member>
        @JvmName("selectedMembers") get() = getSelected()

    fun addItemListener(event: ItemListener) {
        // Only one listener is kept; a later call replaces the earlier one.
        this.event = event
    }


    class FollowSelectedUserViewHolder(itemView: View?) : BaseViewHolder(itemView) {

        var headImage: ImageView? = itemView?.findViewById(R.id.headImage)
        var headName: TextView? = itemView?.findViewById<View>(R.id.headName) as TextView
        var name: TextView? = itemView?.findViewById<View>(io.rong.callkit.R.id.name) as TextView
        var delButton: ImageView? = itemView?.findViewById<View>(R.id.delButton) as ImageView

        var userInfoView: View? = itemView?.findViewById<View>(R.id.userInfoView) as View

    }


    companion object {
        /**
         * Marks the tool row; getItemViewType treats any member carrying this id as that row.
         */
        const val TOOL_ID = "-1"
    }

}
