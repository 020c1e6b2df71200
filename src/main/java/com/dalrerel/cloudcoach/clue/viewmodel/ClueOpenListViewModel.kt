/*
 * Drives a paged list of clues in one open pool, plus bulk actions on selected clues. firstPage
 * and nextPage set pageNo and hand request() to handleRefresh, which sends each parsed
 * ClueOpenListEntity to a PageView as a first or following page; getParams builds that query from
 * pageNo, keyword, filterList, order and gongHaiId. receive, allot and del join the selected ids
 * into one comma-separated string, post it, and report to the view cast to AllotView or DelView.
 * loadSearch and loadRecoverSearch query the pool or its recycle bin for a ClueSearchView, and
 * only loadSearch fills the permission flags read by canGet, canAllot and canDel.
 */
package com.dalrerel.cloudcoach.clue.viewmodel

import com.dalrerel.cloudcoach.clue.model.ClueOpenEntity
import com.dalrerel.cloudcoach.clue.model.ClueOpenListEntity
import com.dalrerel.cloudcoach.clue.view.AllotView
import com.dalrerel.cloudcoach.clue.view.ClueSearchView
import com.dalrerel.cloudcoach.comm.interface_.NewLoadPage
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.model.FilterEntity
import com.dalrerel.cloudcoach.comm.model.OrderEntity
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.DelView
import com.dalrerel.cloudcoach.comm.view.PageView
import com.dalrerel.cloudcoach.comm.viewmodel.CacheViewModel
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.utils.Preference
import io.reactivex.rxjava3.core.Observable
import org.greenrobot.eventbus.EventBus

open class ClueOpenListViewModel(baseView: BaseView) : CacheViewModel(baseView), NewLoadPage {

    var keyword: String = ""
    /**
     * Set to 1 or 0 after each page loads, from the server's page count against the current page
     * number.
     */
    var hasNextPage = 1
    var loadType: Int = ClueListViewModel.LOAD_SELF
    /**
     * Total record count as the server returns it, falling back to "0" when missing.
     */
    var count: String = "0"
    var filterList: ArrayList<FilterEntity> = ArrayList()
    var order: String = ClueListViewModel.DESC
    var status: ClueListViewModel.Status = ClueListViewModel.Status.ALL
    /**
     * Pool id sent as cate_id in list and search requests; it stays "-1" until a caller sets it.
     */
    var gongHaiId = "-1"
    /**
     * These flags stay 0 until loadSearch succeeds, so the matching can… checks return false
     * before that, and a missing field in the response also falls back to 0.
     */
    private var canGet: Int? = 0//认领权限
    private var canAllot: Int? = 0//分配权限
    private var canDel: Int? = 0

    /**
     * One-based; firstPage resets it to 1, nextPage raises it before requesting, and a failed load
     * above page 1 lowers it again.
     */
    private var pageNo = 1

    override fun handleLoad(observable: Observable<Any>?) {

    }

    override fun handleRefresh(observable: Observable<Any>?) {
        // The view must implement PageView, otherwise this cast throws ClassCastException.
        val baseView = getView() as PageView<ClueOpenListEntity.DataDTO.ListDTO>
        observable?.flatMap { entity -> Observable.just(entity as ClueOpenListEntity) }?.subscribe(object :
            RxSubscriber<ClueOpenListEntity>() {
            override fun _onNext(t: ClueOpenListEntity?) {
                count = t?.data?.dataCount ?: "0"
                // For example pageCount 3 and pageNum 2 give 1, pageCount 2 and pageNum 2 give 0,
                // and a missing data block compares 0 > 0 and gives 0.
                hasNextPage =
                    if ((t?.data?.pageCount ?: 0) > (t?.data?.pageNum ?: 0)) {
                        1
                    } else {
                        0
                    }
                // pageNo chooses the callback, so after firstPage the view replaces its list and
                // after nextPage it appends.
                if (pageNo == 1) baseView.onFirstPageSuccess(t?.data?.list) else baseView.onNextPageSuccess(t?.data?.list)
            }

            override fun _onError(msg: String?) {
                // Rolling back means the next nextPage asks for the same page again, for example a
                // failed page 3 leaves pageNo at 2.
                if (pageNo > 1) pageNo--
                baseView.onFail(msg)
            }
        })
    }

