/*
 * Pulls the full schedule list from the server and mirrors it into the device calendar provider.
 * sync reads the last pull time from Preference and posts it with the token. It parses the reply
 * into SyncDataEntity and calls writeData inside the Rx map step, so the view hears success only
 * after the calendar writes finish. writeData gets or creates the calendar through getAccountId
 * and insertAccount, deletes all its events, then reinserts the live entries with their reminders.
 * Each event stores its schedule id in the event time zone column, and delData matches events by
 * that column.
 */
package com.dalrerel.cloudcoach.schedule.viewmodel

import android.content.ContentValues
import android.net.Uri
import android.provider.CalendarContract
import android.text.TextUtils
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Log
import com.dalrerel.cloudcoach.schedule.model.ScheduleEntity
import com.dalrerel.cloudcoach.schedule.model.SyncDataEntity
import com.dalrerel.cloudcoach.schedule.view.SyncView
import com.dalrerel.cloudcoach.utils.DateUtils
import com.dalrerel.cloudcoach.utils.Preference
import io.reactivex.rxjava3.core.Observable
import java.util.TimeZone

class SyncViewModel(baseView: BaseView) : ViewModel(baseView) {

    companion object {

        private const val calanderEventURL = "content://com.android.calendar/events"
        private const val calanderRemiderURL = "content://com.android.calendar/reminders"
        private const val calanderURL = "content://com.android.calendar/calendars"
        private const val ACCOUNT_NAME = "android@calendar.example"
        private const val COMPANY_NAME = "示例公司"
        private const val SYNC_TIME = "sync_schedule_time"
        private const val SYNC_METHOD = "pp.schedule.pull_schedule_all"
    }

    fun sync() {


        val view: SyncView = baseView as SyncView


        val spown = Preference.getInstance(context)
        val time = spown.get("sync_schedule_time")
        var number = 0
        // A missing or empty stored value sends pull_time "0". A value that is not numeric makes
        // toInt throw here, before any request is made.
        if (time != null && !TextUtils.isEmpty(time)) {
            number = time.toInt()
        }
        val map = HashMap<String, Any?>()
        map["token"] = token
        map["pull_time"] = number.toString()


        // doPost may return null, and then nothing is subscribed, so neither view callback fires.
        val obvable: Observable<Any>? = doPost(SYNC_METHOD, JSONExtension.toJSONString(map))

        // The response object is serialized to JSON and parsed back into SyncDataEntity. An
        // exception thrown while parsing or writing ends the stream with an error instead of an
        // item.
        val d = obvable?.map { t ->

            var result = JSONExtension.toJSONString(t)
            Log.d("**************", "SyncScheduleJob complete:" + result)
            var entity: SyncDataEntity = JSONExtension.parseObject(result, SyncDataEntity::class.java)

            writeData(entity)
            ""
        }
        if (d != null) {
            // The map step emits an empty string, so _onNext only marks that writeData returned.
            d.subscribe(object : RxSubscriber<String>() {
                override fun _onNext(t: String) {
                    view.onSyncSuccess()
                }

                override fun _onError(msg: String) {
                    view.onSyncFail(msg)
                }

            })
        }
    }

    /**
     * Works as a full replace: every event of the calendar is deleted before any insert, so
     * entries missing from the response are gone afterward. Only entries whose is_del equals "0"
     * are inserted. A null list still leaves the calendar emptied.
     */
    private fun writeData(dataEntity: SyncDataEntity) {
        val resolver = context?.contentResolver
        var calranderId = getAccountId()
        //本将数据删除 重新插入
        delAllData(calranderId)

        //有添加或更新

        var newList: List<ScheduleEntity>? = dataEntity.list?.filter { it.is_del.equals("0") }
        //插入数据
        newList?.iterator()?.forEach { entity: ScheduleEntity ->

            val values = ContentValues()

            // 事件时区字段用于保存日程 id
            values.put(CalendarContract.Events.EVENT_TIMEZONE, entity.id)
            // 事件标题
            values.put(CalendarContract.Events.TITLE, entity.title)
            // 事件描述
            values.put(CalendarContract.Events.DESCRIPTION, entity.more)
            // 账户 ID
            values.put(CalendarContract.Events.CALENDAR_ID, calranderId)
            // 开始时间
            val start = (entity.begin_time?.toLong() ?: 0L) * 1000
            // begin_time is multiplied by 1000, so 1700000000 becomes 1700000000000 milliseconds.
            // A null value becomes 0.
            values.put(CalendarContract.Events.DTSTART, start)
            Log.d("****", "插入事件" + DateUtils.formatTime(start))
            // 结束时间
            val end = (entity.end_time?.toLong() ?: 0L) * 1000
            values.put(CalendarContract.Events.DTEND, end)
            Log.d("****", "插入事件" + DateUtils.formatTime(end))
            // 提醒时间
            val num = entity.ahead_time?.toInt() ?: 0

            // HAS_ALARM is set only when a lead time exists, matching the reminder row added below
            // under the same condition.
            if (num > 0) {
                values.put(CalendarContract.Events.HAS_ALARM, 1)
            }
            val uri = resolver?.insert(Uri.parse(calanderEventURL), values)
            // The new event's id is the last path segment of the row URI that insert returns. It
            // links the reminder row to this event.
            val eventId = uri?.lastPathSegment?.toLong()
            if (num > 0) {

                val values = ContentValues()
                values.put(CalendarContract.Reminders.EVENT_ID, eventId)
                // ahead_time is divided by 60 with integer division, so 900 gives a 15-minute
                // reminder, and 30 gives 0 minutes but still adds a reminder row.
                values.put(CalendarContract.Reminders.MINUTES, num / 60)
                resolver?.insert(Uri.parse(calanderRemiderURL), values)

                Log.d("*********************", "writeCalendarEvent 插入事件成功!!!")
            }
        }
    }

