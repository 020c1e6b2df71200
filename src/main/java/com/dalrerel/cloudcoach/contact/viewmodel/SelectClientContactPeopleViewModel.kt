package com.dalrerel.cloudcoach.contact.viewmodel

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.project.model.ProjectContactEntity

import io.reactivex.rxjava3.core.Observable

class SelectClientContactPeopleViewModel(view: BaseView) : SelectContactListViewModel(view){


    companion object {
        var METHOD: String = "pp.clientContact.customer_contact_pro"
    }


    @JvmField var clientId: String? = null

    @JvmField var peopleId: String? = null

    @JvmField var projectId: String? = null


    override fun getMethod(): String {
        return METHOD
    }

    fun setClientId(id: String?) {
        clientId = id
    }

    fun setPeopleId(id: String?) {
        peopleId = id
    }

    fun setProjectId(id: String?) {
        projectId = id
    }

    /**
     * Only ids that have been set are sent, and the token is always included. Ids go in as
     * strings.
     */
    override fun getParams(): MutableMap<String, Any> {
        val hashMap: MutableMap<String, Any> = HashMap()
        if (clientId != null) {
            hashMap["client_id"] = "$clientId"
        }
        if (peopleId != null) {
            hashMap["people_id"] = "$peopleId"
        }
        if (projectId != null) {
            hashMap["project_id"] = "$projectId"
        }
        hashMap["token"] = getToken()
        return hashMap
    }

    override fun parseData(json: String): Observable<Any> {
        val result: Map<String, Any?> = JSONExtension.parseMap(json)
        val data = java.util.ArrayList<Any>()
        val list = JSONExtension.parseArray(
            JSONExtension.toJSONString(result["list"]), ProjectContactEntity::class.java
        )
        // Entries are sorted by key ascending before filtering. Because sortBy is stable, entries
        // with equal keys keep their server order.
        if (list.size > 1) {
            list.sortBy { it.key }
        }
        // Only entries with is_use == 0 reach the list, still in key order.
        val newList = list.filter { it.is_use == 0 }
        data.addAll(newList)
        return Observable.just(data)
    }
}