    override fun parseData(data: String): Observable<Any> {
        val o = JSONExtension.parseObject(data, ClueOpenListEntity::class.java)

        return Observable.just(o)
    }

    override fun getMethod(): String {
        return LIST_METHOD
    }

    override fun getParams(): Map<String, Any> {
        val params = HashMap<String, Any>()
        val list = ArrayList<Any>()
        // The pool filter goes first so every list request is limited to gongHaiId, followed by
        // the caller's filters in order.
        list.add(FilterEntity("cate_id",gongHaiId))

        filterList.forEach {
            list.add(it)
        }
        params["token"] = getToken()
        params["keyword"] = keyword
        params["pageNum"] = pageNo
        params["pageSize"] = pageSize
        // The filters go as one JSON string, while order is passed as a plain list of OrderEntity
        // sorting by order_time.
        params["filter"] = JSONExtension.toJSONString(list)
        params["module"]= "new_select_gonghai"

        val orderList = ArrayList<Any>()
        orderList.add(OrderEntity("order_time", order))
        params["order"] = orderList

        return params
    }

    /**
     * Returns true only when the flag equals 1; null or any other value gives false.
     */
    fun canGet(): Boolean {
        return canGet != null && canGet == 1
    }

    fun canAllot(): Boolean {
        return canAllot != null && canAllot == 1
    }

    fun canDel(): Boolean {
        return canDel != null && canDel == 1
    }

    /**
     * 批量领取(*view需要是AllotView)
     */
    fun receive(ids: List<String?>?) {

        // The view must implement AllotView, otherwise this cast throws ClassCastException.
        val baseView = baseView as AllotView

        Observable.just(ids).map { list -> convertList2String(list) }
            .flatMap { clue_id: String? ->
                val params = java.util.HashMap<String, Any?>()
                params["token"] = getToken()
                // Claiming assigns the clues to the logged-in user with mark "1", while allot
                // sends mark "2" with the chosen user's id.
                params["userid"] = Preference.getInstance(context).userId
                params["clue_id"] = clue_id
                params["mark"] = "1"
                doPost(ALLOT_METHOD, JSONExtension.toJSONString(params))
            }.map { o -> JSONExtension.toJSONString(o) }
            .subscribe(object : RxSubscriber<String?>() {
                override fun _onNext(t: String?) {
                    baseView.onAllotSuccess()
                }

                override fun _onError(msg: String?) {
                    baseView.onAllotFail(msg)
                }
            })
    }

    /**
     * 批量转给(*view需要是AllotView)
     */
    fun allot(ids: List<String?>?, alloter_id: String?) {

        val baseView = baseView as AllotView

        Observable.just(ids).map { list -> convertList2String(list) }
            .flatMap { clue_id: String? ->
                val params = java.util.HashMap<String, Any?>()
                params["token"] = getToken()
                // A null target id is sent as an empty string.
                params["userid"] = alloter_id ?: ""
                params["clue_id"] = clue_id
                params["mark"] = "2"
                doPost(ALLOT_METHOD, JSONExtension.toJSONString(params))
            }.map { o -> JSONExtension.toJSONString(o) }
            .subscribe(object : RxSubscriber<String?>() {
                override fun _onNext(t: String?) {
                    // Posting OnClueRefresh on the default EventBus lets subscribers reload clue
                    // lists before the view is told of success.
                    EventBus.getDefault().post(Event.OnClueRefresh())
                    baseView.onAllotSuccess()
                }

                override fun _onError(msg: String?) {
                    baseView.onAllotFail(msg)
                }
            })
    }

    fun del(ids: List<String?>?) {
        // The view must implement DelView, otherwise this cast throws ClassCastException.
        val baseView = baseView as DelView
        Observable.just(ids).map { list -> convertList2String(list) }
            .flatMap { clue_id: String? ->
                val params = java.util.HashMap<String, Any?>()
                params["token"] = getToken()
                params["id"] = clue_id
                doPost(DEL_METHOD, JSONExtension.toJSONString(params))
            }.map { o -> JSONExtension.toJSONString(o) }.subscribe(object : RxSubscriber<String?>() {
                override fun _onNext(t: String?) {
                    EventBus.getDefault().post(Event.OnClueRefresh())
                    baseView.onDelSuccess(t)
                }

                override fun _onError(msg: String?) {
                    baseView.onDelFail(msg)
                }
            })
    }

