/*
 * Sends weekly-report, note, task-check and summary-type requests to a backend by method name and
 * hands each result to the view held by the base class. Each public method builds a string map
 * that starts with the session token, serializes it to JSON, posts it through doPost or
 * doPostNoDialog, reshapes the reply in an Rx chain and calls a success or failure callback on the
 * view. The view is cast to whichever interface that method needs, so the screen must implement
 * every interface for the calls it makes. filterType and filterId are shared state read by
 * loadSummary and loadPlan, so a caller sets them before loading to narrow results to a department
 * or a member.
 */
package com.dalrerel.cloudcoach.weekly.viewmodel

import android.text.TextUtils
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.AddView
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.LoadListView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.comm.view.UpdateView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Log
import com.dalrerel.cloudcoach.weekly.entity.ReportSaveEntity
import com.dalrerel.cloudcoach.weekly.entity.SummeryTypeEntity
import com.dalrerel.cloudcoach.weekly.entity.WeeklyEntity
import com.dalrerel.cloudcoach.weekly.entity.WeeklyItemSubEntity
import com.dalrerel.cloudcoach.weekly.entity.WeeklyTypeEntity
import com.dalrerel.cloudcoach.weekly.view.AddNoteView
import com.dalrerel.cloudcoach.weekly.view.CheckTaskView
import io.reactivex.rxjava3.core.Observable
import org.greenrobot.eventbus.EventBus

class WeeklyPlanListViewModel(baseView: BaseView) : ViewModel(baseView) {

    /**
     * Backend method names sent with each post; METHOD serves both loadSummary and loadPlan, which
     * differ only in the which_weeks value they send.
     */
    companion object {
        const val METHOD = "pp.weekly.week_next_task"
        const val EDIT_METHOD = "pp.weekly.update_summery"
        const val SUMMERY_TYPE_LIST = "pp.weekly.summery_type_list"
        const val ADD_DUMMERY_MEGHOD = "pp.weekly.add_summery"
        const val ADD_NOTE_METHOD = "pp.weekly.note_add_save"
        const val CHECK_TASK = "pp.task.verify_task_id"
    }

    /**
     * Empty means no filter; "dep" sends filterId as inquire_dep_id, and any other non-empty value
     * sends it as inquire_member_id.
     */
    var filterType = ""
    var filterId = ""

    fun getSummeryType() {
        val params = HashMap<String, String>()
        params["token"] = token
        // Only the LoadListView part of this cast is checked at run time; the element type is
        // erased, so it cannot be verified here.
        val view = this.view as LoadListView<SummeryTypeEntity>
        // The post result is nullable; if it is null, the safe calls skip the whole chain and
        // neither loadComplete nor loadFail runs.
        doPostNoDialog(SUMMERY_TYPE_LIST, JSONExtension.toJSONString(params))
            ?.flatMap {
                // The reply object is serialized back to JSON and parsed as a list of
                // SummeryTypeEntity, and Observable.just emits that single list.
                Observable.just(
                    JSONExtension.parseArray(
                        JSONExtension.toJSONString(it),
                        SummeryTypeEntity::class.java
                    )
                )
            }
            ?.subscribe(object : RxSubscriber<List<SummeryTypeEntity>>() {
                override fun _onNext(t: List<SummeryTypeEntity>) {
                    view.loadComplete(t)
                }

                override fun _onError(msg: String) {
                    view.loadFail(msg)
                }
            })
    }

    fun addSummery(data: ReportSaveEntity?) {
        val view = baseView as AddView
        val params = HashMap<String, String>()
        params["token"] = token
        params["content"] = data?.content ?: ""
        params["date_time"] = data?.date_time ?: ""
        // Each of the three report labels maps to "day", "week" or "month"; a null data or any
        // other label leaves "type" out of the params entirely.
        when (data?.type) {
            "日报" -> params["type"] = "day"
            "周报" -> params["type"] = "week"
            "月报" -> params["type"] = "month"
        }
        doPost(ADD_DUMMERY_MEGHOD, JSONExtension.toJSONString(params))
            ?.map {
                // The reply is turned into a JSON string, logged and passed unchanged to
                // onAddSuccess.
                val data = JSONExtension.toJSONString(it)
                Log.d("***************", data)
                data
            }
            ?.subscribe(object : RxSubscriber<String>() {
                override fun _onNext(t: String) {
                    view.onAddSuccess(t)
                }

                override fun _onError(msg: String) {
                    view.onAddFail(msg)
                }
            })
    }

    fun editSummery(data: ReportSaveEntity?) {
        val view = baseView as UpdateView
        val params = HashMap<String, String>()
        params["token"] = token
        params["content"] = data?.content ?: ""
        params["date_time"] = data?.date_time ?: ""
        // A missing id is sent as an empty string rather than being left out.
        params["id"] = data?.id ?: ""
        when (data?.type) {
            "日报" -> params["type"] = "day"
            "周报" -> params["type"] = "week"
            "月报" -> params["type"] = "month"
        }
        doPost(EDIT_METHOD, JSONExtension.toJSONString(params))
            ?.map {
                val data = JSONExtension.toJSONString(it)
                Log.d("***************", data)
                data
            }
            ?.subscribe(object : RxSubscriber<String>() {
                override fun _onNext(t: String) {
                    // The update event goes out on the default EventBus before the view is told,
                    // carrying the id from the entity passed in, which may be null.
                    EventBus.getDefault().post(Event.OnUpdateReport(data?.id))
                    view.onUpdateSuccess(t)
                }

                override fun _onError(msg: String) {
                    view.onUpdateFail(msg)
                }
            })
    }

