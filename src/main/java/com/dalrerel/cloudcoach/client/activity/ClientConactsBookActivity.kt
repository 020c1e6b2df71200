/*
 * Reuses the contacts book screen, overriding its adapter hook to bind a client contacts adapter
 * instead.
 */
package com.dalrerel.cloudcoach.client.activity

import com.dalrerel.cloudcoach.client.adapter.ClientContactsBookAdapter
import com.dalrerel.cloudcoach.contact.activity.ContactsBookActivity

class ClientConactsBookActivity :ContactsBookActivity() {

    override fun bindAdapter() {
        contactsBookAdapter = ClientContactsBookAdapter(this)
    }
}
