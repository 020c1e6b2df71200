/*
 * Loads follow-up messages page by page for a PageView and marks one message as updated for a
 * LoadSucessView. firstPage and nextPage share pageNo and hasNext. Each request sends the current
 * pageNo, and calcPage then advances both from the page info in the response. firstPage must run
 * before nextPage to reset the counters. Every list response passes through request, which turns
 * the raw result into a ClueMessageEntity.
 */
package com.dalrerel.cloudcoach.comm.viewmodel

import android.annotation.SuppressLint
import com.dalrerel.cloudcoach.clue.model.ClueMessageEntity
import com.dalrerel.cloudcoach.clue.model.ClueMessageEntity.ListEntity
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.LoadSucessView
import com.dalrerel.cloudcoach.comm.view.PageView
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Log
import com.dalrerel.cloudcoach.im.viewmodel.PageLoad
import io.reactivex.rxjava3.core.Observable

class CommentMessageViewModel(baseView: BaseView) : ViewModel(baseView), PageLoad {

    companion object {
        const val LIST_METHOD = "pp.followup.followup_message"
        const val UPDATA_MESSAGE = "pp.AppMessage.updateMessage"
    }

    /**
     * Page number sent as "p" in the next list request; after a response it holds the next page to
     * ask for.
     */
    private var pageNo = 0
    /**
     * Becomes false once the server reports no page beyond the current one; nextPage then sends no
     * more requests.
     */
    private var hasNext = true

    override fun firstPage() {
        pageNo = 0
        hasNext = true
        @Suppress("UNCHECKED_CAST")
        val view = baseView as PageView<ListEntity>
        request(getParams())?.subscribe(object : RxSubscriber<ClueMessageEntity>() {
            override fun _onNext(t: ClueMessageEntity?) {
                calcPage(t)
                view.onFirstPageSuccess(t?.list)
            }

            override fun _onError(msg: String?) {
                view.onFail(msg)
            }

        })
    }

    /**
     * Takes the page number from the response (0 when absent) and moves on only if the total page
     * count is larger. Example: p=1 and p_count=3 give hasNext true and pageNo 2; p=3 and
     * p_count=3 give hasNext false, and pageNo stays 3.
     */
    private fun calcPage(t: ClueMessageEntity?) {
        pageNo = if (t?.pages?.p != null) {
            t.pages!!.p!!
        } else {
            0
        }
        hasNext = (t?.pages?.p_count ?: 0) > pageNo
        if (hasNext) pageNo++
    }

    override fun upPage() {

    }

    private fun getParams(): String {
        val params: MutableMap<String, Any?> = HashMap()
        params["token"] = token
        params["p"] = pageNo.toString()
        return JSONExtension.toJSONString(params)
    }

    override fun nextPage() {
        @Suppress("UNCHECKED_CAST")
        val view = baseView as PageView<ListEntity>
        // With no further pages the view still gets a null list, so it can end its loading state
        // without a network call.
        if (!hasNext) {
            view.onNextPageSuccess(null)
            return
        }
        request(getParams())?.subscribe(object : RxSubscriber<ClueMessageEntity>() {
            override fun _onNext(t: ClueMessageEntity?) {
                calcPage(t)
                view.onNextPageSuccess(t?.list)
            }

            override fun _onError(msg: String?) {
                view.onFail(msg)
            }

        })
    }

    private fun request(paramsJson: String): Observable<ClueMessageEntity>? {
        // Serializes the raw result back to JSON and parses it into ClueMessageEntity, logging the
        // JSON on the way.
        return doPostNoDialog(LIST_METHOD, paramsJson)?.map {
            val json = JSONExtension.toJSONString(it)
            Log.d("*******************", json)
            val m = JSONExtension.parseObject(json, ClueMessageEntity::class.java)
            m
        }
    }


    /**
     * 编辑
     */
    @SuppressLint("CheckResult")
    fun editeMessage(item: ListEntity?) {
        val params: MutableMap<String, Any?> = HashMap()
        params["token"] = token
        params["messageid"] = item?.id.toString()
        val view = getView() as LoadSucessView
        // The update result reaches the view only as its string form.
        doPost(UPDATA_MESSAGE, JSONExtension.toJSONString(params))?.flatMap {
            Observable.just(it.toString());
        }?.subscribe(object : RxSubscriber<String>() {
            override fun _onNext(t: String?) {
                view.loadSucessComplete(t)
            }

            override fun _onError(msg: String?) {
                view.loadFail(msg)
            }
        })
    }

}
