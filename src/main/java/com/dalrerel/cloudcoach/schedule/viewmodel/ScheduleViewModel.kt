/*
 * Fetches schedules, filter trees and keyword search results from a remote API and hands each
 * result to the view interface that the base view is cast to. Calendar paging shares three
 * calendars: startCalendar and endCalendar mark the first day of the earliest and latest month
 * loaded so far, and currCalendar holds the month or day being fetched now. loadData posts the
 * query, and expandList turns each schedule into one entry per day it touches in currCalendar's
 * month. The pagers then keep one month of entries, while loadRange keeps one day and records the
 * marked days in pointList. firstPage or loadRange place the bounds on month starts, and upMonth
 * and nextMonth step outward from them.
 */
package com.dalrerel.cloudcoach.schedule.viewmodel

import android.text.TextUtils
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.LoadListView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Log
import com.dalrerel.cloudcoach.schedule.model.FilterEntity
import com.dalrerel.cloudcoach.schedule.model.ScheduleEntity
import com.dalrerel.cloudcoach.schedule.model.ScheduleListResponseEntity
import com.dalrerel.cloudcoach.schedule.view.FilterSubView
import com.dalrerel.cloudcoach.schedule.view.FilterView
import com.dalrerel.cloudcoach.schedule.view.PageView
import com.dalrerel.cloudcoach.utils.DateUtils
import io.reactivex.rxjava3.core.Observable
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

open class ScheduleViewModel(baseView: BaseView) : ViewModel(baseView) {
    companion object {
        /**
         * Remote method names, each sent with a JSON body holding the token and the query fields
         * built below.
         */
        const val LIST_METHOD = "pp.schedule.schedule_member_all"
        const val FILTER_METHOD = "pp.schedule.schedule_dep_member"
        const val GET_SUB_METHOD = "pp.schedule.schedule_dep_member_list"
        const val SEARCH_NAME_METHOD = "pp.schedule.schedule_all_list"

        const val MORE_ID = "-1"
    }

    /**
     * When parentId is non-empty it scopes filter and list queries: a parentType of "dep" sends it
     * as a department id, and any other value, null included, sends it as a member id.
     */
    var parentId: String? = null
    var parentType: String? = null
    /**
     * Distinct "yyyy-MM-dd" keys of days in the loaded month that have at least one entry;
     * loadRange replaces its contents when a response arrives.
     */
    var pointList = ArrayList<String>()
    /**
     * The instant whose month expandList expands; each paging method sets it before calling
     * loadData, and expandList reads it only when the response is mapped.
     */
    protected var currCalendar = Calendar.getInstance()
    /**
     * Last parsed response of loadFilter, assigned inside the response mapping.
     */
    var filterData: FilterEntity? = null
    /**
     * Sent as type_id by loadData only when non-empty.
     */
    var scheduleId: String? = null

    /**
     * Searches schedules by title; the raw response list goes to the view as is, with no per-day
     * expansion, and a null list is passed through as null.
     */
    fun search(keyword: String?) {
        // The unchecked cast throws ClassCastException when the base view does not implement
        // LoadListView.
        val view = this.baseView as LoadListView<ScheduleEntity>
        val postData = HashMap<String, Any?>()
        postData["token"] = token
        // A null keyword is sent as an empty string.
        postData["title_seek"] = if (keyword == null) "" else keyword
        doPost(
            SEARCH_NAME_METHOD,
            JSONExtension.toJSONString(postData)
        )?.map {
            // The response is re-serialised to JSON and parsed into ScheduleListResponseEntity,
            // whose list field is what the view receives.
            JSONExtension.parseObject(
                JSONExtension.toJSONString(it),
                ScheduleListResponseEntity::class.java
            ).list
        }?.subscribe(object : RxSubscriber<List<ScheduleEntity>?>() {
            override fun _onNext(t: List<ScheduleEntity>?) {
                view.loadComplete(t)
            }

            override fun _onError(msg: String) {
                view.loadFail(msg)
            }
        })
    }


