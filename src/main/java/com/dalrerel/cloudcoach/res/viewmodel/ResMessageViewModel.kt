/*
 * Backs a screen of resource messages: a paged message list, a pull-to-refresh by time, accepting
 * or refusing a schedule invitation, and marking a message before opening its resource. Each
 * action builds a JSON map that carries the token, posts it under one of the method names below,
 * and reshapes the reply with Rx map or flatMap. The result goes to baseView, cast to the view
 * interface that action needs, or to view in editeMessage. The paging calls share pageNo:
 * firstPage resets it to 1, and each list reply moves it one past the page the server returned, so
 * nextPage asks for the following page.
 */
package com.dalrerel.cloudcoach.res.viewmodel

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.LoadSucessView
import com.dalrerel.cloudcoach.comm.view.PageView
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Log
import com.dalrerel.cloudcoach.im.viewmodel.PageLoad
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.res.entity.ResMessageEntity
import com.dalrerel.cloudcoach.schedule.model.ScheduleMessageEntity
import com.dalrerel.cloudcoach.schedule.model.ScheduleMessageHandleResultEntity
import com.dalrerel.cloudcoach.schedule.view.AcceptView
import com.dalrerel.cloudcoach.schedule.view.RefuseView

import io.reactivex.rxjava3.core.Observable

import org.greenrobot.eventbus.EventBus

/**
 * Implements PageLoad through firstPage and nextPage; upPage has an empty body.
 */
class ResMessageViewModel constructor(baseView: BaseView) : ViewModel(baseView),PageLoad{
    companion object {
        const val LIST_METHOD = "pp.resource.get_message_list"
        const val REFRESH_METHOD = "pp.schedule.schedule_log_pull_time"
        const val ACCEPT_OR_REFUSE_METHOD = "pp.schedule.schedule_consent_or_refusal"
        const val UPDATA_MESSAGE="pp.AppMessage.updateMessage"
    }

    /**
     * Page number sent as "p" by getParams; it is read when the request is built, so it must be
     * set before request is called.
     */
    private var pageNo = 1
    override fun firstPage() {
        this.pageNo = 1
        // Unchecked cast: only the PageView part is checked at run time, so a baseView that is not
        // a PageView throws ClassCastException here.
        val view =baseView as PageView<ResMessageEntity.ListEntity>
        var flowable = request(getParams())
        flowable?.subscribe(object : RxSubscriber<ResMessageEntity>() {
            override fun _onNext(t: ResMessageEntity?) {
                // The page is advanced before the view is told, so a nextPage call made from
                // onFirstPageSuccess already sends the next number.
                calcPage(t)
                view.onFirstPageSuccess(t?.list)
            }

            override fun _onError(msg: String?) {
                view.onFail(msg)
            }
        })

    }

    /**
     * Takes the page the server returned and moves one past it.
     * Example: p=2, total=5 gives 3, and p=5, total=5 gives 6, past the last page, so the last
     * page is not asked for again. A null response keeps the current page.
     */
    private fun calcPage(t: ResMessageEntity?) {
        val p = t?.p ?: return
        pageNo = p + 1
    }

    private fun getParams(): String {
        // Gives {"token": ..., "p": pageNo}; with pageNo 3 the "p" entry is "3".
        val map = HashMap<String, String>()
        map["token"] = token
        map["p"] = pageNo.toString()
        return JSONExtension.toJSONString(map)
    }

    override fun nextPage() {
        val view =baseView as PageView<ResMessageEntity.ListEntity>
        var flowable = request(getParams())
        flowable?.subscribe(object : RxSubscriber<ResMessageEntity>() {
            override fun _onNext(t: ResMessageEntity?) {
                calcPage(t)
                view.onNextPageSuccess(t?.list)
            }

            override fun _onError(msg: String?) {
                view.onFail(msg)
            }
        })
    }

    override fun upPage() {
    }

