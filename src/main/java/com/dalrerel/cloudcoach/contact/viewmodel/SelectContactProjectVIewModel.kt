/*
 * Fetches the projects linked to one contact and passes them to a list view. loadData builds the
 * contact_id and token parameters and posts them to METHOD without a dialog. It maps the response
 * into a DetailProjectItem list and reports either loadComplete or loadFail.
 */
package com.dalrerel.cloudcoach.contact.viewmodel

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.LoadListView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.person.model.DetailProjectItem

import io.reactivex.rxjava3.core.Observable

class SelectContactProjectVIewModel(baseView: BaseView) : ViewModel(baseView) {

    companion object {
        const val METHOD = "pp.clientContact.contact_project"
    }

    fun loadData(id: String?) {
        val params = hashMapOf<String, Any>()
        // A null id is sent as an empty string rather than left out.
        params["contact_id"] = id ?: ""
        params["token"] = getToken()
        val view = baseView as LoadListView<DetailProjectItem>
        val request = doPostNoDialog(METHOD, JSONExtension.toJSONString(params))
        // If doPostNoDialog returns null, nothing subscribes and the view gets no callback at all.
        request?.map {
            JSONExtension.parseArray(
                JSONExtension.toJSONString(it),
                DetailProjectItem::class.java
            )
        }?.subscribe(
            object : RxSubscriber<List<DetailProjectItem>>() {
                override fun _onNext(t: List<DetailProjectItem>?) {
                    view.loadComplete(t)
                }

                override fun _onError(msg: String?) {
                    view.loadFail(msg)
                }

            }
        )
    }
}
