/*
 * Lists one client's projects. getParams asks for projects filtered by client_id, parseData turns
 * the response into a ProjectNewListEntity, and handleRefresh flattens its entries into
 * ProjectListSub rows. Those rows are cached in allList and sent to the view. filter() then
 * narrows that cache by name locally, without a new request.
 */
package com.dalrerel.cloudcoach.client.viewmodel

import android.text.TextUtils
import com.dalrerel.cloudcoach.comm.model.FilterEntity
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.comm.viewmodel.CacheViewModel
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Log
import com.dalrerel.cloudcoach.project.model.ProjectListSub
import com.dalrerel.cloudcoach.project.model.ProjectNewListEntity
import io.reactivex.rxjava3.core.Observable

open class ClientProjectViewModel(baseView: BaseView):CacheViewModel(baseView) {
    var clientId:String? = null

    /**
     * Loading is treated as a refresh, so every response replaces allList instead of appending to
     * it.
     */
    override fun handleLoad(observable: Observable<Any>?) {
        handleRefresh(observable)
    }

    companion object {
        var METHOD = "pp.module.get_list"
    }

    private val allList = ArrayList<ProjectListSub>()

    override fun getMethod(): String {
        return METHOD
    }

    override fun getParams(): MutableMap<String, Any> {
        val list = ArrayList<FilterEntity>()
        // A null clientId is sent as an empty filter value.
        list.add(FilterEntity("client_id", clientId ?: ""))
        val map = HashMap<String, Any?>()
        map.put("token",token)
        map.put("filter", JSONExtension.toJSONString(list))
        // Asks for up to 99999 rows in one page, so the single cached page is what filter()
        // searches.
        map.put("pageSize", 99999)
        map.put("module", "new_sub_project")
        Log.d("aaa", JSONExtension.toJSONString(map))
        return map as MutableMap<String, Any>
    }

    override fun handleRefresh(observable: Observable<Any>?) {
        val view = getView() as RefreshListView<Any>
        observable?.flatMap {
            // Any other emitted type throws ClassCastException here, which reaches the subscriber
            // as an error.
            val newEntity = it as ProjectNewListEntity
            Observable.just(newEntity)
        }?.map {
            // The cache is cleared first. If data or list is null, the view gets an empty list.
            allList.clear()
            val projectsubList = it.data?.list
            projectsubList?.forEach { projectsub ->
                val sub = ProjectListSub()
                sub.id = projectsub.id
                sub.client_name = projectsub.clientName
                sub.stagename = projectsub.stagename
                // Closed projects are shown as stage "5"
                if (projectsub.closeStatus == "0") {
                    sub.stage = projectsub.stage
                } else {
                    // Any closeStatus other than "0", null included, gets here. For example, "1"
                    // gives stage "5" and drops the original stage, while close_status is still
                    // copied below.
                    sub.stage = "5"
                }
                sub.close_status = projectsub.closeStatus
                sub.name = projectsub.name
                sub.amount = projectsub.amount
                sub.realname = projectsub.realname
                sub.dealtime = projectsub.dealtime
                allList.add(sub)
            }
            // Emits the same allList instance, so the view's list is cleared by the next refresh.
            allList
        }?.subscribe(object : RxSubscriber<List<ProjectListSub>>() {
            override fun _onNext(t: List<ProjectListSub>?) {
                view.refreshComplete(t)
            }

            override fun _onError(msg: String?) {
               view.refreshFail(msg)
            }

        })
    }

    override fun parseData(data: String): Observable<Any> {
        return Observable.just(JSONExtension.parseObject(data, ProjectNewListEntity::class.java))
    }

    fun filter(keyword: String?) {
        val view = baseView as RefreshListView<ProjectListSub>
        // A null or empty keyword shows the whole cache. Before any refresh, that cache is empty.
        if (TextUtils.isEmpty(keyword)) {
            view.refreshComplete(allList)
            return
        }
        val filterList = allList.filter {
            // The match is a case-sensitive substring test: "Ab" matches "Abc" but not "abc".
            it.name!!.contains(keyword ?: "")
        }
        view.refreshComplete(filterList)
    }
}
