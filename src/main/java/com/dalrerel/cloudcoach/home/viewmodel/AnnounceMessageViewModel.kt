/*
 * Drives the announcement screens: it loads the announcement list page by page, marks one message
 * updated before opening its detail, and fetches a single detail record. The paging state lives in
 * pageNo, which firstPage resets to 0 and each successful reply overwrites with the server's page
 * number plus one, so nextPage should follow a completed load. Each call posts a JSON map carrying
 * the token and turns the reply into a model class through a JSON round trip. It then reports
 * success or failure to the view, cast to the interface that screen needs.
 */
package com.dalrerel.cloudcoach.home.viewmodel

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.LoadSucessView
import com.dalrerel.cloudcoach.comm.view.PageView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.home.model.AnnounceDetailData
import com.dalrerel.cloudcoach.home.model.AnnounceMessageEntity
import com.dalrerel.cloudcoach.home.view.AnnounceDetailView
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Log
import com.dalrerel.cloudcoach.im.viewmodel.PageLoad
import com.dalrerel.cloudcoach.manager.AppManager

import io.reactivex.rxjava3.core.Observable

import java.util.HashMap

class AnnounceMessageViewModel(baseView: BaseView) : ViewModel(baseView), PageLoad {
    /**
     * Page number sent as p in the next request; it is 0 until the first reply arrives.
     */
    private var pageNo = 0
    override fun firstPage() {
        pageNo = 0
        // The view must implement PageView of ListEntity, or this cast throws.
        val pageView: PageView<AnnounceMessageEntity.ListEntity> =
            baseView as PageView<AnnounceMessageEntity.ListEntity>
        val tRRequest = request(params)
        tRRequest?.subscribe(object : RxSubscriber<AnnounceMessageEntity>() {
            override fun _onNext(t: AnnounceMessageEntity?) {
                calcPage(t)
                pageView.onFirstPageSuccess(t?.list)
            }

            override fun _onError(msg: String) {
                pageView.onFail(msg)
            }
        })
    }

    private fun calcPage(t: AnnounceMessageEntity?) {
        var p: Int
        // A reply without pages or p counts as page 0, so the counter becomes 1; a reply with p =
        // 2 makes the next request send p = 3.
        p = t?.pages?.p ?: 0
        pageNo = p
        pageNo += 1
    }

    private val params: String
        get() {
            val params: MutableMap<String, String?> =
                HashMap()
            // Rebuilt on every read, so it always carries the current pageNo; page fixes the page
            // size at 10 items.
            params["token"] = token
            params["p"] = pageNo.toString()
            params["page"] = "10"
            return JSONExtension.toJSONString(params)
        }

    override fun nextPage() {
        val pageView: PageView<AnnounceMessageEntity.ListEntity> =
            baseView as PageView<AnnounceMessageEntity.ListEntity>
        val tRRequest = request(params)
        tRRequest?.subscribe(object : RxSubscriber<AnnounceMessageEntity>() {
            override fun _onNext(t: AnnounceMessageEntity?) {
                calcPage(t)
                pageView.onNextPageSuccess(t?.list)
            }

            override fun _onError(msg: String) {
                pageView.onFail(msg)
            }
        })
    }

    private fun request(paramsJson: String?): Observable<AnnounceMessageEntity>? {
        // If doPostNoDialog returns null, the whole chain is null and callers skip subscribing, so
        // neither success nor failure reaches the view.
        return doPostNoDialog(LIST_METHOD, paramsJson)?.map { o: Any ->
            val s = JSONExtension.toJSONString(o)
            Log.d("*******************", s)
            JSONExtension.parseObject(s, AnnounceMessageEntity::class.java)
        }
    }

    /**
     * 更新消息后跳转到公告详情
     */
    fun editeMessage(item: AnnounceMessageEntity.ListEntity?) {
        val params: MutableMap<String, String?> =
            HashMap()
        params["token"] = token
        // A null item or id becomes the text "null" here through toString.
        params["messageid"] = item?.id.toString()
        val loadView = view as LoadSucessView
        doPostNoDialog(UPDATA_MESSAGE, JSONExtension.toJSONString(params))
            ?.flatMap<String> { o: Any ->
                Observable.just(
                    o.toString()
                )
            }
            ?.subscribe(object : RxSubscriber<String?>() {
                // The view is notified first, and only after the update succeeds does the app move
                // to the detail screen; on error there is no navigation.
                override fun _onNext(t: String?) {
                    loadView.loadSucessComplete(t)
                    AppManager.gotoAnnounceDetail(item?.id)
                }

                override fun _onError(msg: String) {
                    loadView.loadFail(msg)
                }
            })
    }

    /**
     * 获取公告详情
     */
    fun getDetailData(id: String?) {
        val params: MutableMap<String, String?> =
            HashMap()
        params["token"] = token
        // The key here is message_id, while the update call uses messageid.
        params["message_id"] = id.toString()
        val detailView = view as AnnounceDetailView
        doPostNoDialog(ANNOUNCE_DETAIL_METHOD, JSONExtension.toJSONString(params))
            ?.flatMap { o: Any? ->
                Observable.just(
                    JSONExtension.parseObject(
                        JSONExtension.toJSONString(o),
                        AnnounceDetailData::class.java
                    )
                )
            }
            ?.subscribe(object : RxSubscriber<AnnounceDetailData>() {
                override fun _onNext(t: AnnounceDetailData?) {
                    detailView.onAnnounceSuccess(t)
                }

                override fun _onError(msg: String) {
                    detailView.onAnnounceFail(msg)
                }
            })
    }

    /**
     * Upward paging is not supported; the call does nothing.
     */
    override fun upPage() {}

    companion object {
        // 获取历史公告
        const val LIST_METHOD = "pp.index.announce_list"

        // 更新公告消息
        const val UPDATA_MESSAGE = "pp.AppMessage.updateMessage"

        // 公告详情
        const val ANNOUNCE_DETAIL_METHOD = "PP.index.get_announce_detail"
    }
}
