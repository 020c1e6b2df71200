/*
 * Drives a schedule message screen: it pages through the message list, refreshes it by pull time,
 * accepts or refuses invitations, and updates a single message before opening its schedule detail.
 * Each action casts baseView (or view) to the interface it reports to, so the attached view must
 * implement that interface or the cast throws ClassCastException. Each request posts
 * JSON-serialized parameters and turns the generic response into an entity by serializing it to
 * JSON and parsing it back. Results reach the view through RxSubscriber callbacks. pageNo is the
 * shared state: firstPage resets it, calcPage advances it, and the params getter reads it, so
 * firstPage must run before nextPage.
 */
package com.dalrerel.cloudcoach.schedule.viewmodel

import com.dalrerel.cloudcoach.comm.model.Event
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
import com.dalrerel.cloudcoach.schedule.model.ScheduleMessageEntity
import com.dalrerel.cloudcoach.schedule.model.ScheduleMessageHandleResultEntity
import com.dalrerel.cloudcoach.schedule.view.AcceptView
import com.dalrerel.cloudcoach.schedule.view.RefuseView
import com.dalrerel.cloudcoach.schedule.view.UpdateView
import io.reactivex.rxjava3.core.Observable
import org.greenrobot.eventbus.EventBus

class ScheduleMessageViewModel(baseView: BaseView) : ViewModel(baseView),
    PageLoad {
    /**
     * Sent as p in the next list request. firstPage resets it to 1, and after each page response
     * calcPage recomputes it from the server's page info.
     */
    private var pageNo = 1

    override fun firstPage() {
        pageNo = 1
        val view = baseView as PageView<ScheduleMessageEntity.ListEntity>
        // calcPage runs before the view is notified, so pageNo already points past the received
        // page when onFirstPageSuccess fires. A null response passes a null list to the view.
        request(params)?.subscribe(object : RxSubscriber<ScheduleMessageEntity?>() {
            override fun _onNext(t: ScheduleMessageEntity?) {
                calcPage(t)
                view.onFirstPageSuccess(t?.list)
            }

            override fun _onError(msg: String?) {
                view.onFail(msg)
            }
        })
    }

    fun updateItem(
        list: ArrayList<ScheduleMessageEntity.ListEntity>,
        item: ScheduleMessageEntity.ListEntity?) {
        val view = baseView as UpdateView
        // Replaces in place every entry whose id equals the item's id, keeping its position, so
        // list order is preserved. The caller's list itself is mutated and handed to
        // onUpdateSuccess. With no scheduler applied, this runs synchronously on the calling
        // thread.
        Observable.just(item)
            .map {
                val size = list.size
                if (size > 0) {
                    for (i in 0 until size) {
                        if (list[i].id == item?.id) {
                            list.removeAt(i)
                            if (item != null) {
                                list.add(i,item)
                            }
                        }
                    }
                }
                list
            }
            .subscribe(object : RxSubscriber<List<ScheduleMessageEntity.ListEntity>>() {
                override fun _onNext(t: List<ScheduleMessageEntity.ListEntity>) {
                    view.onUpdateSuccess(t)
                }

                override fun _onError(msg: String?) {
                    view.onUpdateFail(msg)
                }
            })
    }

    private fun calcPage(t: ScheduleMessageEntity?) {
        val p = t?.pages?.p
        // For example, p "2" with p_count "5" sets pageNo to 2, and since 5 >= 2 it becomes 3.
        // With no page info, both values are 0 and pageNo ends at 1. A non-numeric value makes
        // Integer.parseInt throw.
        pageNo = if (t != null && p != null) {
            Integer.parseInt(p)
        } else {
            0
        }
        val pageCount = if (t != null && t.pages != null && t.pages?.p_count != null) {
            Integer.parseInt(t.pages?.p_count)
        } else {
            0
        }
        if (pageCount >= pageNo) {
            pageNo++
        }
    }

    override fun upPage() {

    }

    /**
     * Recomputed on every read, so it carries pageNo as it stands at request time: "1" right after
     * firstPage, then whatever calcPage left.
     */
    private val params: String
        private get() {
            val params = HashMap<String, Any>()
            params["token"] = token
            params["p"] = pageNo.toString()
            return JSONExtension.toJSONString(params)!!
        }

    override fun nextPage() {
        val view = baseView as PageView<ScheduleMessageEntity.ListEntity>
        request(params)?.subscribe(object : RxSubscriber<ScheduleMessageEntity?>() {
            override fun _onNext(t: ScheduleMessageEntity?) {
                // Same handling as firstPage, but the list goes to onNextPageSuccess. pageNo is
                // advanced again from this response.
                calcPage(t)
                view.onNextPageSuccess(t?.list)
            }

            override fun _onError(msg: String?) {
                view.onFail(msg)
            }
        })
    }
    fun refresh(pullTime: String?) {
        val view = baseView as RefreshListView<ScheduleMessageEntity.ListEntity>
        val params = HashMap<String, Any>()
        params["token"] = token
        // A null pull time is sent as "0". This path reads and writes no paging state, and the
        // view receives only the entity's list.
        params["pull_time"] = if (pullTime != null) pullTime else "0"
        doPostNoDialog(REFRESH_METHOD, JSONExtension.toJSONString(params))
            ?.map { o: Any? ->
                val obj = JSONExtension.parseObject(
                    JSONExtension.toJSONString(o),
                    ScheduleMessageEntity::class.java
                )
                obj.list
            }?.subscribe(object : RxSubscriber<List<ScheduleMessageEntity.ListEntity>?>() {
                override fun _onNext(t: List<ScheduleMessageEntity.ListEntity>?) {
                    view.refreshComplete(t)
                }

                override fun _onError(msg: String?) {
                    view.refreshFail(msg)
                }
            })
    }

    /**
     * Shared by firstPage and nextPage. The response is logged as its JSON text, then parsed into
     * a ScheduleMessageEntity.
     */
    private fun request(paramsJson: String): Observable<ScheduleMessageEntity?>? {
        return doPostNoDialog(LIST_METHOD, paramsJson)
            ?.map({ o: Any? ->
                val t = JSONExtension.toJSONString(o)
                Log.d("*******************", t)
                JSONExtension.parseObject(
                    t,
                    ScheduleMessageEntity::class.java
                )
            }
            )
    }

    fun accept(id: String?) {
        val view = baseView as AcceptView
        val params = HashMap<String, Any>()
        params["token"] = token
        params["schedule_member_id"] = if (id != null) id else ""
        // Status "2" marks acceptance, and refuse sends "3" to the same method. A null id is sent
        // as an empty string.
        params["status"] = "2"
        doPost(ACCEPT_OR_REFUSE_METHOD, JSONExtension.toJSONString(params))
            ?.map { o: Any? ->
                val resultEntity = JSONExtension.parseObject(
                    JSONExtension.toJSONString(o),
                    ScheduleMessageHandleResultEntity::class.java
                )
                resultEntity.list
            }?.subscribe(object : RxSubscriber<ScheduleMessageEntity.ListEntity?>() {
                override fun _onNext(t: ScheduleMessageEntity.ListEntity?) {
                    // The updated entry is broadcast on the default EventBus before the accepting
                    // view is told, so other subscribers see it as well.
                    EventBus.getDefault().post(Event.OnHandleScheduleMessage(t))
                view.onAcceptSuccess(t)
                }

                override fun _onError(msg: String?) {
                    view.onAcceptFail(msg)
                }
            })
    }

    fun refuse(id: String?,reson:String?) {
        val params = HashMap<String, Any>()
        params["token"] = token
        params["schedule_member_id"] = if (id != null) id else ""
        // The refusal reason travels in reasons_refusal, and a null reason is sent as an empty
        // string.
        params["status"] = "3"
        params["reasons_refusal"] = if (reson != null) reson else ""
        val view = baseView as RefuseView
        doPost(ACCEPT_OR_REFUSE_METHOD, JSONExtension.toJSONString(params))
            ?.map { o: Any? ->
                val resultEntity = JSONExtension.parseObject(
                    JSONExtension.toJSONString(o),
                    ScheduleMessageHandleResultEntity::class.java
                )
                resultEntity.list
            }?.subscribe(object : RxSubscriber<ScheduleMessageEntity.ListEntity?>() {
                override fun _onNext(t: ScheduleMessageEntity.ListEntity?) {
                    // On success only the event is posted. The RefuseView is called only on
                    // failure.
                    EventBus.getDefault().post(Event.OnHandleScheduleMessage(t))
                }

                override fun _onError(msg: String?) {
                    view.onRefuseFail(msg)
                }
            })
    }

    fun editeMessage(item: ScheduleMessageEntity.ListEntity?) {
        val params = HashMap<String, Any>()
        params["token"] = token
        // A null item or id becomes the string "null" here, because toString is called on the
        // nullable value.
        params["messageid"] = item?.id.toString()
        val view = view as LoadSucessView
        doPostNoDialog(UPDATA_MESSAGE, JSONExtension.toJSONString(params))
            ?.flatMap { o: Any? -> Observable.just(o.toString()) }
            ?.subscribe(object : RxSubscriber<String>() {
                override fun _onNext(t: String?) {
                    view.loadSucessComplete(t)
                    // Navigation to the item's schedule detail happens only after the update call
                    // succeeds and the view has received the response text.
                    AppManager.gotoScheduleDetail(item?.schedule_id)
                }

                override fun _onError(msg: String?) {
                    view.loadFail(msg)
                }
            })
    }

    /**
     * Remote method names passed as the first argument to doPost and doPostNoDialog.
     */
    companion object {
        //日程消息列表
        const val LIST_METHOD = "pp.schedule.schedule_log_list"
        /**
         * Used by editeMessage. Its response is passed to the view as a plain string.
         */
        const val UPDATA_MESSAGE = "pp.AppMessage.updateMessage"
        //下拉刷新
        const val REFRESH_METHOD = "pp.schedule.schedule_log_pull_time"

        //操作日程邀请  指定 status 为accept 或者 refuse
        const val ACCEPT_OR_REFUSE_METHOD = "pp.schedule.schedule_consent_or_refusal"
    }

}
