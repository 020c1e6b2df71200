/*
 * Fetches schedules from REJECTED_SCHEDULE_METHOD by overriding ScheduleViewModel.loadData. It
 * posts the token and the query time, turns the raw response back into JSON, parses that as
 * ScheduleListResponseEntity and returns expandList applied to its list.
 */
package com.dalrerel.cloudcoach.schedule.viewmodel

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.schedule.model.ScheduleEntity
import com.dalrerel.cloudcoach.schedule.model.ScheduleListResponseEntity

import io.reactivex.rxjava3.core.Observable

class RejectedScheduleViewModel(baseView: BaseView) : ScheduleViewModel(baseView) {
    override fun loadData(currTime: Long): Observable<List<ScheduleEntity>>? {
        val map: HashMap<String, Any> = HashMap()
        map["token"] = token
        // Milliseconds are cut to whole seconds and sent as a string, so 90500 becomes "90".
        map["query_time"] = (currTime / 1000).toString()
        return doPostNoDialog(REJECTED_SCHEDULE_METHOD, JSONExtension.toJSONString(map))
                ?.map { o: Any? ->
                    val entity = JSONExtension.parseObject(JSONExtension.toJSONString(o), ScheduleListResponseEntity::class.java)
                    expandList(entity.list)
                }
    }

    companion object {
        const val REJECTED_SCHEDULE_METHOD = "pp.schedule.schedule_refusal_list"
    }
}
