/*
 * Loads station messages page by page from the server list method, and marks one message through
 * an update call before opening its detail screen. firstPage resets the shared pageNo and nextPage
 * reuses it. Both build their parameters from pageNo, post them through request, and let calcPage
 * advance pageNo from the page the server reports. List results go to baseView cast as a PageView,
 * while editeMessage reports to view cast as a LoadSucessView. upPage has no body.
 */
package com.dalrerel.cloudcoach.clue.viewmodel

import com.dalrerel.cloudcoach.clue.model.StationMessageEntity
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

class StationMessageViewModel(baseView: BaseView) : ViewModel(baseView), PageLoad {
    /**
     * Sent as the "p" parameter. It is reset to 0 only by firstPage; after a response reporting
     * p=2, the next request sends p=3.
     */
    private var pageNo = 0

    companion object {
        const val LIST_METHOD = "pp.commonAi.message_list"
        const val UPDATA_MESSAGE = "pp.AppMessage.updateMessage"
    }

    override fun firstPage() {
        pageNo = 0
        // baseView must implement PageView, or this cast throws when the page is requested.
        val pageView = baseView as PageView<StationMessageEntity.ListEntity>
        request(getParams())?.subscribe(object : RxSubscriber<StationMessageEntity>() {
            override fun _onNext(t: StationMessageEntity?) {
                calcPage(t)

                pageView.onFirstPageSuccess(t?.list)
            }

            override fun _onError(msg: String?) {
                pageView.onFail(msg)
            }
        })
    }

    // The next request asks for the page after the one the server reported
    private fun calcPage(t: StationMessageEntity?) {
        // A missing response or missing page info counts as 0, so the following request sends p=1.
        pageNo = t?.pages?.p ?: 0
        pageNo += 1
    }

    private fun getParams(): String {
        val params = HashMap<String, String>()
        params["token"] = token
        // The value reflects the last calcPage, so nextPage must follow a successful firstPage or
        // nextPage to ask for a new page.
        params["p"] = "$pageNo"
        params["page"] = "10"
        return JSONExtension.toJSONString(params)
    }

    override fun nextPage() {
        val pageView = baseView as PageView<StationMessageEntity.ListEntity>
        request(getParams())?.subscribe(object : RxSubscriber<StationMessageEntity>() {
            override fun _onNext(t: StationMessageEntity?) {
                calcPage(t)
                pageView.onNextPageSuccess(t?.list)
            }

            override fun _onError(msg: String?) {
                pageView.onFail(msg)
            }
        })
    }

    override fun upPage() {
    }

    /**
     * Re-serializes the raw response to JSON, logs it and parses it into StationMessageEntity.
     * Returns null when doPostNoDialog does, and the callers' safe calls then subscribe nothing.
     */
    private fun request(paramsJson: String): Observable<StationMessageEntity>? {
        return doPostNoDialog(LIST_METHOD, paramsJson)
            ?.map { t ->
                val json = JSONExtension.toJSONString(t)
                Log.d("*******************", json)
                JSONExtension.parseObject(json, StationMessageEntity::class.java)
            }
    }

    /**
     * Sends the message id to the update method. Only on success does it report completion and
     * then open the detail screen with the item's sender, time, text and content.
     */
    fun editeMessage(item: StationMessageEntity.ListEntity?) {
        val p = HashMap<String, String>()
        p["token"] = token
        p["messageid"] = item?.id.toString()
        // Uses view rather than baseView, which must implement LoadSucessView for this cast to
        // hold.
        val load = view as LoadSucessView
        doPostNoDialog(UPDATA_MESSAGE, JSONExtension.toJSONString(p))
            ?.flatMap { t ->
                Observable.just(t.toString())
            }
            ?.subscribe(object : RxSubscriber<String>() {
                override fun _onNext(t: String?) {
                    load.loadSucessComplete(t)
                    AppManager.gotoStationDetail(
                        item?.from_realname,
                        item?.inputtime_str,
                        item?.text,
                        item?.content
                    )
                }

                override fun _onError(msg: String?) {
                    // On failure only loadFail runs, so the detail screen is not opened.
                    load.loadFail(msg)
                }
            })
    }
}
