/*
 * Reuses the shared contacts-book list and changes only what happens when a contact is returned:
 * it posts an Event.OnClientContactsItem carrying the contact detail on the default EventBus.
 */
package com.dalrerel.cloudcoach.client.adapter

import android.content.Context

import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.model.LocalContactEntity
import com.dalrerel.cloudcoach.contact.adapter.ContactsBookAdapter

import org.greenrobot.eventbus.EventBus

class ClientContactsBookAdapter(context: Context) : ContactsBookAdapter(context) {

    override fun backDataPreviousPage(item: LocalContactEntity?) {
        // A null item yields null rawId and phones. phones must be an ArrayList or null, otherwise
        // the cast throws.
        EventBus.getDefault().post(
                Event.OnClientContactsItem(
                        getContactDetail(item?.rawId, item?.phones as ArrayList<String>?)
                ))
    }
}
