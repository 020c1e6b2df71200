/*
 * Loads the schedule for one user at a given time and shows the entries for that day. The request
 * sends the time in whole seconds and first moves the inherited calendars to that time and calls
 * initTime. The reply is parsed, run through expandList and then filtered to the entries whose
 * dayKey matches the requested day. The distinct dayKeys of all entries replace pointList before
 * the filtered list reaches LoadListView.
 */
package com.dalrerel.cloudcoach.res.viewmodel

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.LoadListView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Log
import com.dalrerel.cloudcoach.schedule.model.ScheduleEntity
import com.dalrerel.cloudcoach.schedule.model.ScheduleListResponseEntity
import com.dalrerel.cloudcoach.schedule.viewmodel.ScheduleViewModel

import java.text.SimpleDateFormat

class ResViewExpertScheduleViewModel constructor(baseView: BaseView) : ScheduleViewModel(baseView) {

    companion object {
        /**
        * 获取日程
        */
        const val METHOD = "pp.resource.search_list"
    }

    fun loadData(id: String?, currTime: Long?) {
        val map = HashMap<String, String>()
        map["token"] = token
        map["user"] = id ?: ""
        // Milliseconds become whole seconds by integer division: 90_500 gives "90", and a null
        // time gives "0".
        map["timestamp"] = ((currTime?:0L)/1000).toString()
        val view =baseView as LoadListView<ScheduleEntity>
        // Both calendars are set before the request, so expandList and the day filter below see
        // the requested time.
        startCalendar?.timeInMillis=currTime?:0L
        currCalendar.timeInMillis=currTime?:0L
        initTime()
        (doPostNoDialog(METHOD, JSONExtension.toJSONString(map))
            ?.map { str ->
                val json = JSONExtension.toJSONString(str)
                val list=expandList(JSONExtension.parseObject(json, ScheduleListResponseEntity::class.java).list)
                Log.d("**", json)
                list
            })?.map { list ->
                val sdf = SimpleDateFormat("yyyy-MM-dd");
                val dayKey = sdf.format(currTime)
                // Only entries whose dayKey equals the requested day in yyyy-MM-dd form are passed
                // on.
                val currList = list?.filter { it.dayKey == dayKey }
                val map = HashMap<String, String>()
                // Using dayKey as both key and value drops duplicates, so pointList gets each day
                // once; a null dayKey is stored as the empty string, and the HashMap does not keep
                // the list's order.
                list?.forEach {
                    map.put(it.dayKey ?: "", it.dayKey ?: "")
                }
                pointList.clear()
                pointList.addAll(map.values.toList())
                currList
            }?.subscribe(object : RxSubscriber<List<ScheduleEntity?>?>() {
                override fun _onNext(t: List<ScheduleEntity?>?) {
                    view.loadComplete(t)
                }

                // Errors are passed to the view's loadFail, as the other schedule loads do.
                override fun _onError(msg: String?) {
                    view.loadFail(msg)
                }

            })
    }
}
