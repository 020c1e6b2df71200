/*
 * Loads the contact list, keeps an unfiltered copy in memory and lets the screen search it by
 * name. parseData turns the response's "list" entry into ContactItemBean objects sorted by key.
 * handleRefresh, which handleLoad also uses, drops contacts whose id is in the filter map, stores
 * the rest in allList and reports to the view as a refresh. filter(keyword) searches only allList,
 * so it needs a finished refresh or a setAllContactList call first, and ids passed to
 * setFilterData take effect only at the next handleRefresh.
 */
package com.dalrerel.cloudcoach.contact.viewmodel

import android.text.TextUtils

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.LoadListView
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.comm.viewmodel.CacheViewModel
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.contact.model.ContactItemBean
import com.dalrerel.cloudcoach.im.utils.JSONExtension

import io.reactivex.rxjava3.core.Observable

open class SelectContactListViewModel(baseView: BaseView) : CacheViewModel(baseView) {

    /**
     * Holds the latest full list for keyword search; it is replaced, never merged.
     */
    protected var allList: ArrayList<ContactItemBean> = ArrayList()
    /**
     * Keys are contact ids to exclude; only the keys are read here.
     */
    protected var filter: HashMap<String, String> = HashMap()

    /**
     * Load and refresh share one path, so both report through refreshComplete and refreshFail.
     */
    override fun handleLoad(observable: Observable<Any>?) {
        handleRefresh(observable)
    }

    override fun handleRefresh(observable: Observable<Any>?) {
        val view = getView() as RefreshListView<Any>
        observable?.apply {
            flatMap {
                Observable.just(it as List<ContactItemBean>)
            }.flatMap {
                // Drop contacts whose id is in the filter map
                Observable.just(it!!.filter { item -> !filter.containsKey(item.id) })
            }.subscribe(
                object : RxSubscriber<List<ContactItemBean>?>() {
                    override fun _onNext(t: List<ContactItemBean>?) {
                        // A null list leaves the previous allList in place, but the view still
                        // receives null.
                        if (t != null) {
                            allList.clear()
                            allList.addAll(t)
                        }
                        view.refreshComplete(t)
                    }

                    override fun _onError(msg: String?) {
                        view.refreshFail(msg)
                    }

                }
            )
        }
    }

    override fun getMethod(): String {
        return "pp.clientContact.client_contact"
    }

    override fun parseData(json: String): Observable<Any> {
        val dataMap: Map<String, Any> = JSONExtension.parseMap(json)
        val resList = arrayListOf<Any>()
        val list =
            JSONExtension.parseArray(JSONExtension.toJSONString(dataMap["list"]), ContactItemBean::class.java)
        // Sorting is ascending by key, so the order shown is the order of the keys, not the order
        // of the response.
        if (list.size > 1) {
            list.sortBy {
                it.key
            }
        }
        resList.addAll(list)
        return Observable.just(resList)
    }

    open fun setFilterData(data: HashMap<String, String>) {
        this.filter.clear()
        this.filter.putAll(data)
    }

    override fun getParams(): Map<String, Any> {
        val params = hashMapOf<String, Any>()
        params["token"] = getToken()
        return params
    }

    /**
     * A null list is ignored and the stored list stays as it was.
     */
    fun setAllContactList(list: List<ContactItemBean>?) {
        if (list != null) {
            this.allList.clear()
            this.allList.addAll(list)
        }
    }

    open fun filter(keyword: String) {
        // Search results go to loadComplete and loadFail, not to the refresh callbacks.
        val view = getView() as LoadListView<ContactItemBean>
        Observable.just(keyword).flatMap {
            // An empty keyword returns the whole allList. Otherwise the match is a case-sensitive
            // substring, so "an" matches "Jane" but not "ANN", and contacts with a null name never
            // match.
            if (!TextUtils.isEmpty(keyword)) {
                Observable.just(
                    this.allList.filter {
                        it.name?.contains(keyword) == true
                    }
                )
            } else {
                Observable.just(this.allList)
            }
        }.subscribe(
            object : RxSubscriber<List<ContactItemBean>>() {
                override fun _onNext(t: List<ContactItemBean>?) {
                    view.loadComplete(t)
                }

                override fun _onError(msg: String?) {
                    view.loadFail(msg)
                }

            }
        )
    }

}
