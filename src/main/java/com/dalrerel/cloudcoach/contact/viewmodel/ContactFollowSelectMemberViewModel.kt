/*
 * Member picker for contact follow-ups: the parent posts getParams() under getMethod(), and
 * setIsContacts and setId choose the method and the id sent.
 */
package com.dalrerel.cloudcoach.contact.viewmodel

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.viewmodel.SelectMemberViewModel

class ContactFollowSelectMemberViewModel(baseView: BaseView) : SelectMemberViewModel(baseView) {
    companion object{
        var ADD_CONTACTS_METHOD = ""
        var ADD_REMIND_METHOD = "pp.followup.contact_remind_user"
    }
    override fun getMethod(): String {
        // isContacts starts true, so the contacts method is used until setIsContacts(false) is
        // called.
        return if(isContacts) {
            ADD_CONTACTS_METHOD
        } else {
            ADD_REMIND_METHOD
        }
    }

    fun setIsContacts(isContacts: Boolean) {
        this.isContacts = isContacts
    }

    fun setId(id: String) {
        this.id = id
    }

    /**
     * The token is always sent, the id only once setId has been called.
     */
    override fun getParams(): Map<String, Any> {
        var map = HashMap<String, Any>()
        map["token"] = getToken()
        id?.let { map.put("id", it) }
        return map
    }

    private var id : String?= null

    private var isContacts = true

}
