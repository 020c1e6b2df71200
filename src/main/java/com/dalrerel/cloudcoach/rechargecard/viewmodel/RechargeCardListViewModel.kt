/*
 * Loads paged recharge card lists through the parent's cached request flow and hands each page to
 * a PageView. firstPage and nextPage set pageNo, call request() and pass its result to
 * handleRefresh, which unwraps the entity and routes it to the first-page or next-page callback.
 * parseData turns a JSON string into a RechargeCardListDataEntity. pageNo is shared state: it is
 * read when a request starts and may be changed again when a response or error comes back.
 * getParams reads loadRange, filter and keywords on every call, so they must be set before a page
 * call.
 */
package com.dalrerel.cloudcoach.rechargecard.viewmodel

import com.dalrerel.cloudcoach.comm.interface_.NewLoadPage
import com.dalrerel.cloudcoach.comm.model.FilterEntity
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.PageView
import com.dalrerel.cloudcoach.comm.viewmodel.CacheViewModel
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.rechargecard.model.RechargeCardListDataEntity
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource

open class RechargeCardListViewModel(baseView: BaseView) : CacheViewModel(baseView), NewLoadPage {

    /**
     * These are the values loadRange can take. getParams maps each one to a module key, and any
     * other value sends no module at all.
     */
    companion object {
        const val LOAD_MORE = 1
        const val LOAD_SUBMIT = 2
        const val LOAD_REVIEW = 3
        const val LOAD_AUDITED = 4
    }

    /**
     * This is a 1-based page index. firstPage resets it to 1, nextPage raises it before the
     * request, and a failed later page lowers it again.
     */
    protected var pageNo = 1
    var loadRange = LOAD_MORE
    var filter: String? = null

    var dataCount = "0"

    var filterList: ArrayList<FilterEntity> = ArrayList()
    var keywords: String = ""


    override fun getParams(): Map<String, Any> {
        val params: MutableMap<String, Any> = HashMap()
        params["token"] = token
        params["pageNum"] = pageNo
        params["pageSize"] = pageSize
        params["keyword"] = keywords
        // A null filter is sent as an empty string, so the filter key is always present.
        params["filter"] = filter ?: ""
        //加载范围
        when (loadRange) {
            LOAD_MORE -> params["module"] = "remedy_card"
            LOAD_SUBMIT -> params["module"] = "created_remedy_card"
            LOAD_REVIEW -> params["module"] = "unaudited_remedy_card"
            LOAD_AUDITED -> params["module"] = "audited_remedy_card"
        }
        return params
    }

    /**
     * Loading and refreshing share one path, and handleRefresh decides between first and later
     * page.
     */
    override fun handleLoad(observable: Observable<Any>?) {
        handleRefresh(observable)
    }

    override fun handleRefresh(observable: Observable<Any>?) {
        val clientView = view as PageView<RechargeCardListDataEntity.DataDTO.ListDTO>
        // This is captured now because pageNo may change before the response arrives, for example
        // when firstPage is called while page 3 is loading.
        val requestPage = pageNo
        observable
            ?.flatMap { toSource(it) }
            ?.subscribe(object : RxSubscriber<RechargeCardListDataEntity>() {
                override fun _onNext(o: RechargeCardListDataEntity?) {
                    // The page number is taken when the request was sent; a later page that a
                    // reload to page 1 superseded is dropped.
                    if (requestPage > 1 && pageNo == 1) return
                    if (requestPage == 1) {
                        clientView.onFirstPageSuccess(o?.data?.list)
                    } else {
                        clientView.onNextPageSuccess(o?.data?.list)
                    }
                }

                override fun _onError(msg: String?) {
                    // The increment is undone only if the failed page is still the latest one. For
                    // example, page 3 fails while pageNo is 3, so pageNo drops to 2 and the next
                    // nextPage asks for page 3 again. Errors on page 1 leave pageNo unchanged.
                    if (requestPage > 1 && requestPage == pageNo) pageNo -= 1
                    clientView.onFail(msg)
                }
            })
    }

    private fun toSource(o: Any): ObservableSource<RechargeCardListDataEntity> {
        // The cast throws ClassCastException if the stream carries any other type.
        return Observable.just(o as RechargeCardListDataEntity)
    }

    override fun parseData(data: String): Observable<Any> {
        return Observable.just(JSONExtension.parseObject(data, RechargeCardListDataEntity::class.java))
    }

    override fun firstPage(forceRefresh: Boolean) {
        this.forceRefresh = forceRefresh
        pageNo = 1
        handleRefresh(request())
    }


    override fun nextPage(forceRefresh: Boolean) {
        // Later pages always set forceRefresh to true, whatever value is passed in.
        this.forceRefresh = true
        pageNo += 1
        handleRefresh(request())
    }

    override fun getMethod(): String {
        return "pp.module.get_list"
    }
}
