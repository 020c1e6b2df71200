/*
 * Holds the views of one contact list row: portrait, name, position and phone text, plus the call,
 * check, delete and resend controls and the row layout. Each view is looked up once by id here, so
 * code that fills a row can use these fields without searching the view tree again.
 */
package com.dalrerel.cloudcoach.contact.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class ContactViewHolder: BaseViewHolder {
    var protraitImage: ImageView? = null
    var contactName: TextView? = null
    var contactPosition: TextView? = null
    var contactPhone: TextView? = null
    var callContacts: ImageButton? = null
    var checkbox: ImageView? = null
    var deleteButton: ImageView? = null
    var againSendButton: ImageView? = null
    var contactItemLayout: ViewGroup? = null

    /**
     * Every lookup uses a safe call, so a null item view, or a layout without a given id, leaves
     * that field null and callers must null-check it.
     */
    constructor(itemView: View?) : super(itemView) {
        protraitImage = itemView?.findViewById(R.id.protraitImage)
        contactName = itemView?.findViewById(R.id.contactName)
        contactPosition = itemView?.findViewById(R.id.contactPosition)
        contactPhone = itemView?.findViewById(R.id.contactPhone)
        callContacts = itemView?.findViewById<ImageButton>(R.id.callContacts)
        deleteButton = itemView?.findViewById(R.id.deleteButton)

        checkbox = itemView?.findViewById(R.id.checkbox)
        againSendButton = itemView?.findViewById(R.id.againSendButton)

        contactItemLayout = itemView?.findViewById(R.id.contactItemLayout)
    }
}
