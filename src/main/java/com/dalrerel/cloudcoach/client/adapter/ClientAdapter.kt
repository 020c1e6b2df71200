/*
 * Binds client records from dataList into rows of the client list layout: name, client type,
 * owner, department, creation and update times, address and a follow-status icon. getViewHolder
 * wraps each inflated row in ClientViewHolder, which looks up its child views once, and
 * onBindViewHolder fills them for each position. The class is open, so a subclass can reuse this
 * binding.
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

open class ClientAdapter(context: Context) : BaseAdapter<ClientListDataEntity.DataDTO.ListDTO>(context) {
   /**
    * Caches the row's child views so each bind skips the view-tree search; a field stays null if
    * its id is not in the layout, and the safe calls in binding then skip that view.
    */
   class ClientViewHolder(itemView: View?) : BaseViewHolder(
        itemView
    ) {
        var textNameView: TextView? = null
        var clientTypeView: TextView? = null
        var ownerView: TextView? = null
        var deptView: TextView? = null

        var createTimeView: TextView? = null
        var createTime: TextView? = null
        var editTimeView: TextView? = null
        var addressView: TextView? = null
        var followStatusImage: ImageView? = null
        init {
            textNameView = itemView?.findViewById(R.id.client_name_view)
            clientTypeView = itemView?.findViewById(R.id.clientTypeView)
            ownerView = itemView?.findViewById(R.id.owner_view)
            deptView = itemView?.findViewById(R.id.dept_view)

            createTimeView = itemView?.findViewById(R.id.create_time_view)
            editTimeView = itemView?.findViewById(R.id.editTimeView)
            addressView = itemView?.findViewById(R.id.address_view)
            followStatusImage = itemView?.findViewById(R.id.followStatusImage)
        }
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val clientHolder = holder as ClientViewHolder
        // With no list, dto is null and each label is followed by the word null, because string
        // concatenation turns a null value into that text.
        val dto = if (dataList == null) null else dataList!![position]
        clientHolder.textNameView?.text = dto?.name;
        clientHolder.clientTypeView?.text = "客户类型："+ dto?.clientTypeName;
        clientHolder.ownerView?.text = "负责人：" + dto?.userRealname;
        clientHolder.deptView?.text = "部门：" + dto?.depName
        clientHolder.createTimeView?.text = "创建时间：" + dto?.addtimeStr
        clientHolder.editTimeView?.text = "更新时间：" + dto?.orderTime
        // An empty or null place shows the fallback address text instead of a blank.
        if (TextUtils.isEmpty(dto?.place)) {
            clientHolder.addressView?.text = "地址：无"
        } else {
            clientHolder.addressView?.text = "地址：" + dto?.place
        }
        // Only emptiness is tested, not the value: a null or empty isConcern picks the followed
        // icon, and any other text picks the unfollowed one.
        if (TextUtils.isEmpty(dto?.isConcern)) {
            clientHolder.followStatusImage?.setBackgroundResource(R.mipmap.ch_followed_ico)
        } else {
            clientHolder.followStatusImage?.setBackgroundResource(R.mipmap.ch_unfollowed_ico)
        }
    }
    override fun getViewHolder(itemView: View): BaseViewHolder {
        return ClientViewHolder(itemView)
    }
    override fun getLayoutId(): Int {
        return R.layout.ch_client_list_item
    }
}