    fun saveNote(item: WeeklyItemSubEntity?, note: String?) {
        val view = baseView as AddNoteView
        val params = HashMap<String, String>()
        params["token"] = token
        params["note"] = note ?: ""
        // The note is tied to the item by type and type_id; a null item sends both as empty
        // strings.
        params["type"] = item?.type ?: ""
        params["type_id"] = item?.type_id ?: ""
        doPostNoDialog(ADD_NOTE_METHOD, JSONExtension.toJSONString(params))
            ?.map {
                val data = JSONExtension.toJSONString(it)
                Log.d("***************", data)
                data
            }
            ?.subscribe(object : RxSubscriber<String>() {
                override fun _onNext(t: String) {
                    view.onAddNoteSuccess()
                }

                override fun _onError(msg: String) {
                    view.onAddNoteFail(msg)
                }
            })
    }

    fun loadSummary(startTime: Long?, endTime: Long?) {
        val view = baseView as RefreshItemView<WeeklyEntity>
        val params = HashMap<String, String>()
        params["token"] = token
        // The millisecond time is converted to seconds by integer division, so 1700000000500
        // becomes "1700000000" and a null start sends "0".
        params["query_time"] = ((startTime ?: 0L) / 1000).toString()
        // which_weeks "0" is the only request difference from loadPlan, which sends "1" to the
        // same METHOD.
        params["which_weeks"] = "0"

        // The filter is read at call time, so a change to filterType or filterId takes effect on
        // the next load.
        if (!TextUtils.isEmpty(filterType)) {
            if (filterType == "dep") {
                params["inquire_dep_id"] = filterId
            } else {
                params["inquire_member_id"] = filterId
            }
        }
        doPostNoDialog(METHOD, JSONExtension.toJSONString(params))
            ?.map {
                val data = JSONExtension.toJSONString(it)
                Log.d("**************", data)
                // The reply is parsed as one WeeklyEntity and handed to refreshComplete; a failure
                // goes to refreshFail with its message.
                JSONExtension.parseObject(data, WeeklyEntity::class.java)
            }
            ?.subscribe(object : RxSubscriber<WeeklyEntity>() {
                override fun _onNext(t: WeeklyEntity) {
                    view.refreshComplete(t)
                }

                override fun _onError(msg: String) {
                    view.refreshFail(msg)
                }
            })
    }

    fun checkTask(id: String?) {
        val view = baseView as CheckTaskView
        val params = HashMap<String, String>()
        params["token"] = token
        // A null id is sent as an empty task_id.
        params["task_id"] = id ?: ""
        doPostNoDialog(CHECK_TASK, JSONExtension.toJSONString(params))
            ?.map {
                val data = JSONExtension.toJSONString(it)
                Log.d("**************", data)
                // The verification reply is parsed as a WeeklyTypeEntity and passed to
                // onCheckSuccess.
                JSONExtension.parseObject(data, WeeklyTypeEntity::class.java)
            }
            ?.subscribe(object : RxSubscriber<WeeklyTypeEntity>() {
                override fun _onNext(t: WeeklyTypeEntity) {
                    view.onCheckSuccess(t)
                }

                override fun _onError(msg: String) {
                    view.onCheckFail(msg)
                }
            })
    }

    fun loadPlan(startTime: Long?, endTime: Long?) {
        val view = baseView as RefreshItemView<WeeklyEntity>
        val params = HashMap<String, String>()
        params["token"] = token
        params["query_time"] = ((startTime ?: 0L) / 1000).toString()
        // which_weeks "1" distinguishes this request from loadSummary's "0"; the query time and
        // filter handling are the same.
        params["which_weeks"] = "1"

        if (!TextUtils.isEmpty(filterType)) {
            if (filterType == "dep") {
                params["inquire_dep_id"] = filterId
            } else {
                params["inquire_member_id"] = filterId
            }
        }
        doPostNoDialog(METHOD, JSONExtension.toJSONString(params))
            ?.map {
                val data = JSONExtension.toJSONString(it)
                Log.d("**************", data)
                JSONExtension.parseObject(data, WeeklyEntity::class.java)
            }
            ?.subscribe(object : RxSubscriber<WeeklyEntity>() {
                override fun _onNext(t: WeeklyEntity) {
                    view.refreshComplete(t)
                }

                override fun _onError(msg: String) {
                    view.refreshFail(msg)
                }
            })
    }

    fun queryUserInfo() {
        val view = baseView as RefreshItemView<Any>
        // refreshLoginUserInfo's result is subscribed with empty callbacks, so neither success nor
        // failure reaches the view.
        refreshLoginUserInfo()
            ?.subscribe(object : RxSubscriber<Any>() {
                override fun _onNext(t: Any) {

                }

                override fun _onError(msg: String) {

                }
            })
    }
}
