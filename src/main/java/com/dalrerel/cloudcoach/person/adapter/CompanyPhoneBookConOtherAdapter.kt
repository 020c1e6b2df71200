/*
 * Contact list adapter that opens the member detail screen by userid when a row is tapped. After
 * the base binding fills each row, it hides the checkbox, call, resend-invite and delete controls,
 * so rows only display member information.
 */
package com.dalrerel.cloudcoach.person.adapter

import android.content.Context
import android.view.View
import com.dalrerel.cloudcoach.comm.model.ShareMemberModel
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.contact.viewholder.ContactViewHolder
import com.dalrerel.cloudcoach.manager.AppManager

class CompanyPhoneBookConOtherAdapter(context: Context) : ContactAdapter(context) {
    override fun onClickItem(item: ShareMemberModel?) {
        AppManager.gotoMemberDetail(item?.userid)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // The base binding runs first because it can make the resend, delete and checkbox views
        // visible; hiding them afterwards keeps them gone.
        super.onBindViewHolder(holder, position)
        (holder as ContactViewHolder).run {
            checkbox?.visibility = View.GONE
            callContacts?.visibility = View.GONE
            againSendButton?.visibility = View.GONE
            deleteButton?.visibility = View.GONE
        }
    }
}
