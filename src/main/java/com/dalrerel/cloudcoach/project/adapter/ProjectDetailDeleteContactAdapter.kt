/*
 * Adapts the shared contact-selection list: hides each row's phone number, toggles the member's
 * commId in checkData on tap, and reports each add or remove to selectedChanged.
 */
package com.dalrerel.cloudcoach.project.adapter

import android.content.Context
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.model.CommMember
import com.dalrerel.cloudcoach.contact.adapter.SelectContactAdapter

class ProjectDetailDeleteContactAdapter(context: Context) :
    SelectContactAdapter(context) {

    override fun contactOperationMethod(
        user: CommMember?,
        viewHolder: ViewHolder,
        position: Int
    ) {
        viewHolder.textPhone?.visibility = View.GONE
        // Members present in checkData get the getUnCheckResId icon and absent ones get the
        // getCheckResId icon; a null commId is keyed as an empty string.
        if (checkData.containsKey(user?.commId ?: "")) {
            viewHolder.checkbox?.setImageResource(getUnCheckResId())
        } else {
            viewHolder.checkbox?.setImageResource(getCheckResId())
        }
        viewHolder.itemView.setOnClickListener {
            if (checkData.containsKey(user?.commId ?: "")) {
                checkData.remove(user?.commId ?: "")
                selectedChanged?.onRemove(user)
            } else {
                // user!! throws here if the bound member is null.
                checkData.put(user?.commId ?: "", user!!)
                selectedChanged?.onAdd(user)
            }
            // Redraws this row so its icon reflects the new state.
            notifyItemChanged(position)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_projectdetail_select_contact_list_item
    }

    override fun getCheckResId(): Int {
        return R.mipmap.ch_clientdetail_contact_choice_ico
    }

    override fun getUnCheckResId(): Int {
        return R.mipmap.ch_clientdetail_contact_normal_ico
    }

}