    /**
     * Joins ids with commas and no trailing separator, for example ["12", "34"] becomes "12,34"; a
     * null or empty list gives "".
     */
    protected fun convertList2String(list: List<String?>?): String {
        val sb = StringBuilder()
        if (list != null) {
            for (clueId in list) {
                if (sb.isNotEmpty()) {
                    sb.append(",")
                }
                sb.append(clueId)
            }
        }
        return sb.toString()
    }
    fun loadSearch(keyword: String?) {
        val params = java.util.HashMap<String, Any?>()
        params["token"] = getToken()
        // A null keyword is left out of the request, not sent as a value.
        if (keyword != null) {
            params["keyword"] = keyword
        }
        params["cate_id"] = gongHaiId
        val view = getView() as ClueSearchView
        // Uses the same method as the paged list but without module or paging fields, and turns
        // the response into ClueOpenEntity by writing it to JSON and parsing it back.
        doPost(LIST_METHOD, JSONExtension.toJSONString(params))
            ?.flatMap { data ->
                Observable.just(
                    JSONExtension.parseObject(JSONExtension.toJSONString(data), ClueOpenEntity::class.java)
                )
            }
            ?.subscribe(object : RxSubscriber<ClueOpenEntity>() {
                override fun _onNext(data: ClueOpenEntity?) {
                    // Each permission falls back to 0 when the response lacks it, which makes the
                    // matching check return false.
                    canGet = data?.jurisdiction?.get ?:0
                    canAllot = data?.jurisdiction?.allot ?:0
                    canDel = data?.jurisdiction?.del ?:0
                    view.onLoadListSuccess(data)
                }

                override fun _onError(msg: String?) {
                    view.onLoadListFail(msg)
                }
            })
    }
    /**
     * 回收站搜索
     */
    fun loadRecoverSearch(keyword: String?) {
        val params = java.util.HashMap<String, Any?>()
        params["token"] = getToken()
        if (keyword != null) {
            params["keyword"] = keyword
        }
        params["cate_id"] = gongHaiId
        val view = getView() as ClueSearchView
        // The recycle-bin response is read as a bare array of list entries and wrapped in a new
        // ClueOpenEntity so the view gets the same type as loadSearch.
        doPost(RECOVER_LIST_METHOD, JSONExtension.toJSONString(params))?.flatMap { response ->
            val list = JSONExtension.parseArray(
                JSONExtension.toJSONString(response),
                ClueOpenEntity.ListEntity::class.java
            )
            val entity = ClueOpenEntity()
            entity.list = list
            // The count is the number of parsed entries as a string, for example three entries
            // give "3".
            entity.my_list_count = list.size.toString()
            Observable.just(entity)
        }?.subscribe(object : RxSubscriber<ClueOpenEntity?>() {
            override fun _onNext(t: ClueOpenEntity?) {
                view.onLoadListSuccess(t)
            }

            override fun _onError(msg: String?) {
                view.onLoadListFail(msg)
            }
        })
    }
    override fun firstPage(forceRefresh: Boolean) {
        this.forceRefresh = forceRefresh
        // Resetting to 1 makes handleRefresh call onFirstPageSuccess and getParams send pageNum 1.
        pageNo = 1
        handleRefresh(request())
    }

    override fun nextPage(forceRefresh: Boolean) {
        // forceRefresh is set to true here whatever argument is passed.
        this.forceRefresh = true
        pageNo++
        handleRefresh(request())
    }

    companion object {
        /**
         * Remote method names passed to doPost or returned by getMethod.
         */
        const val LIST_METHOD = "pp.module.get_list"
        const val ALLOT_METHOD = "pp.clue.allot_clue"
        const val DEL_METHOD = "pp.clue.del"
        const val RECOVER_LIST_METHOD = "pp.clue.del_pool_lists"
    }
}
