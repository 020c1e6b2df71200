/*
 * Loads a client's contacts and, on each refresh, first asks the server whether the user may add a
 * contact. That answer is stored in hasAddContactAuth before the base class's contact list request
 * runs.
 */
package com.dalrerel.cloudcoach.contact.viewmodel

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.im.utils.JSONExtension

import io.reactivex.rxjava3.core.Observable

class SelectClientContactViewModel(view: BaseView) : SelectContactListViewModel(view)  {
    companion object {
        var METHOD: String = "pp.clientContact.customer_contact"

        val CHECK_ADD_AUTH_METHOD: String = "pp.contact.check_contact_auth"

    }

    private var clientId: String? = null
    var hasAddContactAuth = 0

    override fun getMethod(): String {
        return METHOD
    }

    fun setClientId(id: String?) {
        clientId = id
    }

    override fun getParams(): MutableMap<String, Any> {
        val hashMap: MutableMap<String, Any> = HashMap()
        // Unlike a plain null check, this also leaves an empty id out of the request.
        if (!clientId.isNullOrEmpty()) {
            hashMap["client_id"] = clientId.toString()
        }
        hashMap["token"] = getToken()
        return hashMap
    }

    private fun checkAddAuth(): Observable<Unit>? {
        val params: MutableMap<String, Any> = HashMap()
        params["token"] = getToken()
        // A missing client id is sent as an empty string instead of being omitted.
        params["client_id"] = clientId ?: ""
        val json: String = JSONExtension.toJSONString(params)
        return doPostNoDialog(CHECK_ADD_AUTH_METHOD, json)?.map {
            // The reply is read as an integer; a non-numeric reply throws NumberFormatException
            // inside the stream.
            hasAddContactAuth = it.toString().toInt()
        }
    }

    override fun refresh() {
        // The list request starts only after the auth check emits, so hasAddContactAuth is already
        // set by then; if checkAddAuth returns null, null is passed to handleRefresh.
        handleRefresh(checkAddAuth()?.flatMap { request() })
    }



}