    /**
     * Deletes by calendar id through a bound selection argument, touching only events in the
     * calendar that getAccountId returned.
     */
    private fun delAllData(calranderId: Long?) {
        var selection = "(${CalendarContract.Events.CALENDAR_ID} = ?)"
        val int =
            context?.contentResolver?.delete(CalendarContract.Events.CONTENT_URI, selection, arrayOf(calranderId.toString()))
        Log.d("*********************", "删除成功" + int)
    }

    /**
     * Comma-joins schedule ids, so ids 7 and 9 give "7,9". A null or empty list gives "".
     */
    private fun getIds(list: List<ScheduleEntity>?): String {
        val sb = StringBuilder()
        list?.iterator()?.forEach { entity: ScheduleEntity ->
            if (sb.length > 0) {
                sb.append(",")
            }
            sb.append(entity.id)
        }
        return sb.toString()
    }

    /**
     * Deletes this calendar's events whose time zone column holds one of the given ids. Any
     * exception is logged and swallowed, so callers get no signal of failure.
     */
    private fun delData(calranderId: Long?, list: List<ScheduleEntity>?) {
        try {

            val uri = CalendarContract.Events.CONTENT_URI
            val ids = getIds(list)
            val selection = "(" + CalendarContract.Events.CALENDAR_ID + " = '" + calranderId + "'" + " and " + CalendarContract.Events.EVENT_TIMEZONE + " in (" + ids + "))"
            val count = context?.contentResolver?.delete(uri, selection, null)
            Log.d("*********************", "删除成功" + count)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.d("*********************", "删除失败")
        }
    }

    /**
     * Returns the _ID of the first calendar whose ACCOUNT_NAME matches. A null cursor counts as
     * zero rows and leads to insertAccount. If that insert yields no id, 0 is returned.
     */
    private fun getAccountId(): Long? {

        var calanderId: Long? = 0L
        // The account name is placed in the selection string, not passed as a selection argument.
        val cursor = context?.contentResolver?.query(CalendarContract.Calendars.CONTENT_URI, null, CalendarContract.Calendars.ACCOUNT_NAME + "='$ACCOUNT_NAME'", null, null)
        if ((cursor?.count ?: 0) > 0) { // 存在现有账户，取第一个账户的id返回

            if (cursor != null && cursor.moveToFirst()) {
                calanderId = cursor.getLong(cursor.getColumnIndex(CalendarContract.Calendars._ID))
            }
        } else { // 不存在日历账户，创建一个默认的账户名。

            calanderId = insertAccount() ?: 0L

        }
        cursor?.close()
        return calanderId
    }

    /**
     * Creates a local calendar that this app owns and shows under COMPANY_NAME, using the device's
     * default time zone. It returns the new row id, or null when there is no context or the insert
     * returns no URI.
     */
    private fun insertAccount(): Long? {
        val resolver = context?.contentResolver
        var calanderId: Long? = null
        var uri = CalendarContract.Calendars.CONTENT_URI

        var values = ContentValues()
        values.put(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT_NAME)
        values.put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
        values.put(CalendarContract.Calendars.NAME, COMPANY_NAME)
        values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, COMPANY_NAME)
        values.put(CalendarContract.Calendars.CALENDAR_COLOR, 0xFF5555)
        values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER)
        values.put(CalendarContract.Calendars.VISIBLE, 1)
        values.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().getID())
        values.put(CalendarContract.Calendars.CAN_MODIFY_TIME_ZONE, 1)
        values.put(CalendarContract.Calendars.SYNC_EVENTS, 1)
        values.put(CalendarContract.Calendars.OWNER_ACCOUNT, ACCOUNT_NAME)
        values.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 1)
        values.put(CalendarContract.Calendars.MAX_REMINDERS, 8)
        values.put(CalendarContract.Calendars.ALLOWED_REMINDERS, "0,1,4")
        values.put(CalendarContract.Calendars.ALLOWED_AVAILABILITY, "0,1,2")
        values.put(CalendarContract.Calendars.ALLOWED_ATTENDEE_TYPES, "0,1,2,3")

        // The calendar provider accepts new calendars only from a caller flagged as a sync
        // adapter, with the account name and type repeated as query parameters.
        uri = uri.buildUpon()
            .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
            .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT_NAME)
            .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL).build()


        val result = resolver?.insert(uri, values)
        calanderId = result?.lastPathSegment?.toLong()

        return calanderId

    }

}
