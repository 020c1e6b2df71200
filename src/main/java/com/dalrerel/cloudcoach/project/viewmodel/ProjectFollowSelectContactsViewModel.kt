/*
 * Backs a contact picker for project follow-ups. On refresh it first posts the client id to the
 * contact-auth method and stores the returned flag. Only then does it issue the list request. That
 * request's parameters carry the token and any project, client or contact id that has been set.
 * The answer is parsed as ContactItemBean items.
 */
package com.dalrerel.cloudcoach.project.viewmodel

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.contact.model.ContactItemBean
import com.dalrerel.cloudcoach.contact.viewmodel.SelectContactListViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import io.reactivex.rxjava3.core.Observable

class ProjectFollowSelectContactsViewModel(baseView: BaseView) : SelectContactListViewModel(baseView) {
    companion object {
        var ADD_CONTACTS_METHOD = "pp.followup.contact_list"
        val CHECK_ADD_AUTH_METHOD = "pp.contact.check_contact_auth"
    }
    @JvmField var projectId: String? = null
    @JvmField var clientId: String? = null
    @JvmField var contactId: String? = null

    /**
     * Holds the integer returned by the auth check. It stays 0 until a refresh's check succeeds
     * and is overwritten on each refresh.
     */
    var hasAddContactAuth = 0

    override fun getMethod(): String {
        return ADD_CONTACTS_METHOD
    }
    fun setProjectId(projectId: String) {
        this.projectId = projectId
    }
    fun setClientId(clientId: String) {
        this.clientId = clientId
    }
    fun setContactId(contactId: String) {
        this.contactId = contactId
    }
    override fun getParams(): Map<String, Any> {
        val map = hashMapOf<String, Any>()
        map["token"] = token
        // Unset ids are left out of the request rather than sent as empty values.
        projectId?.let { map["pro_id"] = it }
        clientId?.let { map["client_id"] = it }
        contactId?.let { map["contact_id"] = it }
        return map
    }
    override fun parseData(json: String): Observable<Any> {
        return Observable.just(JSONExtension.parseArray(json, ContactItemBean::class.java))
    }
    // Reads the "contact_add" permission before the contact list is requested
    private fun checkAddAuth(): Observable<Unit>? {
        val map = hashMapOf<String, Any>()
        map["token"] = token
        // Unlike getParams, a missing client id is sent here as an empty string.
        map["client_id"] = clientId?:""
        // toInt throws on a non-numeric answer, which ends the chain with an error, so the list
        // request never runs.
        return  doPostNoDialog(CHECK_ADD_AUTH_METHOD, JSONExtension.toJSONString(map))?.map {
            // The answer is the flag itself, as SelectClientContactViewModel reads the same method's.
            hasAddContactAuth = it.toString().toInt()
        }
    }
    override fun refresh() {
        // flatMap makes the list request wait until the auth flag has been stored.
        handleRefresh(checkAddAuth()?.flatMap { request() })

    }

}