    /**
     * Loads the children of one filter node. isDept set to true sends subId as a department id,
     * while false or null sends it as a member id, and a null subId becomes an empty string.
     */
    fun loadFilterSubList(subId: String?, isDept: Boolean?) {
        val view = this.baseView as FilterSubView

        val postData = HashMap<String, Any?>()
        postData["token"] = token
        if (isDept == true) {
            postData["inquire_dep_id"] = if (subId == null) "" else subId
        } else {
            postData["inquire_member_id"] = if (subId == null) "" else subId
        }


        doPost(
            GET_SUB_METHOD,
            JSONExtension.toJSONString(postData)
        )?.map {
            val jsonStr = JSONExtension.toJSONString(it)
            val filterEntity =
                JSONExtension.parseObject(
                    jsonStr,
                    FilterEntity::class.java
                )
            Log.d("***********", jsonStr)
            filterEntity
        }?.subscribe(object : RxSubscriber<FilterEntity>() {
            override fun _onNext(t: FilterEntity?) {
                view.onLoadSubSuccess(t?.list)
            }

            override fun _onError(msg: String) {
                view.onLoadSubFail(msg)
            }
        })
    }


    /**
     * Loads the top-level filter tree, scoped by parentId and parentType like loadData, caches it
     * in filterData and reports it to the FilterView.
     */
    fun loadFilter() {
        val view = this.baseView as FilterView

        val postData = HashMap<String, Any?>()
        postData["token"] = token
        if (!TextUtils.isEmpty(parentId)) {
            if (parentType == "dep") {
                postData["inquire_dep_id"] = if (parentId == null) "" else parentId!!
            } else {
                postData["inquire_member_id"] = if (parentId == null) "" else parentId!!
            }
        }
        doPost(FILTER_METHOD, JSONExtension.toJSONString(postData))?.map {
            val jsonStr = JSONExtension.toJSONString(it)
            // Assigned from the response thread, so filterData stays as it was until a response
            // arrives and stays unchanged on error.
            filterData = JSONExtension.parseObject(
                jsonStr,
                FilterEntity::class.java
            )
            Log.d("***********", jsonStr)
            filterData
        }?.subscribe(object : RxSubscriber<FilterEntity?>() {
            override fun _onNext(t: FilterEntity?) {
                view.onFilterSuccess(t)
            }

            override fun _onError(msg: String) {
                view.onFilterFail(msg)
            }
        })
    }

    /**
     * Loads the month before startCalendar. With startCalendar on March 1, currCalendar becomes
     * February 1, the expanded list keeps entries whose monthKey equals February's "yyyy-MM", and
     * startCalendar then moves to February 1.
     */
    fun upMonth() {
        val view = this.baseView as PageView
        currCalendar.time = Date(startCalendar!!.timeInMillis)
        currCalendar!!.add(Calendar.MONTH, -1)
        loadData(currCalendar.timeInMillis)?.map {
            val simpleDateFormat = SimpleDateFormat("yyyy-MM")
            val filterList = it.filter { item ->
                item.monthKey == simpleDateFormat.format(currCalendar.timeInMillis)
            }
            // The bound moves inside the success mapping, so a failed request leaves startCalendar
            // in place and calling again retries the same month.
            startCalendar!!.add(Calendar.MONTH, -1)
            filterList
        }?.subscribe(object : RxSubscriber<List<ScheduleEntity>>() {
            override fun _onNext(t: List<ScheduleEntity>) {
                view.onUpPageSuccess(t)
            }

            override fun _onError(msg: String) {
                view.onFail(msg)
            }
        })
    }


    /**
     * Mirror of upMonth: loads the month after endCalendar and reports it as the next page.
     */
    fun nextMonth() {

        val view = this.baseView as PageView

        currCalendar.time = Date(endCalendar!!.timeInMillis)
        currCalendar.add(Calendar.MONTH, 1)

        loadData(currCalendar.timeInMillis)?.map {
            // Moved only when the response is mapped, so endCalendar advances one month per
            // successful load.
            endCalendar!!.add(Calendar.MONTH, 1)
            val simpleDateFormat = SimpleDateFormat("yyyy-MM")
            val filterList = it.filter { item ->
                item.monthKey == simpleDateFormat.format(currCalendar.timeInMillis)
            }
            filterList
        }?.subscribe(object : RxSubscriber<List<ScheduleEntity>>() {
            override fun _onNext(t: List<ScheduleEntity>) {
                view.onNextPageSuccess(t)
            }

            override fun _onError(msg: String) {
                view.onFail(msg)
            }
        })

    }

