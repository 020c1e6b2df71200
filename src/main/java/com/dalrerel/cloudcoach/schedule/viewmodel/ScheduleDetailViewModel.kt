/*
 * Drives the schedule detail screen: loadData fetches one schedule by id, delSchedule removes it
 * and complete posts COMPLETE_METHOD for it. Each of the three reports to a different view
 * interface, which the host must implement. loadData remembers the id so that refresh can re-run
 * the same request later. Success paths also post EventBus events so that list and funnel screens
 * reload.
 */
package com.dalrerel.cloudcoach.schedule.viewmodel

import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.DelView
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.comm.view.UpdateView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.schedule.model.ScheduleDetail

import org.greenrobot.eventbus.EventBus

class ScheduleDetailViewModel(baseView: BaseView) : ViewModel(baseView) {
    /**
     * Set only by loadData; delSchedule and complete do not change it, so refresh reloads the
     * schedule that was loaded last.
     */
    private var id: String? = null
    fun loadData(id: String?) {
        this.id = id
        val view: LoadItemView<ScheduleDetail?> = baseView as LoadItemView<ScheduleDetail?>
        val map: MutableMap<String, Any?> = HashMap()
        map["token"] = token
        // A null id is sent as an empty string rather than left out.
        map["schedule_id"] = id ?: ""
        doPostNoDialog(DETAIL_METHOD, JSONExtension.toJSONString(map))
                ?.map { o: Any? -> JSONExtension.parseObject(JSONExtension.toJSONString(o), ScheduleDetail::class.java) }
                ?.subscribe(object : RxSubscriber<ScheduleDetail?>() {
                    override fun _onNext(t: ScheduleDetail?) {
                        view.loadComplete(t)
                    }

                    override fun _onError(msg: String) {
                        view.loadFail(msg)
                    }
                })
    }

    fun delSchedule(id: String?) {
        val view: DelView = baseView as DelView
        val map: MutableMap<String, Any?> = HashMap()
        map["token"] = token
        map["schedule_id"] = id ?: ""
        doPostNoDialog(DELETE_METHOD, JSONExtension.toJSONString(map))
                ?.map { o: Any? -> JSONExtension.toJSONString(o) }
                ?.subscribe(object : RxSubscriber<String?>() {
                    override fun _onNext(t: String?) {
                        // The view is told first and the list and funnel refresh events follow;
                        // complete uses the opposite order.
                        view.onDelSuccess(t)
                        EventBus.getDefault().post(Event.onUpdateScheduleListSuccess())
                        // 刷新项目漏斗页面
                        EventBus.getDefault().post(Event.OnPrijectFunnelRefresh())
                    }

                    override fun _onError(msg: String) {
                        view.onDelFail(msg)
                    }
                })
    }

    fun complete(id: String?) {
        // This is comm.view.UpdateView, not the schedule.view.UpdateView interface of the same
        // name.
        val view: UpdateView = baseView as UpdateView
        val map: MutableMap<String, Any?> = HashMap()
        map["token"] = token
        map["schedule_id"] = id ?: ""
        // Uses doPost, whereas the other two requests here use doPostNoDialog.
        doPost(COMPLETE_METHOD, JSONExtension.toJSONString(map))
                ?.map { o: Any? -> JSONExtension.toJSONString(o) }
                ?.subscribe(object : RxSubscriber<String?>() {
                    override fun _onNext(t: String?) {
                        EventBus.getDefault().post(Event.OnScheduleDetailRefresh())
                        EventBus.getDefault().post(Event.onUpdateScheduleListSuccess())
                        view.onUpdateSuccess(t)
                    }

                    override fun _onError(msg: String) {
                        view.onUpdateFail(msg)
                    }
                })
    }

    fun refresh() {
        // Skips the reload when the stored id is null or empty, so calling refresh before any
        // loadData does nothing.
        if (id == null || id!!.isEmpty()) return
        loadData(id)
    }

    companion object {
        const val DETAIL_METHOD = "pp.schedule.schedule_particulars"
        const val DELETE_METHOD = "pp.schedule.schedule_del"
        const val COMPLETE_METHOD = "pp.schedule.schedule_achieve_or_reopen"
    }
}
