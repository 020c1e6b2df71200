/*
 * Reuses ContactAdapter as a single-choice member picker: row controls are hidden, and tapping a
 * member broadcasts the choice on EventBus and closes the screen.
 */
package com.dalrerel.cloudcoach.client.adapter

import android.app.Activity
import android.content.Context
import android.view.View
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.model.ShareMemberModel
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.contact.viewholder.ContactViewHolder
import com.dalrerel.cloudcoach.person.adapter.ContactAdapter
import org.greenrobot.eventbus.EventBus

class SelectedCompanyOtherStaffAdapter(context: Context) : ContactAdapter(context) {
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // The base binding runs first, and then the checkbox, call, resend and delete controls are
        // hidden.
        super.onBindViewHolder(holder, position)
        val viewHolder = holder as ContactViewHolder
        viewHolder.checkbox?.visibility = View.GONE
        viewHolder.callContacts?.visibility = View.GONE
        viewHolder.againSendButton?.visibility = View.GONE
        viewHolder.deleteButton?.visibility = View.GONE
    }

    override fun onClickItem(item: ShareMemberModel?) {
        // A missing real name becomes an empty string before selectMember is called.
        selectMember(item?.userid, item?.realname ?: "")
    }

    private fun selectMember(memberId: String?, name: String?) {
        // Both events are posted before finish, with a missing id or name sent as an empty string;
        // the cast requires the adapter to have been built with an Activity context.
        EventBus.getDefault().post(Event.OnUpdateClient(memberId ?: ""))
        EventBus.getDefault().post(Event.OnUpdateClueOwner(memberId ?: "", name ?: ""))
        (context as Activity).finish()
    }
}
