/*
 * Loads the project list, optionally limited to one client, and filters it by name on the device.
 * loadData posts the token and client_id, parses the reply as a ProjectListSub array, keeps it in
 * allList and shows it. filter then shows allList, or only the entries whose names contain the
 * keyword, without sending a new request.
 */
package com.dalrerel.cloudcoach.project.viewmodel

import android.text.TextUtils

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.project.model.ProjectListSub

import io.reactivex.rxjava3.core.Observable

class SelectProjectViewModel(baseView: BaseView) : ViewModel(baseView) {
    var clientId: String? = ""
    private var allList: ArrayList<ProjectListSub?> = ArrayList()
    fun loadData() {
        val map = HashMap<String?, Any?>()
        map["token"] = token
        // The literal text "null" counts as no client.
        if (clientId == "null") {
            clientId = ""
        }
        if (!TextUtils.isEmpty(clientId)) {
            // client_id is left out of the body when it is empty.
            map["client_id"] = if (clientId == null) "" else clientId
        }
        val view = baseView as RefreshListView<ProjectListSub?>
        val observable = doPostNoDialog(LIST_METHOD, JSONExtension.toJSONString(map))
        if (observable != null) {
            // The list is cached inside map, before the subscriber runs, so allList is already
            // filled when refreshComplete shows it.
            observable.map { data ->
                val projectListSubs = JSONExtension.parseArray(
                    JSONExtension.toJSONString(data),
                    ProjectListSub::class.java
                )
                // allList is only filled here, and it backs filter(). Each loadData call
                // replaces what is already there with its results.
                allList.clear()
                allList.addAll(projectListSubs)
                projectListSubs
            }.subscribe(object : RxSubscriber<List<ProjectListSub?>?>() {
                override fun _onNext(listEntities: List<ProjectListSub?>?) {
                    view.refreshComplete(listEntities)
                }

                override fun _onError(msg: String?) {
                    view.refreshFail(msg)
                }
            })
        }
    }

    /**
     * Called before any load completes, this shows an empty list.
     */
    fun filter(keyword: String?) {
        val view = baseView as RefreshListView<ProjectListSub>?
        if (TextUtils.isEmpty(keyword)) {
            view!!.refreshComplete(allList)
            return
        }
        val filterList: MutableList<ProjectListSub?> = ArrayList()
        for (projectListSub in allList) {
            // Matching is a case-sensitive substring test, so "Ali" matches "Alice" but not
            // "alice".
            if (projectListSub!!.name!!.contains(keyword ?: "")) {
                filterList.add(projectListSub)
            }
        }
        view!!.refreshComplete(filterList)
    }

    companion object {
        const val LIST_METHOD = "pp.project.pro_lists"
    }
}