    /**
     * Paging bounds: after initTime each sits at 00:00:00 on day one of its month, and they move
     * apart by a month per successful upMonth or nextMonth.
     */
    protected var startCalendar: Calendar? = Calendar.getInstance()
    protected var endCalendar: Calendar? = Calendar.getInstance()

    /**
     * Moves both bounds to hour, minute and second zero on the first day of their own month;
     * milliseconds are not reset.
     */
    protected fun initTime() {
        startCalendar!!.set(Calendar.HOUR_OF_DAY, 0)
        startCalendar!!.set(Calendar.MINUTE, 0)
        startCalendar!!.set(Calendar.SECOND, 0)
        startCalendar!!.set(Calendar.DAY_OF_MONTH, startCalendar!!.getActualMinimum(Calendar.DAY_OF_MONTH))
        endCalendar!!.set(Calendar.HOUR_OF_DAY, 0)
        endCalendar!!.set(Calendar.MINUTE, 0)
        endCalendar!!.set(Calendar.SECOND, 0)
        endCalendar!!.set(Calendar.DAY_OF_MONTH, startCalendar!!.getActualMinimum(Calendar.DAY_OF_MONTH))
    }


    /**
     * Restarts paging at the current month: both bounds are recreated from now and reset to its
     * first day, so the window covers one month and the view gets that month's entries.
     */
    fun firstPage() {

        startCalendar = Calendar.getInstance()
        endCalendar = Calendar.getInstance()
        initTime()
        currCalendar.time = Date(startCalendar!!.timeInMillis)

        val view = this.baseView as PageView
        loadData(currCalendar.timeInMillis)?.map {
            val simpleDateFormat = SimpleDateFormat("yyyy-MM")
            val filterList = it.filter { item ->
                item.monthKey == simpleDateFormat.format(currCalendar.timeInMillis)
            }
            filterList
        }?.subscribe(object : RxSubscriber<List<ScheduleEntity>>() {
            override fun _onNext(t: List<ScheduleEntity>) {
                view.onFirstPageSuccess(t)
            }

            override fun _onError(msg: String) {
                view.onFail(msg)
            }
        })
    }


    /**
     * Loads the month containing currTime but gives the view only the entries of currTime's own
     * day. The bounds move to that month's first day while currCalendar keeps currTime, which
     * expandList then uses for the month.
     */
    fun loadRange(currTime: Long) {

        val view = this.baseView as LoadListView<ScheduleEntity>
        startCalendar!!.time = Date(currTime)
        endCalendar!!.time = Date(currTime)
        currCalendar.time = Date(currTime)
        initTime()
        loadData(currTime)?.map {

            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
            // Matches on dayKey, so only the per-day copies made for currTime's calendar day pass.
            val filterList = it.filter { item ->
                item.dayKey == simpleDateFormat.format(currTime)
            }

            // Days of the month that have at least one schedule
            val datePoint = HashMap<String, String>()
            // Keying by dayKey drops duplicates: entries on the 3rd, the 3rd and the 5th leave two
            // keys. expandList adds only copies that matched a time case, so each key is a day
            // with a schedule. A null dayKey is stored as an empty string.
            for (item in it) {
                datePoint[item.dayKey?:""] = item.dayKey?:""
            }

            // Replaced in place, so anything holding pointList sees the new days; HashMap gives no
            // order to the values.
            pointList.clear()
            pointList.addAll(datePoint.values)

            filterList
        }?.subscribe(object : RxSubscriber<List<ScheduleEntity>>() {
            override fun _onNext(t: List<ScheduleEntity>) {
                view.loadComplete(t)
            }

            override fun _onError(msg: String) {
                view.loadFail(msg)
            }
        })
    }

