/*
 * Pages leave records from the server and refreshes a single clock entry for the attached view.
 * firstPage resets the shared pageNum to 0, and nextPage reuses it. Each posts token, pageNum and
 * pageSize as JSON to LIST_METHOD, then re-serializes the reply and parses it into
 * AskOfLeaveListEntity to hand its list to the view. pageNum advances only after a non-empty page
 * arrives, so a nextPage following firstPage asks for the page after the last non-empty one.
 * refreshItem is independent of paging and reports through RefreshItemView.
 */
package com.dalrerel.cloudcoach.checkwork.viewmodel

import com.dalrerel.cloudcoach.checkwork.model.AskOfLeaveListEntity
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

class AskForLeaveListViewModel(baseView: BaseView) : ViewModel(baseView), LoadPage {
    /**
     * pageSize is fixed at 20 and sent as text on every list request.
     */
    private var pageSize = 20
    private var pageNum = 0

    override fun firstPage() {
        pageNum = 0
        val params: MutableMap<String, String> = HashMap()
        params["token"] = token
        params["pageNum"] = pageNum.toString() + ""
        params["pageSize"] = pageSize.toString() + ""
        // The type argument is erased, so this cast checks only that the view implements PageView;
        // a view without that interface throws ClassCastException here.
        val pageView = view as PageView<AskOfLeaveListEntity.ListDTO>
        // Because of the safe call, if doPost returns null nothing is subscribed and neither
        // callback reaches the view.
        doPost(
            LIST_METHOD,
            JSONExtension.toJSONString(params))?.flatMap { o: Any ->
            Log.d("*********", JSONExtension.toJSONString(o))
            // The reply is turned back into a JSON string and parsed into AskOfLeaveListEntity,
            // keeping only its list, which may be null.
            Observable.just(
                JSONExtension.parseObject(
                    JSONExtension.toJSONString(o), AskOfLeaveListEntity::class.java
                ).list
            )
        }?.subscribe(object : RxSubscriber<List<AskOfLeaveListEntity.ListDTO>?>() {
            override fun _onNext(t: List<AskOfLeaveListEntity.ListDTO>?) {
                // Example: firstPage sends pageNum 0, gets 20 rows and moves pageNum to 1. An
                // empty or null list leaves it at 0, so the next request repeats page 0.
                if (t != null && t.size > 0) pageNum++
                pageView.onFirstPageSuccess(t)
            }

            override fun _onError(msg: String) {
                pageView.onFail(msg)
            }
        })
    }


    fun refreshItem(id: String) {
        val params: MutableMap<String, String> = HashMap()
        params["token"] = token
        params["clock_id"] = id.toString() + ""
        // Results go to RefreshItemView, not PageView, so a view that uses both paging and refresh
        // must implement both interfaces.
        val pageView = view as RefreshItemView<WorkData.ListDTO>
        doPost(
            ITEM_METHOD,
            JSONExtension.toJSONString(params)
        )?.flatMap { o: Any ->
            Log.d("*********", JSONExtension.toJSONString(o))
            // The reply is parsed as a single WorkData.ListDTO row, so the server's object must
            // carry that row's keys at its top level.
            Observable.just(
                JSONExtension.parseObject(
                    JSONExtension.toJSONString(o), WorkData.ListDTO::class.java
                )
            )
        }?.subscribe(object : RxSubscriber<WorkData.ListDTO>() {
            override fun _onNext(t: WorkData.ListDTO) {
                pageView.refreshComplete(t)
            }

            override fun _onError(msg: String) {
                pageView.refreshFail(msg)
            }
        })
    }

    override fun nextPage() {
        val params: MutableMap<String, String> = HashMap()
        params["token"] = token
        params["pageNum"] = pageNum.toString() + ""
        params["pageSize"] = pageSize.toString() + ""
        // Cast with Any as the type argument; the list handed to onNextPageSuccess is still the
        // parsed ListDTO list.
        val pageView = view as PageView<Any>
        doPostNoDialog(
            LIST_METHOD,
            JSONExtension.toJSONString(params)
        )?.flatMap { o: Any ->
            Log.d("*********", JSONExtension.toJSONString(o))
            Observable.just(
                JSONExtension.parseObject(
                    JSONExtension.toJSONString(o), AskOfLeaveListEntity::class.java
                ).list
            )
        }?.subscribe(object : RxSubscriber<List<AskOfLeaveListEntity.ListDTO>?>() {
            override fun _onNext(t: List<AskOfLeaveListEntity.ListDTO>?) {
                // Same advance rule as firstPage: a non-empty page moves pageNum on and an empty
                // one keeps it, so repeated calls past the end keep asking for the same page.
                if (t != null && t.size > 0) pageNum++
                pageView.onNextPageSuccess(t)
            }

            override fun _onError(msg: String) {
                pageView.onFail(msg)
            }
        })
    }


    /**
     * Method names passed as the first argument of doPost and doPostNoDialog; LIST_METHOD serves
     * both paging calls, and ITEM_METHOD serves only refreshItem.
     */
    companion object {
        //请假记录列表方法
        val LIST_METHOD = "pp.clock.leave_list"

        //单条打卡信息请求方法
        val ITEM_METHOD = "pp.clock.card_info"
    }
}
