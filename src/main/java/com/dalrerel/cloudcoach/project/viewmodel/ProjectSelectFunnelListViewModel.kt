/*
 * Loads the project funnel list from pp.project.funnel_list, caches it in allList and filters it
 * locally by name for a RefreshListView. parseData wraps the parsed ProjectFunnelListBean.
 * handleLoad and handleRefresh both replace allList with its list and pass that list to the view.
 * filter then works on the cache without a new request, so it only sees items from the most recent
 * successful load or refresh.
 */
package com.dalrerel.cloudcoach.project.viewmodel

import android.text.TextUtils
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.comm.viewmodel.CacheViewModel
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.project.model.ProjectFunnelItemBean
import com.dalrerel.cloudcoach.project.model.ProjectFunnelListBean
import io.reactivex.rxjava3.core.Observable
import java.util.ArrayList
import java.util.HashMap

open class ProjectSelectFunnelListViewModel(baseView : BaseView) : CacheViewModel(baseView) {

    /**
     * Holds the items of the last non-null response. A response whose list is null empties it.
     */
    protected var allList: ArrayList<ProjectFunnelItemBean> = ArrayList()

    /**
     * handleLoad and handleRefresh have identical bodies. A change to how results are cached or
     * reported needs to be made in both.
     */
    override fun handleLoad(observable: Observable<Any>?) {
        val v = view as RefreshListView<Any>
        observable?.flatMap { Observable.just(it as ProjectFunnelListBean) }
                ?.subscribe(object : RxSubscriber<ProjectFunnelListBean>() {
                    override fun _onNext(t: ProjectFunnelListBean?) {
                        if (t != null) {
                            // The list is cleared before refilling, so repeated loads replace the
                            // cache instead of appending duplicates.
                            allList.clear()
                            t.list?.let { allList.addAll(it) }
                        }
                        // A null response skips the cache update, and the view still receives
                        // null.
                        v.refreshComplete(t?.list)
                    }

                    override fun _onError(msg: String?) {
                        v.refreshFail(msg)
                    }
                })
    }

    override fun handleRefresh(observable: Observable<Any>?) {
        val v = view as RefreshListView<Any>
        observable?.flatMap { Observable.just(it as ProjectFunnelListBean) }
                ?.subscribe(object : RxSubscriber<ProjectFunnelListBean>() {
                    override fun _onNext(t: ProjectFunnelListBean?) {
                        if (t != null) {
                            allList.clear()
                            t.list?.let { allList.addAll(it) }
                        }
                        v.refreshComplete(t?.list)
                    }

                    override fun _onError(msg: String?) {
                        v.refreshFail(msg)
                    }
                })
    }

    override fun parseData(json: String): Observable<Any> {
        val data = JSONExtension.parseObject(json, ProjectFunnelListBean::class.java)
        return Observable.just(data)
    }

    override fun getParams(): Map<String, Any> {
        val params = HashMap<String, Any>()
        params["token"] = getToken()
        return params
    }

    override fun getMethod(): String {
        return "pp.project.funnel_list"
    }

    /**
     * The view must be a RefreshListView of ProjectFunnelItemBean, and the result goes through
     * refreshComplete like a normal load.
     */
    open fun filter(keyword: String) {
        val v = view as RefreshListView<ProjectFunnelItemBean>
        Observable.just(keyword)
                .flatMap {
                    // A null or empty keyword returns the whole cache.
                    if (!TextUtils.isEmpty(keyword)) {
                        val filterList: ArrayList<ProjectFunnelItemBean> = ArrayList()
                        for (item in allList) {
                            // Matching is a case-sensitive substring test on name, and items with
                            // a null name never match. For example, with names "Sales" and
                            // "Renewal", keyword "Re" keeps only "Renewal", while "re" keeps
                            // neither.
                            if (item.name?.contains(keyword) == true) {
                                filterList.add(item)
                            }
                        }
                        return@flatMap Observable.just(filterList)
                    } else {
                        // This emits the allList instance itself, not a copy, so a later load
                        // clears and refills the same list the view received.
                        return@flatMap Observable.just(allList)
                    }
                }
                ?.subscribe(object: RxSubscriber<List<ProjectFunnelItemBean>>() {
                    override fun _onNext(t: List<ProjectFunnelItemBean>?) {
                        v.refreshComplete(t)
                    }

                    override fun _onError(msg: String?) {
                        v.refreshFail(msg)
                    }
                })
    }

}
