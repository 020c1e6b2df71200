/*
 * Loads the clock-in history page by page, refreshes a single record, and loads the list of clock
 * types. firstPage resets pageNum to 0 and nextPage raises it before sending. A failed nextPage
 * lowers it again, so pageNum stays at the last page that loaded. Both page methods send the
 * token, page number and fixed page size to the same list method. They re-parse the reply as
 * WorkData and hand only its list to the PageView. firstPage sends through doPost, while nextPage
 * and loadTypeData use doPostNoDialog.
 */
package com.dalrerel.cloudcoach.checkwork.viewmodel

import com.dalrerel.cloudcoach.checkwork.model.MyClockTypeEntity
import com.dalrerel.cloudcoach.checkwork.model.WorkData
import com.dalrerel.cloudcoach.comm.interface_.LoadPage
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.PageView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Log
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

class CheckWorkHistoryViewModel(baseView: BaseView): ViewModel(baseView), LoadPage {

    /**
     * Remote method names are kept in the companion object so they can be read without an
     * instance.
     */
    companion object{
        val LIST_METHOD = "pp.clock.card_list"
        val ITEM_METHOD = "pp.clock.card_info"
        val TYPE_LIST_METHOD = "pp.clock.type_list"
    }
    /**
     * Zero-based page index; pageSize stays at 20 and is sent with every page request.
     */
    private var pageNum = 0
    private var pageSize = 20

    override fun firstPage() {
        // The reset comes before the map is built, so a refresh after paging always requests page
        // 0 again.
        pageNum = 0
        val map = java.util.HashMap<String, Any>()
        map["token"] = token
        map["pageNum"] = pageNum.toString()
        map["pageSize"] = pageSize.toString()

        // The host view must implement PageView, otherwise this cast throws.
        val view = view as PageView<Any>
        doPost(
            LIST_METHOD,
            JSONExtension.toJSONString(map)
        )?.flatMap {
            Log.d("*********", JSONExtension.toJSONString(it))
            val data = JSONExtension.parseObject(JSONExtension.toJSONString(it), WorkData::class.java)
            // Only the list is passed on and the other WorkData fields are dropped; the list may
            // be null, so onFirstPageSuccess can receive null.
            return@flatMap Observable.just(data.list)
        }?.subscribe(object : RxSubscriber<List<WorkData.ListDTO>?>() {
            override fun _onNext(t: List<WorkData.ListDTO>?) {
                view.onFirstPageSuccess(t)
            }

            override fun _onError(msg: String) {
                view.onFail(msg)
            }
        })
    }

    fun refreshItem(id: String, work_type: String) {
        val map = java.util.HashMap<String, Any>()
        map["token"] = token
        map["clock_id"] = id.toString()
        map["work_type"] = work_type.toString()

        val view = view as RefreshItemView<WorkData.ListDTO>
        doPost(
            ITEM_METHOD,
            JSONExtension.toJSONString(map)
        )?.flatMap {
            Log.d("*********", JSONExtension.toJSONString(it))
            val data = JSONExtension.parseObject(JSONExtension.toJSONString(it), WorkData.ListDTO::class.java)
            // The parsed record takes the work_type it was requested with, so a refreshed item
            // keeps that type whatever the reply contains.
            data.work_type = work_type
            return@flatMap Observable.just(data)
        }?.subscribe(object : RxSubscriber<WorkData.ListDTO>() {
            override fun _onNext(t: WorkData.ListDTO) {
                view.refreshComplete(t)
            }

            override fun _onError(msg: String) {
                view.refreshFail(msg)
            }
        })
    }

    override fun nextPage() {
        val map = java.util.HashMap<String, Any>()
        // The page number is raised before the request is sent: right after firstPage it is 0, so
        // the first nextPage asks for page 1.
        pageNum++
        map["token"] = token
        map["pageNum"] = pageNum.toString()
        map["pageSize"] = pageSize.toString()

        val view = view as PageView<Any>
        doPostNoDialog(
            LIST_METHOD,
            JSONExtension.toJSONString(map)
        )?.flatMap {
            Log.d("*********", JSONExtension.toJSONString(it))
            val data = JSONExtension.parseObject(JSONExtension.toJSONString(it), WorkData::class.java)
            return@flatMap Observable.just(data.list)
        }?.subscribe(object : RxSubscriber<List<WorkData.ListDTO>?>() {
            override fun _onNext(t: List<WorkData.ListDTO>?) {
                view.onNextPageSuccess(t)
            }

            override fun _onError(msg: String) {
                // Rolls the page back so that retrying asks for the same page: if loading page 2
                // fails, pageNum returns to 1 and the next call asks for 2 again.
                pageNum--
                view.onFail(msg)
            }
        })
    }

    fun loadTypeData() {
        val map = java.util.HashMap<String, Any>()
        map["token"] = token
        val view = baseView as RefreshListView<MyClockTypeEntity>
        doPostNoDialog(
            TYPE_LIST_METHOD,
            JSONExtension.toJSONString(map)
        )?.map {
            JSONExtension.parseArray(
                JSONExtension.toJSONString(it),
                MyClockTypeEntity::class.java
            )
        }?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribeOn(Schedulers.newThread())
            ?.subscribe(object : RxSubscriber<List<MyClockTypeEntity>>() {
            override fun _onNext(t: List<MyClockTypeEntity>) {
                view.refreshComplete(t)
            }

            override fun _onError(msg: String) {
                view.refreshFail(msg)
            }
        })
    }
}
