/*
 * Shows the CommMember entries chosen for sharing, with a picture and a name on each row.
 * getItemViewType returns MEMBER_TYPE for every position. As a result, onCreateViewHolder always
 * builds a MemberViewHolder from the member layout, and onBindViewHolder always runs
 * bindMemberData. The department layout and DeptViewHolder are wired only to DEPARTMENT_TYPE and
 * unknown view types. getSelectData copies every item, while getSelected leaves out those whose
 * commId equals TOOL_ID.
 */
package com.dalrerel.cloudcoach.comm.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.model.CommMember
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.im.manager.PhotoManager
import com.dalrerel.cloudcoach.utils.HeadUtils

class ShareSelectedAdapter : BaseAdapter<CommMember> {

    companion object {
        const val TOOL_ID = "-1"
        const val DEPARTMENT_TYPE = 1;
        const val MEMBER_TYPE = 2
    }

    constructor(context: Context) : super(context)


    /**
     * DEPARTMENT_TYPE and any unrecognised type use the department layout and DeptViewHolder; only
     * MEMBER_TYPE uses the member layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        var view: View? = null
        return when(viewType) {
            DEPARTMENT_TYPE -> {
                view = inflater.inflate(getLayoutId(), parent, false)
                getViewHolder(view)
            }
            MEMBER_TYPE -> {
                view = inflater.inflate(getMemberLayoutId(), parent, false);
                getMemberViewHolder(view)
            }
            else -> {
                view = inflater.inflate(getLayoutId(), parent, false)
                getViewHolder(view)
            }
        }
    }


    override fun getViewHolder(itemView: View): BaseViewHolder {
        return DeptViewHolder(itemView)
    }

    private fun getMemberViewHolder(itemView: View): BaseViewHolder {
        return MemberViewHolder(itemView);
    }



    // Every item is shown as a member
    override fun getItemViewType(position: Int): Int {
        val member = this.dataList?.get(position)
        return MEMBER_TYPE;
    }

    private fun bindMemberData(holder: BaseViewHolder, position: Int) {
        val memberHolder = holder as MemberViewHolder
        val member = this.dataList?.get(position)
        // The context is cast to non-null Context; the picture URL is built from commHead through
        // HeadUtils.
        PhotoManager.setUserHead(context as Context, memberHolder.head, HeadUtils.getHeadUrl(member?.commHead))
        memberHolder.name?.text = member?.commName;
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val type = getItemViewType(position)
        // Only MEMBER_TYPE has a binder here; since getItemViewType returns that for every
        // position, each row reaches bindMemberData.
        when(type) {
            MEMBER_TYPE-> {
                bindMemberData(holder, position)
            }
        }
    }

    private fun getMemberLayoutId(): Int {
        return R.layout.ch_share_selected_member_item;
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_share_selected_dept_item
    }

    /**
     * Fields are filled once in the constructor by view id; the plain casts require the layout to
     * contain both an image and a text view with those ids.
     */
    class DeptViewHolder : BaseViewHolder {

        var head: ImageView? = null
        var name: TextView? = null

        constructor(itemView: View?) : super(itemView) {
            head = itemView?.findViewById<View>(R.id.head) as ImageView
            name = itemView?.findViewById<View>(io.rong.callkit.R.id.name) as TextView
        }
    }

    /**
     * Built for MEMBER_TYPE rows and read by bindMemberData for the picture and the name.
     */
    class MemberViewHolder: BaseViewHolder {
        var head: ImageView? = null;
        var  name: TextView? = null
        constructor(itemView: View?) : super(itemView) {
            this.head = itemView?.findViewById<View>(R.id.head) as ImageView;
            this.name = itemView?.findViewById<View>(io.rong.callkit.R.id.name) as TextView;
        }
    }


    /**
     * Returns a new list holding every item, tool ids included, so the caller can change it
     * without touching the adapter's data.
     */
    fun getSelectData(): ArrayList<CommMember> {
        val data = arrayListOf<CommMember>();
        this.dataList?.forEach {
            data.add(it)
        }
        return data
    }

    /**
     * Keeps every item whose commId differs from TOOL_ID, so [a, tool] gives [a].
     */
    fun getSelected(): ArrayList<CommMember> {
        val selected = ArrayList<CommMember>();
        this.dataList?.forEach { member ->
            if (member.commId != TOOL_ID) {
                selected.add(member);
            }
        }

        return selected;
    }
}
