/*
 * Drives a paged resource list and a few lookups tied to it. CacheViewModel takes the request from
 * getMethod and getParams and feeds the server's reply to parseData. It then passes the resulting
 * observable to handleRefresh, which delivers it to the PageView. firstPage, nextPage and upPage
 * adjust `pageNo` and then call refresh, so getParams sends the new page number. parseData in turn
 * overwrites `pageNo` and the totals from the response and broadcasts the totals over EventBus.
 * Separate methods load search options and members, and hold the filter selections for the screen.
 */
package com.dalrerel.cloudcoach.res.viewmodel

import android.annotation.SuppressLint
import com.dalrerel.cloudcoach.comm.model.CommSelectMultistage
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.LoadListView
import com.dalrerel.cloudcoach.comm.view.PageView
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.comm.viewmodel.CacheViewModel
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.viewmodel.PageLoad
import com.dalrerel.cloudcoach.res.entity.ResourceReviewEntity
import com.dalrerel.cloudcoach.res.entity.ResourceSearchEntity
import com.dalrerel.cloudcoach.res.entity.ResourceSearchPersonEntity

import io.reactivex.rxjava3.core.Observable

import org.greenrobot.eventbus.EventBus

@SuppressLint("CheckResult")
open class ResourceListViewModel(baseView: BaseView) : CacheViewModel(baseView), PageLoad {
    /**
     * Sent as the "filter" parameter; null is sent as an empty string.
     */
    var filter: String? = null

    companion object {
        const val METHOD: String = "pp.appresource.resourcelist"
        const val MEMBER_LIST: String = "pp.appresource.getmember"
        const val SEARCH_LIST = "pp.appresource.seachlist"
    }

    //page
    private var pageNo: Int = 0 // 当前页
    /**
     * Taken from the response's p_count in parseData, or 0 when the response has no page block.
     */
    private var p_count: Int = 0 //总页数
    /**
     * Sent as "keyword"; null becomes "".
     */
    var searchText: String? = null // 关键字查询，

    /**
     * firstPage sets this to true and nextPage sets it to false; upPage leaves it unchanged.
     */
    var isFirst: Boolean = false
    /**
     * These three totals are overwritten by every parseData call and default to "0" when a field
     * or the page block is missing.
     */
    var mycreatetotal: String? = null
    var myunchecktotal: String? = null
    var mychecktotal: String? = null

    /**
     * Holds the selections passed to setFilterData; setFilterData replaces its whole content.
     */
    private val filterData: HashMap<String, HashMap<String, CommSelectMultistage>> = hashMapOf()

    override fun getMethod(): String {
        return METHOD
    }

    /**
     * Open so that subclasses can send a different "module" value while keeping the same request.
     */
    open fun getKey(): String {
        return "my_create_resource_list"
    }

    /**
     * Rebuilt on every call from the current fields. For example, after nextPage from page 0 with
     * no search text it sends page_num 1, keyword "" and page_count 20.
     */
    override fun getParams(): HashMap<String, Any> {
        return hashMapOf<String, Any>().apply {
            put("token", token)
            put("module", getKey())
            put("page_num", pageNo)
            put("keyword", searchText ?: "")
            put("page_count", 20)
            put("filter", filter ?:"")
        }
    }

    override fun handleLoad(loadObservable: Observable<Any>?) {
    }

    /**
     * Every successful emission goes to onFirstPageSuccess, whichever paging method started the
     * refresh.
     */
    override fun handleRefresh(refreshObservable: Observable<Any>?) {
        (view as PageView<ResourceReviewEntity.ListEntity>).also {
            refreshObservable
                ?.flatMap {
                    // The value is cast to a list here. If the value is not a list, the exception
                    // becomes an Rx error and reaches onFail.
                    Observable.just(it as List<ResourceReviewEntity.ListEntity>)
                }
                ?.subscribe(object : RxSubscriber<List<ResourceReviewEntity.ListEntity>?>(){
                    override fun _onNext(data: List<ResourceReviewEntity.ListEntity>?) {
                        it.onFirstPageSuccess(data)
                    }

                    override fun _onError(msg: String?) {
                        it.onFail(msg)
                    }
                })
        }
    }