    /**
     * Posts the month-list query for currTime and maps the response through expandList; open so
     * subclasses can supply the list another way.
     */
    open fun loadData(currTime: Long): Observable<List<ScheduleEntity>>? {
        val postData = HashMap<String, Any?>()
        postData["token"] = token
        // The server takes seconds: 1700000000123 ms is sent as "1700000000".
        postData["query_time"] = (currTime / 1000).toString()
        if (!TextUtils.isEmpty(scheduleId)) postData["type_id"] = scheduleId
        if (!TextUtils.isEmpty(parentId)) {
            if (parentType == "dep") {
                postData["inquire_dep_id"] = if (parentId == null) "" else parentId!!
            } else {
                postData["inquire_member_id"] = if (parentId == null) "" else parentId!!
            }
        }

        // Uses doPostNoDialog, unlike search and the filter loads, which call doPost.
        return doPostNoDialog(LIST_METHOD, JSONExtension.toJSONString(postData))?.map {
            val jsonStr = JSONExtension.toJSONString(it)
            Log.d("***********", jsonStr)
            val data = JSONExtension.parseObject(jsonStr, ScheduleListResponseEntity::class.java)
            expandList(data.list)
        }
    }

    // Splits every schedule into one entry per day of the month in currCalendar
    @Throws(CloneNotSupportedException::class)
    protected fun expandList(list: List<ScheduleEntity>?): List<ScheduleEntity> {

        // Formatters are built per call; dayFormat keys and compares days, and monthFormat gives
        // the monthKey used by the pagers.
        val dayFormat = SimpleDateFormat("yyyy-MM-dd")
        val monthFormat = SimpleDateFormat("yyyy-MM")
        val listResult = ArrayList<ScheduleEntity>()
        val monthCalendar = Calendar.getInstance()
        monthCalendar.timeInMillis = currCalendar.timeInMillis
        // Number of days in currCalendar's month, such as 29 for February in a leap year; each day
        // from 1 to maxDay is visited once.
        val maxDay = monthCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)

        val dayCalendar = Calendar.getInstance()
        val dataMap = HashMap<String, ArrayList<ScheduleEntity>>()
        // dayCalendar starts at midnight of currCalendar's date and then has only its day of month
        // changed in the loop.
        dayCalendar.time = Date(currCalendar.timeInMillis)
        dayCalendar.set(Calendar.HOUR_OF_DAY, 0)
        dayCalendar.set(Calendar.MILLISECOND, 0)
        dayCalendar.set(Calendar.SECOND, 0)
        dayCalendar.set(Calendar.MINUTE, 0)


        val timeFormat = SimpleDateFormat("HH:mm")

        val now = Calendar.getInstance()

