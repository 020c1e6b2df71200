/*
 * Draws one client per row from ClientListDataEntity list entries, with a Chinese label in front
 * of each field. ClientViewHolder finds all its views once, when the row is created.
 * onBindViewHolder fills them from the entry at that position. An empty address is shown as 无, and
 * the follow icon is chosen from isConcern.
 */
package com.dalrerel.cloudcoach.client.adapter

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.model.ClientListDataEntity
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

/**
 * 客户列表适配器
 */
open class ClientFinanceAdapter(context: Context) :
    BaseAdapter<ClientListDataEntity.DataDTO.ListDTO>(context) {

    override fun getLayoutId(): Int {
        return R.layout.ch_client_list_item
    }

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return ClientViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        var holder = holder as ClientViewHolder

        var listDTO = dataList?.get(position);
        holder.textNameView?.text = listDTO?.name
        // In Kotlin, adding a null field to a string gives the text "null", so a missing value
        // appears after the label as null.
        holder.clientTypeView?.text = "客户类型：" + listDTO?.clientTypeName
        holder.ownerView?.text = "负责人：" + listDTO?.userRealname
        holder.deptView?.text = "部门：" + listDTO?.depName
        holder.createTimeView?.text = "创建时间：" + listDTO?.addtimeStr
        // The update-time label takes its value from orderTime, not from a field named for edits.
        holder.editTimeView?.text = "更新时间：" + listDTO?.orderTime
        // TextUtils.isEmpty is true for both null and "", so either one shows 地址：无.
        if (TextUtils.isEmpty(listDTO?.place)) {
            holder.addressView?.text = "地址：无"
        } else {
            holder.addressView?.text = "地址：" + listDTO?.place
        }
        // A null or empty isConcern selects ch_followed_ico, and any non-empty value selects
        // ch_unfollowed_ico. The icon is set as the background, not the image.
        if (TextUtils.isEmpty(listDTO?.isConcern)) {
            holder.followStatusImage?.setBackgroundResource(R.mipmap.ch_followed_ico)
        } else {
            holder.followStatusImage?.setBackgroundResource(R.mipmap.ch_unfollowed_ico)
        }
    }

    /**
     * Every view field is nullable because both itemView and each lookup may be null, so binding
     * goes through safe calls.
     */
    class ClientViewHolder(itemView: View?) : BaseViewHolder(itemView) {

        var textNameView: TextView? = itemView?.findViewById(R.id.textNameView)
        var clientTypeView: TextView? = itemView?.findViewById(R.id.clientTypeView)
        var ownerView: TextView? = itemView?.findViewById(R.id.ownerView)
        var deptView: TextView? = itemView?.findViewById(R.id.deptView)
        var createTime: TextView? = null
        var createTimeView: TextView? = itemView?.findViewById(R.id.createTimeView)
        var addressView: TextView? = itemView?.findViewById(R.id.addressView)
        var editTimeView: TextView? = itemView?.findViewById(R.id.editTimeView)
        var followStatusImage: ImageView? = itemView?.findViewById(R.id.followStatusImage)

    }
}
