/*
 * Caches the views of one address-book row: two text views, a selection checkbox and the row
 * layout.
 */
package com.dalrerel.cloudcoach.contact.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class ContactsBookViewHolder: BaseViewHolder {

    var realname: TextView? = null

    var username: TextView? = null

    var contactCheckBox: CheckBox? = null

    var contactLayout: ViewGroup? = null
    /**
     * realname is taken from the contactName view and username from contactPhone. A null item
     * view, or a missing id, leaves the field null.
     */
    constructor(itemView: View?) : super(itemView) {
        realname = itemView?.findViewById(R.id.contactName)
        username = itemView?.findViewById(R.id.contactPhone)
        contactCheckBox = itemView?.findViewById(R.id.contactCheckBox)
        contactLayout = itemView?.findViewById(R.id.contactLayout)
    }

}
