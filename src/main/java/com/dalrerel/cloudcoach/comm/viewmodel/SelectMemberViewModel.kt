/*
 * Supplies the request method and token, parses the member list, hides members that are already
 * picked and searches the loaded members by name. Load and refresh both drop members whose id is a
 * key of filterData, store the rest in allList and pass them to the view. filter searches only
 * allList, so it shows nothing until a load or refresh has succeeded. setFilterData has to run
 * before loading, because exclusion happens once per response.
 */
package com.dalrerel.cloudcoach.comm.viewmodel

import android.text.TextUtils
import com.dalrerel.cloudcoach.comm.model.Member
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.LoadListView
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import io.reactivex.rxjava3.core.Observable

open class SelectMemberViewModel(baseView: BaseView) : CacheViewModel(baseView) {
    companion object {
        /**
         * Mutable, so every instance uses whatever value it holds when getMethod is called.
         */
        var LIST_METHOD = "pp.member.search_member"
    }

    /**
     * Keys are member ids to exclude; the values are not read in this class.
     */
    private val filterData: HashMap<String, String> = HashMap()
    private val allList: ArrayList<Member> = ArrayList()


    override fun handleLoad(observable: Observable<Any>?) {
        // The view must be a LoadListView, or this cast throws ClassCastException.
        val view = view as LoadListView<Any?>
        observable?.flatMap {
            // 过滤掉 filterData 中已有的成员
            val srcList: List<Member> = it as List<Member>
            val list: ArrayList<Member> = ArrayList()
            // E.g. with filterData keys {a, b} and response ids [a, c], only member c is kept; a
            // member with a null id is always kept.
            for (member in srcList) {
                var id: String? = member.id
                if (!(filterData.containsKey(id))) {
                    list.add(member)
                }
            }
            return@flatMap Observable.just<ArrayList<Member>>(list)
        }?.subscribe(object : RxSubscriber<List<Member>?>() {
            override fun _onNext(t: List<Member>?) {
                t?.let {
                    // allList is replaced, not appended, so it mirrors the last delivered list.
                    allList.clear()
                    allList.addAll(t)
                }
                view?.loadComplete(t)
            }

            override fun _onError(msg: String?) {
                view?.loadFail(msg)
            }
        })


    }

    override fun handleRefresh(observable: Observable<Any>?) {
        // Same exclusion as handleLoad, but results go to the RefreshListView callbacks.
        val view = view as RefreshListView<Any?>
        observable?.flatMap {
            // 过滤掉 filterData 中已有的成员
            val srcList: List<Member> = it as List<Member>
            val list: ArrayList<Member> = ArrayList()
            for (member in srcList) {
                var id: String? = member.id
                if (!(filterData.containsKey(id))) {
                    list.add(member)
                }
            }
            return@flatMap Observable.just<ArrayList<Member>>(list)
        }?.subscribe(object : RxSubscriber<List<Member>?>() {
            override fun _onNext(t: List<Member>?) {
                t?.let {
                    allList.clear()
                    allList.addAll(t)
                }
                view?.refreshComplete(t)
            }

            override fun _onError(msg: String?) {
                view?.refreshFail(msg)
            }
        })
    }

    override fun getMethod(): String {
        return LIST_METHOD
    }

    override fun getParams(): Map<String, Any> {
        val map: HashMap<String, Any> = HashMap()
        map["token"] = token
        return map

    }

    fun setFilterData(data: HashMap<String, String>){
        filterData.clear()
        filterData.putAll(data)
    }

    override fun parseData(data: String): Observable<Any> {
        // The parsed list is typed as Any to fit the base stream; handleLoad and handleRefresh
        // cast it back to List<Member>.
        return Observable.just(JSONExtension.parseArray(data, Member::class.java) as Any)
    }

    fun filter(keyword: String) {
        // No scheduler is applied, so the search runs synchronously on the calling thread.
        val result: Observable<List<Member>?>? = Observable.just(keyword)
                .flatMap {
                    if (!TextUtils.isEmpty(keyword)) {
                        val list = ArrayList<Member>()
                        for (m in allList) {
                            val name = m.name
                            // Matching is a case-sensitive substring test, e.g. keyword "an"
                            // matches "Dan" but not "Anna"; members without a name never match.
                            if (name != null && name.contains(keyword)) {
                                list.add(m)
                            }
                        }
                        Observable.just(list)
                    } else {
                        // An empty keyword passes allList itself, so the view receives the live
                        // list object rather than a copy.
                        Observable.just(allList)
                    }
                }
        val view = view as LoadListView<Any?>
        result?.subscribe(object : RxSubscriber<List<Member>?>() {
            override fun _onNext(t: List<Member>?) {
                view?.loadComplete(t)
            }

            override fun _onError(msg: String?) {
                view?.loadFail(msg)
            }
        })
    }

}
