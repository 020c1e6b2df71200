/*
 * Loads summary messages a page at a time and sends an update for one message before opening its
 * detail screen. firstPage and nextPage both build JSON parameters from the shared pageNo and post
 * them through request, which turns the response into a ClockMessageEntity. calcPage then moves
 * pageNo to the page after the one the server reported. firstPage resets pageNo to 0, so it has to
 * run before nextPage.
 */
package com.dalrerel.cloudcoach.weekly.viewmodel

import com.dalrerel.cloudcoach.checkwork.model.ClockMessageEntity
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.LoadSucessView
import com.dalrerel.cloudcoach.comm.view.PageView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Log
import com.dalrerel.cloudcoach.im.viewmodel.PageLoad
import com.dalrerel.cloudcoach.manager.AppManager

import io.reactivex.rxjava3.core.Observable

class WeeklyMessageListViewModel(baseView: BaseView) : ViewModel(baseView), PageLoad {

    companion object {
        const val LIST_METHOD = "pp.AppMessage.getSummeryMessage"
        const val UPDATA_MESSAGE = "pp.AppMessage.updateMessage"
    }

    /**
     * Page number sent with the next list request: 0 for the first page, and after each response
     * the server's page_num plus one.
     */
    private var pageNo = 0

    override fun firstPage() {
        pageNo = 0
        val view = baseView as PageView<ClockMessageEntity.ListEntity>
        request(getParams())?.subscribe(object : RxSubscriber<ClockMessageEntity>() {
            override fun _onNext(t: ClockMessageEntity?) {
                calcPage(t)
                view.onFirstPageSuccess(t?.list)
            }

            override fun _onError(msg: String?) {
                view.onFail(msg)
            }
        })
    }

    /**
     * For example, a response with page_num 2 sets pageNo to 3, and a null response or missing
     * page_num sets it to 1.
     */
    private fun calcPage(t: ClockMessageEntity?) {
        pageNo = t?.page_num ?: 0
        pageNo++
    }

    private fun getParams(): String {
        val kv = HashMap<String, Any?>()
        kv["token"] = token
        kv["page_num"] = pageNo.toString()
        // Each request asks for a fixed ten entries.
        kv["page_count"] = "10"
        return JSONExtension.toJSONString(kv)
    }

    override fun upPage() {

    }

    /**
     * Nothing here checks for an end of list, so every call sends a request with the current
     * pageNo.
     */
    override fun nextPage() {
        val view = baseView as PageView<ClockMessageEntity.ListEntity>
        request(getParams())?.subscribe(object : RxSubscriber<ClockMessageEntity>() {
            override fun _onNext(t: ClockMessageEntity?) {
                calcPage(t)
                view.onNextPageSuccess(t?.list)
            }

            override fun _onError(msg: String?) {
                view.onFail(msg)
            }
        })
    }

    /**
     * Turns the raw response into JSON text and parses it back as ClockMessageEntity. If
     * doPostNoDialog returns null, the callers subscribe to nothing and the view gets no callback.
     */
    private fun request(paramsJson: String): Observable<ClockMessageEntity>? {
        return doPostNoDialog(LIST_METHOD, paramsJson)
            ?.map {
                val json = JSONExtension.toJSONString(it)
                Log.d("*******************", json)
                JSONExtension.parseObject(
                    json,
                    ClockMessageEntity::class.java
                )
            }
    }

    /**
     * Posts an update for message id. On success it gives the response text to the view and then
     * navigates using rel_id and id. On failure it only calls loadFail, so no navigation happens.
     */
    fun editeMessage(id: String?, rel_id: String?) {
        val body = HashMap<String, Any?>()
        body["token"] = token
        body["messageid"] = id.toString()
        val view = this.view as LoadSucessView
        doPostNoDialog(UPDATA_MESSAGE, JSONExtension.toJSONString(body))
            ?.flatMap {
                return@flatMap Observable.just(it.toString())
            }?.subscribe(object : RxSubscriber<String>() {
                override fun _onNext(t: String?) {
                    view.loadSucessComplete(t)
                    AppManager.messageListgotoSummeryDetail(rel_id, id)
                }
                override fun _onError(msg: String?) {
                    view.loadFail(msg)
                }
            })
    }
}