    /**
     * The response is the source of truth for paging. Its page_num replaces the local `pageNo`,
     * which falls to 0 when no page block comes back.
     */
    override fun parseData(data: String): Observable<Any> {
        val parseObject = JSONExtension.parseObject(data, ResourceReviewEntity::class.java)
        pageNo = parseObject.page?.page_num ?: 0
        p_count = parseObject.page?.p_count ?: 0
        mycreatetotal = parseObject.page?.mycreatetotal ?: "0"
        myunchecktotal = parseObject.page?.myunchecktotal ?: "0"
        mychecktotal = parseObject.page?.mychecktotal ?: "0"

        //发送一个事件，更新资源标题的数量
        EventBus.getDefault().post(Event.RefreshResourceTitleNum(mycreatetotal.toString(), myunchecktotal.toString(), mychecktotal.toString()))
        // Emits only the data part; handleRefresh expects this to be a list.
        return Observable.just(parseObject.data)
    }

    /**
     * Resets to page 0 before refreshing, so the next getParams asks for the first page.
     */
    override fun firstPage() {
        pageNo = 0
        isFirst = true
        refresh()
    }

    /**
     * Raises the page by one; parseData may then change it to the page_num the server returns.
     */
    override fun nextPage() {
        pageNo += 1
        isFirst = false
        refresh()
    }

    /**
     * Clamped at 0: from page 0 this goes to -1 and is set back to 0, so page 0 is requested
     * again.
     */
    override fun upPage() {
        pageNo--
        if (pageNo <= 0) {
            pageNo = 0
        }
        refresh()
    }

    /**
     * Sends only the token and parses the reply into ResourceSearchEntity items for the
     * LoadListView callbacks.
     */
    fun loadSearchList() {
        (view as LoadListView<ResourceSearchEntity>).let {
            doPost(SEARCH_LIST, JSONExtension.toJSONString(hashMapOf<String, Any>(
                Pair("token", getToken())
            )))
                ?.map {
                    JSONExtension.parseArray(JSONExtension.toJSONString(it), ResourceSearchEntity::class.java)
                }
                ?.subscribe(object : RxSubscriber<List<ResourceSearchEntity>?>() {
                    override fun _onNext(data: List<ResourceSearchEntity>?) {
                        it.loadComplete(data)
                    }

                    override fun _onError(msg: String?) {
                        it.loadFail(msg)
                    }
                })
        }
    }

    /**
     * Reports through refreshComplete and refreshFail, not the load callbacks.
     */
    fun loadSearchPersonList(){
        (view as RefreshListView<ResourceSearchPersonEntity>).let {
            doPost(MEMBER_LIST, JSONExtension.toJSONString(hashMapOf<String, Any>(
                Pair("token", getToken())
            )))
                ?.map {
                    JSONExtension.parseArray(JSONExtension.toJSONString(it), ResourceSearchPersonEntity::class.java)
                }
                ?.subscribe(object : RxSubscriber<List<ResourceSearchPersonEntity>?>() {
                    override fun _onNext(data: List<ResourceSearchPersonEntity>?) {
                        it.refreshComplete(data)
                    }

                    override fun _onError(msg: String?) {
                        it.refreshFail(msg)
                    }
                })
        }
    }

    /**
     * Clears the map and copies in the top-level entries; null leaves it empty. The inner maps are
     * shared with the caller, not copied.
     */
    fun setFilterData(data: HashMap<String, HashMap<String, CommSelectMultistage>>?){
        filterData.clear()
        filterData.putAll(data ?: hashMapOf())
    }

    /**
     * Returns the field itself, so any change the caller makes shows up here.
     */
    fun getFilterData(): HashMap<String, HashMap<String, CommSelectMultistage>>{
        return filterData
    }

}
