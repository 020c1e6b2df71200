/*
 * Lists organization members with an avatar, real name and department. A tap on the userInfoView
 * area opens that member's detail screen through AppManager, using the row's userid. Row views
 * come from the ch_org_member_item layout via the open ViewHolder.
 */
package com.dalrerel.cloudcoach.comm.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.model.OrgEntity
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.im.manager.PhotoManager
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.utils.HeadUtils

open class OrgMemberAdapter(context: Context) : BaseAdapter<OrgEntity.MemberListEntity>(context) {
    override fun getViewHolder(itemView: View): BaseViewHolder {
        return ViewHolder(itemView)
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_org_member_item
    }

    /**
     * super is not called, so a listener set with setOnItemClick never fires for these rows. The
     * only tap handling is on userInfoView.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val holder:ViewHolder = holder as ViewHolder

        val item: OrgEntity.MemberListEntity? = dataList?.get(position)

        holder.name?.text = item?.realname

        holder.deptName?.text = item?.deptName

        // HeadUtils builds the avatar address from the member's head field, and PhotoManager loads
        // it into the head view.
        PhotoManager.setUserHead(context!!,holder.head!!,HeadUtils.getHeadUrl(item?.head))

        // The lambda keeps the item from this bind, so the userid is the one for the member
        // currently shown in the row.
        holder.userInfoView?.setOnClickListener {
            AppManager.gotoMemberDetail(item?.userid)
        }
    }

    open class ViewHolder(itemView: View?) : BaseViewHolder(itemView) {
        var head: ImageView? = itemView?.findViewById(R.id.head)
        var name: TextView? = itemView?.findViewById(io.rong.callkit.R.id.name)
        var deptName: TextView? = itemView?.findViewById(R.id.deptName)
        var userInfoView: View? = itemView?.findViewById(R.id.userInfoView)

    }
}
