/*
 * Holds the text views and call button of a client contact row. Each one is found by id only once,
 * when the holder is built. A field stays null if its id is missing from the inflated layout. If
 * itemView is null, every field stays null, so code that binds data must check each field first.
 */
package com.dalrerel.cloudcoach.client.viewholder

import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

/**
 * Description : 客户联系人ViewHolder
 */
class ClientContactViewHolder(itemView: View?) : BaseViewHolder(itemView) {
    var contactName:TextView? = null
    var contactPositionView:TextView? = null //职位
    var clientName:TextView? = null  //用户名
    var callContacts:ImageButton? = null //拨打电话按钮
    var contactDepNameView:TextView? = null //联系人不带部门
    //非编辑状态下面要字段
    var realNameView:TextView? = null
    var depNameView:TextView? = null
    var createTimeView:TextView? = null
    var updateTimeView:TextView? = null
    /**
     * Each lookup is a separate findViewById. A missing id leaves only that one field null, and
     * the order of the lookups does not matter.
     */
    init {
        contactName = itemView?.findViewById(R.id.contactName)
        contactPositionView = itemView?.findViewById(R.id.contactPositionView) //职位
        callContacts = itemView?.findViewById(R.id.callContacts)
        clientName = itemView?.findViewById(R.id.clientName)
        contactDepNameView = itemView?.findViewById(R.id.contactDepNameView) //联系人不带部门
        realNameView = itemView?.findViewById(R.id.realNameView)
        depNameView = itemView?.findViewById(R.id.depNameView)
        createTimeView = itemView?.findViewById(R.id.createTimeView)
        updateTimeView = itemView?.findViewById(R.id.updateTimeView)
    }
}