    fun refresh(pullTime: String?) {
        val view = baseView as RefreshListView<ResMessageEntity.ListEntity>
        val map = HashMap<String, String>()
        map["token"] = token
        // A null pullTime is sent as "0".
        map["pull_time"] = pullTime ?: "0"
        var flowable = doPostNoDialog(
            REFRESH_METHOD,
            JSONExtension.toJSONString(map)
        )
        flowable
            ?.map { s ->
                JSONExtension.parseObject(JSONExtension.toJSONString(s), ResMessageEntity::class.java).list
            }?.subscribe(object : RxSubscriber<List<ResMessageEntity.ListEntity>?>() {
                override fun _onNext(t: List<ResMessageEntity.ListEntity>?) {
                    view.refreshComplete(t)
                }

                override fun _onError(msg: String?) {
                    view.refreshFail(msg)
                }
            })

    }

    private fun request(paramsJson: String): Observable<ResMessageEntity>? {
        val flow = doPostNoDialog(
            LIST_METHOD,
            paramsJson
        )
        return flow
            ?.map { s ->
                val json = JSONExtension.toJSONString(s)
                Log.d("*******************", json)
                (JSONExtension.parseObject(json, ResMessageEntity::class.java))
            }
    }

    fun accept(id: String?) {
        val view=baseView as AcceptView
        val map = HashMap<String, String?>()
        map["token"] = token
        map["schedule_member_id"] = id ?: ""
        // Accept and refuse call the same method and differ by this status value; refuse also
        // sends reasons_refusal.
        map["status"] = "2"
        var flowable = doPost(ACCEPT_OR_REFUSE_METHOD, JSONExtension.toJSONString(map))
        flowable
            ?.map { s ->
                JSONExtension.parseObject(JSONExtension.toJSONString(s), ScheduleMessageHandleResultEntity::class.java)
                    .list
            }?.subscribe(object : RxSubscriber<ScheduleMessageEntity.ListEntity?>() {
                override fun _onNext(t: ScheduleMessageEntity.ListEntity?) {
                    // On success the handled schedule entry is posted on the default EventBus
                    // instead of being passed to the view; only failures reach AcceptView.
                    EventBus.getDefault().post(Event.OnHandleScheduleMessage(t))
                }

                override fun _onError(msg: String?) {
                    view.onAcceptFail(msg)
                }
            })
    }

    fun refuse(id: String?, reason: String?) {
        val map = HashMap<String, String?>()
        map["token"] = token
        map["schedule_member_id"] = id ?: ""
        map["status"] = "3"
        map["reasons_refusal"] = reason ?: ""
        val view=baseView as RefuseView
        var flowable = doPost(ACCEPT_OR_REFUSE_METHOD, JSONExtension.toJSONString(map))
        flowable
            ?.map { s ->
                (JSONExtension.parseObject(JSONExtension.toJSONString(s), ScheduleMessageHandleResultEntity::class.java)
                    .list)
            }?.subscribe(object : RxSubscriber<ScheduleMessageEntity.ListEntity?>() {
                override fun _onNext(t: ScheduleMessageEntity.ListEntity?) {
                    // As in accept, success goes out as an OnHandleScheduleMessage event and
                    // failure goes to RefuseView.
                    EventBus.getDefault().post(Event.OnHandleScheduleMessage(t))
                }

                override fun _onError(msg: String?) {
                    view.onRefuseFail(msg)
                }
            })
    }

    fun editeMessage(item: ResMessageEntity.ListEntity?) {
        val map = HashMap<String, String>()
        map["token"] = token
        // A null item or id becomes the text "null" through toString on the nullable value.
        map["messageid"] = item?.id.toString()
        // This cast uses view, not baseView as the other methods do.
        val view =this.view as LoadSucessView
        var flowable = doPost(UPDATA_MESSAGE, JSONExtension.toJSONString(map))
        flowable
            ?.flatMap { s ->
                Observable.just(s.toString())
            }?.subscribe(object : RxSubscriber<String>() {
                override fun _onNext(t: String?) {
                    view.loadSucessComplete(t)
                    // Opens the resource detail only after the update succeeded, using the item's
                    // resourceid.
                    AppManager.gotoReourceDetail(item?.resourceid)
                }

                override fun _onError(msg: String?) {
                    view.loadFail(msg)
                }
            })
    }

}
