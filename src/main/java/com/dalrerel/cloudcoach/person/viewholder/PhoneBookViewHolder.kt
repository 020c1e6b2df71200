/*
 * Keeps a contact row's two text views, a checkbox and the container layout. Each is looked up
 * once by id at construction, and any of them may be null.
 */
package com.dalrerel.cloudcoach.person.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class PhoneBookViewHolder(itemView: View?) : BaseViewHolder(itemView) {

    /**
     * realname holds the view with id contactName, and username holds the view with id
     * contactPhone.
     */
    var realname: TextView? = itemView?.findViewById(R.id.contactName)

    var username: TextView? = itemView?.findViewById(R.id.contactPhone)

    var contactCheckBox: CheckBox? = itemView?.findViewById(R.id.contactCheckBox)

    var contactLayout: ViewGroup? = itemView?.findViewById(R.id.contactLayout)
}
