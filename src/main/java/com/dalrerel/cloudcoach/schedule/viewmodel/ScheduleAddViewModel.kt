/*
 * Backs the add-schedule screen with two requests: loadScheduleType fetches schedule types for a
 * RefreshListView, and save submits the caller's fields with the token. A successful save posts
 * six EventBus refresh events and only then notifies the SaveView. Each method casts the view when
 * it is called, so the host must implement the matching interface.
 */
package com.dalrerel.cloudcoach.schedule.viewmodel

import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.schedule.model.ScheduleTypeEntity
import com.dalrerel.cloudcoach.schedule.view.SaveView

import io.reactivex.rxjava3.core.Observable

import org.greenrobot.eventbus.EventBus

class ScheduleAddViewModel(baseView: BaseView) : ViewModel(baseView) {
    fun loadScheduleType() {
        val map: MutableMap<String, Any?> = HashMap()
        map["token"] = token
        // The view must implement RefreshListView, or this cast fails before any request is sent.
        val refreshView: RefreshListView<Any> = view as RefreshListView<Any>
        doPostNoDialog(SCHEDULE_TYPE_METHOD, JSONExtension.toJSONString(map))
                ?.flatMap { o -> Observable.just(JSONExtension.parseArray(JSONExtension.toJSONString(o), ScheduleTypeEntity::class.java)) }
                ?.subscribe(object : RxSubscriber<MutableList<ScheduleTypeEntity?>?>() {
                    override fun _onNext(t: MutableList<ScheduleTypeEntity?>?) {
                        refreshView.refreshComplete(t as List<Any>?)
                    }

                    override fun _onError(msg: String) {
                        refreshView.refreshFail(msg)
                    }
                })
    }

    fun save(data: HashMap<String, Any>) {
        // Writes the token into the caller's own map, so the caller's data also gains this key.
        data["token"] = token
        val saveView: SaveView = baseView as SaveView
        doPost(SAVE_METHOD, JSONExtension.toJSONString(data))
                ?.map { o: Any? -> JSONExtension.toJSONString(o) }
                ?.subscribe(object : RxSubscriber<String?>() {
                    override fun _onNext(t: String?) {
                        //刷新日程详情页面
                        EventBus.getDefault().post(Event.OnScheduleDetailRefresh())
                        //刷新日程列表页面
                        EventBus.getDefault().post(Event.onAddScheduleSuccess())
                        //刷新待办转成日程后列表的状态
                        EventBus.getDefault().post(Event.OnTaskToScheduleSuccess())
                        //刷新周汇报列表
                        EventBus.getDefault().post(Event.OnRefreshWeeklyList())
                        //客户项目漏斗
                        EventBus.getDefault().post(Event.OnPrijectFunnelRefresh())
                        // IOA智能推荐
                        EventBus.getDefault().post(Event.OnCreatRefrashReconmendListBack())
                        saveView.onSaveSuccess(t)
                    }

                    override fun _onError(msg: String) {
                        saveView.onSaveFail(msg)
                    }
                })
    }

    companion object {
        const val SCHEDULE_TYPE_METHOD = "pp.schedule.schedule_type"
        const val SAVE_METHOD = "pp.schedule.schedule_add_or_save"
    }
}
