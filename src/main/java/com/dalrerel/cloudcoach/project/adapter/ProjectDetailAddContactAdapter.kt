/*
 * Reuses the contact-picker adapter for adding contacts in project details, hiding each row's
 * phone text and supplying its own checked and unchecked icon resources.
 */
package com.dalrerel.cloudcoach.project.adapter

import android.content.Context
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.model.CommMember
import com.dalrerel.cloudcoach.contact.adapter.SelectContactAdapter

/**
 * 功能描述: 项目详情里面,添加联系人用的adapter
 */

class ProjectDetailAddContactAdapter(context: Context) : SelectContactAdapter(context) {
    override fun contactOperationMethod(
        user: CommMember?,
        viewHolder: SelectContactAdapter.ViewHolder,
        position: Int
    ) {
        // The parent binds the row first, so hiding the phone afterwards overrides whatever
        // visibility it set.
        super.contactOperationMethod(user, viewHolder, position)
        viewHolder.textPhone?.setVisibility(View.GONE)
    }

    /**
     * Both icon ids are mipmap resources that replace the parent's defaults for selected and
     * unselected rows.
     */
    override fun getCheckResId(): Int {
        return R.mipmap.ch_clientdetail_contact_choice_ico
    }

    override fun getUnCheckResId(): Int {
        return R.mipmap.ch_clientdetail_contact_normal_ico
    }
}
