/*
 * Lets the user tick client contacts for deletion, reusing SelectContactAdapter's list with its
 * own layout and check icons. The selection lives in the inherited checkData map. Binding sets
 * each row's icon from that map, and a row click toggles the entry and reports it through
 * selectedChanged. A contact with linked projects is added only after the user confirms in a
 * dialog.
 */
package com.dalrerel.cloudcoach.client.adapter

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.model.CommMember
import com.dalrerel.cloudcoach.contact.adapter.SelectContactAdapter
import com.dalrerel.cloudcoach.contact.model.ContactItemBean

/**
 * 删除联系人列表Adapter
 */
class ClientDetailDeleteContactAdapter(context: Context) : SelectContactAdapter(context) {
    override fun getLayoutId(): Int {
        return R.layout.ch_clientdetail_select_contact_list_item
    }

    override fun getCheckResId(): Int {
        return R.mipmap.ch_choice_checked_ico
    }

    override fun getUnCheckResId(): Int {
        return R.mipmap.ch_choice_normal_ico
    }

    override fun contactOperationMethod(
        user: CommMember?,
        viewHolder: ViewHolder,
        position: Int
    ) {
        // The phone number is hidden in this list.
        viewHolder.textPhone?.visibility = View.GONE
        // The icon is set on every bind because holders are recycled, so a reused row must not
        // keep the last row's icon.
        if (checkData.containsKey(user?.commId)) {
            viewHolder.checkbox?.setImageResource(getCheckResId())
        } else {
            viewHolder.checkbox?.setImageResource(getUnCheckResId())
        }
        viewHolder.itemView.setOnClickListener {
            // Unticking needs no confirmation and is reported straight away through onRemove.
            if (checkData.containsKey(user?.commId)) {
                checkData.remove(user?.commId)
                selectedChanged?.onRemove(user)
            } else {
                // This cast assumes every row holds a ContactItemBean; any other CommMember
                // subtype throws ClassCastException here.
                val item: ContactItemBean = user as ContactItemBean
                // When have_projects is 1, adding waits until the positive button is pressed.
                // Cancel changes nothing.
                if (item.have_projects == 1) {
                    val sb = AlertDialog.Builder(context)
                    sb.setMessage("该联系人有相关联项目，确定要继续勾选删除吗？")
                        .setPositiveButton("确定",
                            DialogInterface.OnClickListener { di, i ->
                                checkData.put(item.id ?: "", item)
                                selectedChanged?.onAdd(item)
                                // This runs inside the dialog callback, after the refresh below
                                // has already drawn the row unticked, so the row is redrawn once
                                // more to show the tick.
                                notifyItemChanged(position)
                            }).setNegativeButton("取消", null)
                        .show()
                } else {
                    // A contact with a null id is stored under an empty key.
                    checkData.put(item.id ?: "", item)
                    selectedChanged?.onAdd(item)
                }
            }
            // This runs as soon as the row is clicked, before any dialog is answered.
            notifyItemChanged(position)
        }
    }

}
