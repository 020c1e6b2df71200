/*
 * Loads a paged list of go-out records and re-fetches single entries, reporting the results to the
 * hosting view. Both list calls post a token, page number and page size to LIST_METHOD, turn the
 * response back into JSON and parse it as GoOutListEntity, then pass on only its list. The pageNum
 * field is shared between firstPage and nextPage, so firstPage must run first to reset the counter
 * before any nextPage call. refreshItem is separate: it posts a clock id to ITEM_METHOD and hands
 * back one parsed WorkData.ListDTO.
 */
package com.dalrerel.cloudcoach.checkwork.viewmodel

import com.dalrerel.cloudcoach.checkwork.model.GoOutListEntity
import com.dalrerel.cloudcoach.checkwork.model.WorkData
import com.dalrerel.cloudcoach.comm.interface_.LoadPage
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.PageView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Log

import io.reactivex.rxjava3.core.Observable

import java.util.HashMap

class GoOutListViewModel(baseView: BaseView) : ViewModel(baseView), LoadPage {
    /**
     * Zero-based index of the next page to request; it moves forward only after a page comes back
     * with items.
     */
    private var pageNum = 0
    /**
     * Number of rows asked for per request; it is never changed here.
     */
    private var pageSize = 20

    override fun firstPage() {
        // Resetting here restarts paging, so a pull-to-refresh always asks for page 0 whatever was
        // loaded before.
        pageNum = 0

        val map: MutableMap<String, String> = HashMap()
        map["token"] = getToken()
        map["pageNum"] = pageNum.toString()
        map["pageSize"] = pageSize.toString()

        val pageView: PageView<GoOutListEntity.ListDTO> = view as PageView<GoOutListEntity.ListDTO>
        // doPost may return null, and the safe calls then skip the whole chain, so the view gets
        // neither a success nor a failure callback.
        doPost(LIST_METHOD, JSONExtension.toJSONString(map))?.flatMap {
            Log.d("*********", JSONExtension.toJSONString(it))
            // The response is serialized back to JSON and parsed again to map it onto the typed
            // entity.
            var res = JSONExtension.parseObject(JSONExtension.toJSONString(it), GoOutListEntity::class.java)
            Observable.just(res.list)
        }?.subscribe(object : RxSubscriber<List<GoOutListEntity.ListDTO>?>() {
            override fun _onNext(list: List<GoOutListEntity.ListDTO>?) {
                // 首次分页请求
                if (list != null && list.isNotEmpty()){
                    // Example: page 0 returns 20 rows, so pageNum becomes 1 and the next request
                    // asks for page 1; an empty or null list leaves pageNum unchanged, so the same
                    // page is asked for again.
                    pageNum++
                }
                pageView.onFirstPageSuccess(list)
            }

            override fun _onError(msg: String?) {
                pageView.onFail(msg)
            }
        })
    }

    /**
     * 刷新条目
     */
    fun refreshItem(id: String) {
        val map: MutableMap<String, String> = HashMap()
        map["token"] = getToken()
        map["clock_id"] = id.toString()
        // The view must implement RefreshItemView for this call, while the paging calls need
        // PageView.
        val refreshItemView = view as RefreshItemView<WorkData.ListDTO>
        doPost(ITEM_METHOD, JSONExtension.toJSONString(map))?.flatMap {
            Log.d("*********", JSONExtension.toJSONString(it))
            val res = JSONExtension.parseObject(JSONExtension.toJSONString(it), WorkData.ListDTO::class.java)
            Observable.just(res)
        }?.subscribe(object : RxSubscriber<WorkData.ListDTO?>() {
            override fun _onNext(t: WorkData.ListDTO?) {
                refreshItemView.refreshComplete(t)
            }

            override fun _onError(msg: String?) {
                refreshItemView.refreshFail(msg)
            }
        })
    }

    override fun nextPage() {
        val map: MutableMap<String, String> = HashMap()
        map["token"] = getToken()
        // The current pageNum is sent unchanged, because it was already advanced when the previous
        // page succeeded.
        map["pageNum"] = pageNum.toString()
        map["pageSize"] = pageSize.toString()

        val pageView: PageView<Any> = view as PageView<Any>
        doPost(LIST_METHOD, JSONExtension.toJSONString(map))?.flatMap {
            Log.d("*********", JSONExtension.toJSONString(it))
            var res =
                JSONExtension.parseObject(JSONExtension.toJSONString(it), GoOutListEntity::class.java)
            Observable.just(res.list)
        }?.subscribe(object : RxSubscriber<List<GoOutListEntity.ListDTO>?>() {
            override fun _onNext(list: List<GoOutListEntity.ListDTO>?) {
                if (list != null && list.isNotEmpty()){
                    pageNum++
                }
                pageView.onNextPageSuccess(list)
            }

            override fun _onError(msg: String?) {
                pageView.onFail(msg)
            }
        })
    }
    companion object{
        /**
         * Both method names are sent as the first argument to doPost.
         */
        val LIST_METHOD         = "pp.clock.out_list"
        val ITEM_METHOD         = "pp.clock.card_info"
    }
}