        for (i in 1..maxDay) {
            dayCalendar.set(Calendar.DAY_OF_MONTH, i.toInt())
            val dayStart = dayCalendar.timeInMillis
            // A fixed 24-hour window; dayEnd is the next midnight, and the range checks below
            // include it.
            val dayEnd = dayStart + 24 * 60 * 60 * 1000
            // Each day number is a new key, so the block runs once per day and builds that day's
            // list.
            dataMap.getOrPut(i.toString()) {
                val tempList = ArrayList<ScheduleEntity>()
                if (list != null) {
                    for (item in list) {
                        // Server times are in seconds and become milliseconds here; a missing time
                        // counts as 0.
                        val begin = (item.begin_time?.toLong() ?: 0) * 1000
                        val end = (item.end_time?.toLong() ?: 0) * 1000
                        // A fresh copy per day keeps each day's labels apart; a
                        // CloneNotSupportedException thrown here reaches the subscriber through
                        // the Observable's error path.
                        val scheduleEntity = item.clone() as ScheduleEntity

                        // The four cases are tried in order, and an item matching none is left out
                        // for this day. An item from the 3rd at 22:00 to the 5th at 09:00 gives
                        // "22:00" plus the start label on the 3rd, the all-day label on the 4th
                        // and "09:00" plus the end label on the 5th. When both ends fall inside
                        // the window it gives "HH:mm - HH:mm". The date-equality checks keep a
                        // start or end exactly at the next midnight from counting for this day.
                        if (begin < dayStart && end > dayEnd) {
                            scheduleEntity.begin_time_str = "全天"
                            scheduleEntity.timeStr = "全天"
                            tempList.add(scheduleEntity)
                        } else if (dayStart <= begin && begin <= dayEnd &&
                            dayStart <= end && end <= dayEnd
                        ) {
                            scheduleEntity.begin_time_str = timeFormat.format(begin)
                            scheduleEntity.end_time_str = timeFormat.format(end)
                            scheduleEntity.timeStr =
                                scheduleEntity.begin_time_str + " - " + scheduleEntity.end_time_str
                            tempList.add(scheduleEntity)
                        } else if (dayStart <= begin && begin <= dayEnd &&
                            dayFormat.format(dayStart) == dayFormat.format(begin)
                        ) {
                            scheduleEntity.begin_time_str = timeFormat.format(begin)
                            scheduleEntity.end_time_str = "开始"
                            scheduleEntity.timeStr =
                                scheduleEntity.begin_time_str + scheduleEntity.end_time_str
                            tempList.add(scheduleEntity)
                        } else if (dayStart <= end && end <= dayEnd &&
                            dayFormat.format(dayStart) == dayFormat.format(end)
                        ) {
                            scheduleEntity.begin_time_str = timeFormat.format(end)
                            scheduleEntity.end_time_str = "结束"
                            scheduleEntity.timeStr =
                                scheduleEntity.begin_time_str + scheduleEntity.end_time_str
                            tempList.add(scheduleEntity)
                        }

                        // week, dayKey, monthKey and day are set on the copy whether or not it was
                        // added; only added copies reach the result.
                        scheduleEntity.week = DateUtils.getWeekOfDateNew(Date(dayStart))
                        scheduleEntity.dayKey = dayFormat.format(dayStart)
                        scheduleEntity.monthKey = monthFormat.format(dayStart)
                        item.week = DateUtils.getWeekOfDateNew(Date(dayStart))
                        // The day matching the device's current date gets the fixed label string
                        // and isToday true; every other day shows its day-of-month number.
                        if (DateUtils.isSameDay(now.time, Date(dayStart))) {
                            scheduleEntity.day = "今天"
                            scheduleEntity.isToday = true
                        } else {
                            scheduleEntity.day = dayCalendar.get(Calendar.DAY_OF_MONTH).toString()
                            scheduleEntity.isToday = false
                        }
                        scheduleEntity.dayKey = dayFormat.format(dayStart)
                        scheduleEntity.monthKey = monthFormat.format(dayStart)

                    }

                }
                tempList
            }

        }
        // Appends the per-day lists in day order 1 to maxDay, so the result is sorted by day and
        // keeps the input order within a day.
        for (i in 1..maxDay) {
            val list = dataMap[i.toString()]

            list?.let {
                listResult.addAll(it)
            }
        }
        return listResult
    }

    /**
     * Labels one schedule against currCalendar's date. If it starts and ends on that date it gets
     * "HH:mm - HH:mm", if it only starts then it gets the start time plus a start label, and if it
     * only ends then it gets the end time plus an end label. Otherwise it gets the all-day label
     * with an empty end string; a null entity changes nothing.
     */
    private fun setItemTime(it: ScheduleEntity?) {
        val timeFormat = SimpleDateFormat("HH:mm")
        val dayFormat = SimpleDateFormat("yyyy-MM-dd")
        val begin = (it?.begin_time?.toLong() ?: 0) * 1000
        val end = (it?.end_time?.toLong() ?: 0) * 1000

        val beginDate = Date(begin)
        val endDate = Date(end)

        if (dayFormat.format(currCalendar.timeInMillis) == dayFormat.format(beginDate) &&
            dayFormat.format(beginDate) == dayFormat.format(endDate)
        ) {
            it?.begin_time_str = timeFormat.format(begin)
            it?.end_time_str = timeFormat.format(end)
            it?.timeStr = it?.begin_time_str + " - " + it?.end_time_str
        } else if (dayFormat.format(currCalendar.timeInMillis) == dayFormat.format(begin)) {
            it?.begin_time_str = timeFormat.format(begin)
            it?.end_time_str = "开始"
            it?.timeStr = it?.begin_time_str + it?.end_time_str
        } else if (dayFormat.format(currCalendar.timeInMillis) == dayFormat.format(end)) {
            it?.begin_time_str = timeFormat.format(endDate)
            it?.end_time_str = "结束"
            it?.timeStr = it?.begin_time_str + it?.end_time_str
        } else {
            it?.begin_time_str = "全天"
            it?.end_time_str = ""
            it?.timeStr = "全天"
        }


    }


}
