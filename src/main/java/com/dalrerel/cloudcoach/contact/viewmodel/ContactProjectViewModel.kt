/*
 * Fetches, filters, adds and removes the projects linked to a contact, and reports each result to
 * the attached view by casting it to the listener type that call needs. The linked list goes
 * through loadData, which stores contactId and clientId for getParams before calling super.load;
 * parseData turns the response JSON into a list that handleLoad or handleRefresh pass on. Unlinked
 * projects from loadOtherProject are kept in allList, which filter then searches in memory. Add
 * and delete build the same parameters and differ only in method name and view callback.
 */
package com.dalrerel.cloudcoach.contact.viewmodel

import android.text.TextUtils
import com.dalrerel.cloudcoach.comm.view.AddView
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.DelView
import com.dalrerel.cloudcoach.comm.view.LoadListView
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.comm.viewmodel.CacheViewModel
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Log
import com.dalrerel.cloudcoach.project.model.ProjectListSub
import io.reactivex.rxjava3.core.Observable

open class ContactProjectViewModel(baseView: BaseView):
    CacheViewModel(
        baseView
    ) {
    companion object {
        /**
         * Remote method names. These are mutable companion vars, so reassigning one changes it for
         * every instance.
         */
        var LIST_METHOD:String =  "pp.contact.contact_particulars_pro"    // 联系人关联项目列表
        var LIST_NOT_METHOD:String = "pp.contact.contact_particulars_not_pro" // 联系人未关联项目列表
        var ADD_LIST_METHOD:String = "pp.contact.add_batch_contact_to_pro" // 联系人批量添加项目
        var DELETE_LIST_METHOD:String = "pp.contact.del_batch_contact_to_pro" // 联系人批量删除项目
    }

    /**
     * Set only by loadData and read by getParams; while null, the matching key is left out of the
     * request.
     */
    private var contactId: String? = null
    private var clientId: String? = null
    /**
     * Unlinked projects from the last non-null loadOtherProject response. filter searches only
     * this list, so it finds nothing before that call succeeds.
     */
    protected var allList = ArrayList<ProjectListSub>()
    override fun handleLoad(observable: Observable<Any>?) {
        // The cast is unchecked: a view that is not a LoadListView throws ClassCastException here,
        // before anything is subscribed.
        val loadView = view as LoadListView<Any>
        // The flatMap only re-types the item that parseData produced. With a null observable
        // nothing is subscribed and the view gets no callback.
        observable?.flatMap {
            Observable.just(it as List<ProjectListSub>)
        }?.subscribe(object : RxSubscriber<List<ProjectListSub>>(){
            override fun _onNext(t: List<ProjectListSub>) {
                loadView.loadComplete(t)
            }

            override fun _onError(msg: String?) {
                loadView.loadFail(msg)
            }

        })
    }

    override fun handleRefresh(observable: Observable<Any>?) {
        // Mirrors handleLoad but reports through the refresh callbacks.
        val refreshView = view as RefreshListView<Any>
        observable?.flatMap {
            Observable.just(it as List<ProjectListSub>)
        }?.subscribe(object : RxSubscriber<List<ProjectListSub>>(){
            override fun _onNext(t: List<ProjectListSub>) {
                refreshView.refreshComplete(t)
            }

            override fun _onError(msg: String?) {
                refreshView.refreshFail(msg)
            }

        })
    }

    override fun getMethod(): String {
            return LIST_METHOD
    }

    /**
     * Example: contactId "7" and clientId null give {contact_id=7, token=...}, with no client_id
     * key.
     */
    override fun getParams(): Map<String, Any> {
        val map: MutableMap<String, Any> = java.util.HashMap()
        contactId?.let {
            map["contact_id"] = it
        }
        clientId?.let {
            map["client_id"] = it
        }
        map["token"] = token
        return map
    }

    override fun parseData(data: String): Observable<Any> {
        // handleLoad and handleRefresh cast this item to List<ProjectListSub>, so it must stay a
        // parsed list.
        return Observable.just(JSONExtension.parseArray(data, ProjectListSub::class.java))
    }


    /**
     * 获取联系人关联的项目列表
     */
    fun loadData(contactId: String?, clientId: String?) {
        // Both ids must be stored before super.load, because getParams reads them.
        this.contactId = contactId
        this.clientId = clientId
        handleLoad(super.load())
    }

    /**
     * 获取该联系人下未关联的项目列表
     */
    fun loadOtherProject(clientId:String?, contact_id:String?){
        var params = mutableMapOf<String, String>()
        params.apply {
            this["token"] = token
            clientId?.let {
                this["client_id"] = it
            }

            contact_id?.let {
                this["contact_id"] = it
            }
        }

        val loadView = view as LoadListView<ProjectListSub>
        // The item emitted by doPost is serialized back to JSON and parsed again to get typed
        // ProjectListSub objects.
        val observable = doPost(LIST_NOT_METHOD, JSONExtension.toJSONString(params))
        observable?.flatMap {
            val listStr = JSONExtension.toJSONString(it)
            val list = JSONExtension.parseArray(listStr, ProjectListSub::class.java)
            Observable.just(list)
        }?.subscribe(object : RxSubscriber<List<ProjectListSub>?>() {
            override fun _onNext(list: List<ProjectListSub>?) {
                list?.let {
                    // The cache is replaced only when the list is non-null; a null result keeps
                    // the old cache but is still passed to the view.
                    allList.clear()
                    allList.addAll(it)
                }
                loadView.loadComplete(list)
            }

            override fun _onError(msg: String?) {
                loadView.loadFail(msg)
            }

        })
    }

    open fun filter(keyword: String) {
        val loadView = view as LoadListView<ProjectListSub>
        // Matching is a case-sensitive substring test on name. Example: keyword "Al" over names
        // "Alpha", "alto" and null keeps only "Alpha".
        Observable.just(keyword).flatMap {
            if (!TextUtils.isEmpty(it)) {
                val filterList = ArrayList<ProjectListSub>()
                allList.forEach { sub ->
                    sub.name?.let { n ->
                        if (n.contains(it)) {
                            filterList.add(sub)
                        }
                    }
                }
                return@flatMap Observable.just(filterList)
            }else{
                // An empty keyword returns allList itself, not a copy, so the view holds the live
                // cache.
                Observable.just(allList)
            }
        }.subscribe(object : RxSubscriber<List<ProjectListSub>>() {
            override fun _onNext(list: List<ProjectListSub>?) {
                loadView.loadComplete(list)
            }

            override fun _onError(msg: String?) {
                loadView.loadFail(msg)
            }
        })
    }

    /**
     * 新增该联系人关联项目
     */
    fun addContactProject(client_id:String?, contact_id:String?, project_ids:String?){
        // Null arguments are left out of the map; token is always sent.
        var params = mutableMapOf<String, String>()
        params.apply {
            this["token"] = token
            client_id?.let {
                this["client_id"] = it
            }

            contact_id?.let {
                this["contact_id"] = it
            }

            project_ids?.let {
                this["project_ids"] = it
            }
        }

        val addView = view as AddView
        val observable = doPost(ADD_LIST_METHOD, JSONExtension.toJSONString(params))
        observable?.flatMap {
            val str = JSONExtension.toJSONString(it)
            // Logs the whole response string at debug level.
            Log.d("*************", str)
            Observable.just(str)
        }?.subscribe(object : RxSubscriber<String>(){
            override fun _onNext(t: String?) {
                addView.onAddSuccess(t)
            }

            override fun _onError(msg: String?) {
                addView.onAddFail(msg)
            }

        })
    }

    /**
     * 删除该联系人关联项目
     */
    fun delContactProject(client_id:String?, contact_id:String?, project_ids:String?){
        var params = mutableMapOf<String, String>()
        params.apply {
            this["token"] = token
            client_id?.let {
                this["client_id"] = it
            }

            contact_id?.let {
                this["contact_id"] = it
            }

            project_ids?.let {
                this["project_ids"] = it
            }
        }

        // Same shape as the add call, reported through DelView instead.
        val delView = view as DelView
        val observable = doPost(DELETE_LIST_METHOD, JSONExtension.toJSONString(params))
        observable?.flatMap {
            val str = JSONExtension.toJSONString(it)
            Log.d("*************", str)
            Observable.just(str)
        }?.subscribe(object : RxSubscriber<String>(){
            override fun _onNext(t: String?) {
                delView.onDelSuccess(t)
            }

            override fun _onError(msg: String?) {
                delView.onDelFail(msg)
            }
        })
    }
}
