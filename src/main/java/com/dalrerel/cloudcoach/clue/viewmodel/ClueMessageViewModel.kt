/*
 * Loads clue messages page by page and marks a single message through a separate call. firstPage
 * resets pageNo to 0, while nextPage reuses the current value. Both post through request, which
 * re-serializes the raw response and parses it into a ClueMessageEntity. calcPage then advances
 * pageNo from the server's reported page before the PageView receives the list. editeMessage posts
 * one message id and, on success, notifies the LoadSucessView and opens the clue detail.
 */
package com.dalrerel.cloudcoach.clue.viewmodel

import com.dalrerel.cloudcoach.clue.model.ClueMessageEntity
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

class ClueMessageViewModel(baseView: BaseView) : ViewModel(baseView), PageLoad {


    /**
     * Starts at zero; after each successful response it holds the server's page plus one, which is
     * the p value for the next request.
     */
    private var pageNo = 0


    companion object {
        const val LIST_METHOD: String = "pp.clue.clue_message"
        const val UPDATA_MESSAGE: String = "pp.AppMessage.updateMessage"
    }


    override fun firstPage() {

        pageNo = 0
        val pageView = baseView as PageView<ClueMessageEntity.ListEntity>
        request(
            getParams()
        )?.subscribe(object : RxSubscriber<ClueMessageEntity?>() {
            override fun _onNext(t: ClueMessageEntity?) {
                calcPage(t)
                pageView.onFirstPageSuccess(t?.list)

            }

            override fun _onError(msg: String) {
                pageView.onFail(msg)
            }
        })
    }

    /**
     * Example: a pages.p of 2 makes pageNo 3, and a missing pages or p makes it 1. A failed
     * request leaves pageNo unchanged, so nextPage asks for the same page again.
     */
    private fun calcPage(t: ClueMessageEntity?) {
        pageNo =
            if (t?.pages != null)
                t.pages?.p ?: 0
            else 0
        pageNo += 1
    }

    private fun getParams(): String {

        val map = HashMap<String, Any>()
        map["token"] = token
        // Both the page number and the page size go as strings, and the size is fixed at 10.
        map["p"] = pageNo.toString()
        map["page"] = "10"

        val paramsJson = JSONExtension.toJSONString(map)
        return paramsJson
    }


    override fun upPage() {

    }

    /**
     * Unlike firstPage, this does not reset pageNo and relies on the value calcPage left.
     */
    override fun nextPage() {
        val pageView = baseView as PageView<ClueMessageEntity.ListEntity>
        request(
            getParams()
        )?.subscribe(object : RxSubscriber<ClueMessageEntity?>() {
            override fun _onNext(t: ClueMessageEntity?) {
                calcPage(t)
                pageView.onNextPageSuccess(t?.list)
            }

            override fun _onError(msg: String) {
                pageView.onFail(msg)
            }
        })
    }


    private fun request(paramsJson: String) = doPostNoDialog(
        method = LIST_METHOD,
        param = paramsJson
    )?.map {

        // The raw response is turned back into JSON and logged before it is parsed into the
        // entity.
        val parseJson = JSONExtension.toJSONString(it)
        Log.d("*******************", parseJson)

        JSONExtension.parseObject(
            parseJson,
            ClueMessageEntity::class.java
        )
    }

    fun editeMessage(item: ClueMessageEntity.ListEntity?) {

        val map = HashMap<String, Any>()
        map["token"] = token
        // Kotlin's nullable toString turns this into the text "null" when item or its id is null.
        map["messageid"] = item?.id.toString()

        val loadSucessView = view as LoadSucessView
        doPost(
            method = UPDATA_MESSAGE, param = JSONExtension.toJSONString(map)
        )?.flatMap {
            Observable.just(it.toString())
        }?.subscribe(object : RxSubscriber<String?>() {
            // Navigation to the clue detail happens only after the update succeeds and uses the
            // item's rel_id.
            override fun _onNext(t: String?) {
                loadSucessView.loadSucessComplete(t)
                AppManager.gotoClueDetail(item?.rel_id)
            }

            override fun _onError(msg: String) {
                loadSucessView.loadFail(msg)
            }

        })

    }


}
