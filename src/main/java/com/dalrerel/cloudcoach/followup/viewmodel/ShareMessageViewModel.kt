/*
 * Loads a paged list of shared messages, and updates a single message, on behalf of a page view.
 * firstPage resets the page counter and nextPage reuses it; both build their request body from the
 * current counter through params, post it through request, and hand the parsed list to the view.
 * Each successful response moves the counter to the returned page number plus one, so nextPage
 * depends on an earlier firstPage or nextPage having succeeded. editeMessage posts an update for
 * one item and reports the raw response text to a LoadSucessView.
 */
package com.dalrerel.cloudcoach.followup.viewmodel

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.LoadSucessView
import com.dalrerel.cloudcoach.comm.view.PageView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Log
import com.dalrerel.cloudcoach.im.viewmodel.PageLoad
import com.dalrerel.cloudcoach.project.model.ProjectMessageEntity

import io.reactivex.rxjava3.core.Observable

import java.util.HashMap

/**
 * 分享留言
 */
class ShareMessageViewModel(baseView: BaseView): ViewModel(baseView), PageLoad {
    /**
     * Page to ask for on the next load; starts at 1 and is rewritten by calcPage after each
     * successful response.
     */
    private var pageNo: Int = 1

    override fun firstPage() {
        pageNo = 1
        // Throws ClassCastException if the view given to the constructor is not a PageView.
        val view = (baseView as PageView<ProjectMessageEntity.ListEntity>)
        request(params)?.subscribe(object :
            RxSubscriber<ProjectMessageEntity>() {
            override fun _onNext(t: ProjectMessageEntity?) {
                calcPage(t)
                view.onFirstPageSuccess(t?.list)
            }

            override fun _onError(message: String?) {
                view.onFail(message)
            }

        })


    }

    /**
     * Takes the page number from the server instead of counting locally. A reply with page_num 3
     * sets the counter to 4, and a null reply or a missing page_num gives 0 + 1 = 1.
     */
    private fun calcPage(t: ProjectMessageEntity?) {
        this.pageNo = t?.page_num ?: 0
        this.pageNo += 1
    }

    /**
     * Rebuilt on every read, so it always carries the current pageNo; the page size is fixed at
     * 10, and both numbers are sent as strings.
     */
    private val params: String
        get() {
            val map: MutableMap<String, Any?> = HashMap()
            map["token"] = token
            map["page_num"] = "${this.pageNo}"
            map["page_count"] = "10"
            return JSONExtension.toJSONString(map)
        }

    override fun nextPage() {
        val view = (baseView as PageView<ProjectMessageEntity.ListEntity>)
        request(params)?.subscribe(object :
            RxSubscriber<ProjectMessageEntity>() {
            override fun _onNext(t: ProjectMessageEntity?) {
                calcPage(t)
                view.onNextPageSuccess(t?.list)
            }

            override fun _onError(message: String?) {
                view.onFail(message)
            }

        })
    }

    override fun upPage() {

    }

    /**
     * Serializes the response object back to JSON, logs it and parses it into
     * ProjectMessageEntity. Returns null when doPostNoDialog returns null.
     */
    private fun request(paramsJson: String?): Observable<ProjectMessageEntity>? {
        return doPostNoDialog(LIST_METHOD, paramsJson)
                ?.map { jsonObject ->
                val tempJson = JSONExtension.toJSONString(jsonObject)
                    Log.d("*******************", tempJson)
                val entity = JSONExtension.parseObject(
                    tempJson,
                    ProjectMessageEntity::class.java
                )
                entity
            }

    }

    fun editeMessage(item: ProjectMessageEntity.ListEntity?) {
        val param: MutableMap<String, Any?> = HashMap()
        param["token"] = token
        // A null item or id is sent as the string "null".
        param["messageid"] = item?.id.toString()

        val view = (this.view as LoadSucessView)
        doPost(
            UPDATA_MESSAGE,
            JSONExtension.toJSONString(param)
        )?.flatMap<String?> { `object` -> Observable.just(`object`.toString()) }
            ?.subscribe(object :
                RxSubscriber<String?>() {
                override fun _onNext(t: String?) {
                    view.loadSucessComplete(t)
                }

                override fun _onError(message: String?) {
                    view.loadFail(message)
                }

            })
    }

    companion object{
        const val LIST_METHOD = "pp.AppMessage.getShareMessage"
        const val UPDATA_MESSAGE = "pp.AppMessage.updateMessage"
    }
}
