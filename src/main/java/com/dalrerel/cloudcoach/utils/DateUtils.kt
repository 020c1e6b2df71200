/*
 * Converts between epoch timestamps, Date and Calendar values and date strings in Chinese or
 * dash-separated layouts, and computes the start and end of days, weeks, months, quarters and
 * years in the default time zone. Formatters and calendars are created inside each call, and the
 * object's only fields are constant durations, so calls share no mutable state. Many timestamp
 * methods accept seconds or milliseconds: getLocalTime, and copies of its rule written inline,
 * treat a 10-digit value as seconds and multiply by 1000. The string-parsing helpers go the other
 * way and return second-based timestamps as strings.
 */
package com.dalrerel.cloudcoach.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale

object DateUtils {

    /**
     * Fixed durations in milliseconds, used only by getTimeFormatText; a month is taken as 31 days
     * and a year as 12 of those, 372 days.
     */
    private val minute = (60 * 1000).toLong()// 1分钟
    private val hour = 60 * minute// 1小时
    private val day = 24 * hour// 1天
    private val month = 31 * day// 月
    private val year = 12 * month// 年

    /**
     * Expects milliseconds; unlike the methods that go through getLocalTime, a 10-digit seconds
     * value is not scaled and lands near the 1970 epoch.
     */
    fun formatTime(time: Long): String {
        return SimpleDateFormat("yyyy-MM-dd HH:mm").format(Date(time))
    }

    fun formatTimeDayAndMm(time: Long): String {
        // Same as formatTime but with seconds; for example 0 ms in a UTC zone gives 1970-01-01
        // 00:00:00.
        return SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(time))
    }

    fun formatTimeYMD(time: Long): String {
        return SimpleDateFormat("yyyy-MM-dd").format(Date(time))
    }

    fun formatTimeYM(time: Long): String {
        return SimpleDateFormat("yyyy-MM").format(Date(time))
    }

    /**
     * Produces exactly the same pattern as formatTime.
     */
    fun formatTimeYMD_HH_MM(time: Long): String {
        return SimpleDateFormat("yyyy-MM-dd HH:mm").format(Date(time))
    }

    /**
     * 计算两个日期之间差的天数(结束日期-开始日期)
     *
     * @param date1 开始日期
     * @param date2 结束日期
     * @return 差的天数
     */
    fun differentDays(date1: Date, date2: Date): Int {
        // Compares day-of-year numbers plus whole year lengths rather than subtracting
        // milliseconds, so only calendar dates count and time of day is ignored.
        val cal1 = Calendar.getInstance()
        cal1.time = date1

        val cal2 = Calendar.getInstance()
        cal2.time = date2
        val day1 = cal1.get(Calendar.DAY_OF_YEAR)
        val day2 = cal2.get(Calendar.DAY_OF_YEAR)

        val year1 = cal1.get(Calendar.YEAR)
        val year2 = cal2.get(Calendar.YEAR)
        if (year1 != year2)
        //不同年
        {
            // Year1 before year2: the length of each year from year1 up to but not including year2
            // is added. Example: 2019-12-31 (day 365) to 2020-01-01 (day 1) gives 365 + (1 - 365)
            // = 1.
            var timeDistance = 0
            var i = year1
            while (i < year2) {
                // Gregorian leap rule: divisible by 4 but not 100, or divisible by 400, so 2000
                // counts 366 and 1900 counts 365.
                if (i % 4 == 0 && i % 100 != 0 || i % 400 == 0)
                //闰年
                {
                    timeDistance += 366
                } else
                //不是闰年
                {
                    timeDistance += 365
                }
                i++
            }
            // When year1 is later, subtracts the length of each year from year2 up to but not
            // including year1.
            while (i > year2) {
                i--
                timeDistance -= if (i % 4 == 0 && i % 100 != 0 || i % 400 == 0) 366 else 365
            }

            // The day-of-year difference corrects for where each date falls within its year; the
            // result is negative when date2 is earlier.
            val a = timeDistance + (day2 - day1)
            return a
        } else
        //同一年
        {
            val b = day2 - day1
            // Writes the same-year difference to standard output on every call in that branch.
            println("判断day2 - day1 : " + b)
            return b
        }
    }


    /**
     * Returns null for a null date; otherwise picks the largest unit the elapsed time exceeds,
     * trying year, month, day, hour and minute in that order.
     */
    fun getTimeFormatText(date: Date?): String? {
        if (date == null) {
            return null
        }

        // Negative for a future date, which then fails every comparison and yields "刚刚".
        val diff = Date().time - date.time
        var r: Long = 0

        r = diff / year
        if (diff > year) {
            return formatTime(date.time)
        }
        r = diff / month
        if (diff > month) {
            return formatTime(date.time)
        }
        r = diff / day
        // Only an elapsed time of one whole day gets a relative label. Example: 30 hours gives r =
        // 1 and "1天前"; 50 hours gives r = 2 and falls back to the full date and time.
        if (diff > day) return if (r == 1L) r.toString() + "天前" else formatTime(date.time)
        r = diff / hour
        if (diff > hour) return r.toString() + "个小时前"
        r = diff / minute
        if (diff > minute) return r.toString() + "分钟前"
        return "刚刚"
    }

    /**
     * Returns null when the text does not match the pattern, since the ParseException is caught
     * and times stays null.
     */
    fun getTimeStart(timeString: String): String? {
        val sdf = SimpleDateFormat("yyyy年MM月dd日")
        val d: Date
        var times: String? = null
        try {
            d = sdf.parse(timeString)
            val l = d.time
            val time = l

            times = time.toString()
            // Millisecond values after 2001 have 13 digits, so they are cut to seconds here; a
            // value of 10 or fewer digits is returned in milliseconds unchanged.
            if (times.length > 10) {
                times = (time / 1000).toString()
            }
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return times
    }

    /**
     * The input is the date alone; "23:59" is appended so that it fills the HH:mm part of the
     * pattern, giving the last minute of that day in seconds.
     */
    fun getTimeEnd(timeString: String): String? {
        val sdf = SimpleDateFormat("yyyy年MM月dd日HH:mm")
        val d: Date
        var times: String? = null
        try {
            d = sdf.parse("$timeString" + "23:59")
            val l = d.time
            val time = l
            times = time.toString()
            if (times.length > 10) {
                times = (time / 1000).toString()
            }
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return times
    }

    fun timeResoutTimesp(timeString: String): String? {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm")
        val d: Date
        var times: String? = null
        try {
            // Appends " 23:59" with a leading space because this pattern separates date and time
            // with a space, unlike getTimeEnd.
            d = sdf.parse("$timeString" + " 23:59")
            val l = d.time
            val time = l
            times = time.toString()
            if (times.length > 10) {
                times = (time / 1000).toString()
            }
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return times
    }

    /**
     * Parses a dash-separated date to midnight of that day and returns seconds as text, or null if
     * the text does not parse.
     */
    fun timeConverTimesp(timeString: String): String? {
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        val d: Date
        var times: String? = null
        try {
            d = sdf.parse(timeString)
            val l = d.time
            val time = l
            times = time.toString()
            if (times.length > 10) {
                times = (time / 1000).toString()
            }
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return times
    }

    /**
     * 将日期转换为带星期的字符串
     *
     */
    fun converTimeToString(date: Date): String {
        // The pattern ends in a space and another is added before the weekday, so two spaces
        // separate the date from the weekday name.
        val sdf = SimpleDateFormat("yyyy年MM月dd日 ")
        return sdf.format(date) + " " + getWeekOfDate(date)
    }

    /**
     * 将日期转换为yyyy-MM-dd格式字符串
     *
     */
    fun dataConverTime(date: Date): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        return sdf.format(date)
    }

    /**
     * 将日期转换为yyyy年MM月格式字符串
     *
     */
    fun dataConverYearAndMonth(date: Date): String {
        val sdf = SimpleDateFormat("yyyy年MM月")
        return sdf.format(date)
    }

    /**
     * 将日期转换为两位月份字符串
     *
     */
    fun dataConverMonth(date: Date): String {
        val sdf = SimpleDateFormat("MM")
        return sdf.format(date)
    }

    /**
     * 将时间戳转换为yyyy-MM-dd 星期几格式字符串
     *
     */
    fun getVisitTimeAndWeek(time: Long): String {
        // Normalizes a 10-digit seconds value to milliseconds, then appends the full weekday name
        // from getWeekOfDate after one space.
        var time = time
        if (time.toString().length == 10) {
            time *= 1000
        }
        val date = Date(time)
        val re_StrTime = SimpleDateFormat("yyyy-MM-dd").format(date)
        return re_StrTime + " " + getWeekOfDate(date)
    }

    /**
     * Takes milliseconds only; no seconds detection is applied here.
     */
    fun convertTime(time: Long): String {
        val calendar = Calendar.getInstance()
        val df = SimpleDateFormat("yyyy年MM月dd日")
        calendar.setTimeInMillis(time)
        return df.format(calendar.time)
    }


    /**
     * Zero is treated as "no time" and gives an empty string; any other value is normalized by
     * getLocalTime and passed to format as a number, which DateFormat reads as epoch milliseconds.
     */
    fun timeToString(time: Long): String {
        if (time == 0L) {
            return ""
        }
        return SimpleDateFormat("yyyy-MM-dd").format(getLocalTime(time))
    }


    fun timeToStringWeekStart(time: Long): String {
        if (time == 0L) {
            return ""
        }
        return SimpleDateFormat("yyyy年MM月dd日").format(getLocalTime(time))
    }


    fun timeToStringWeekEnd(time: Long): String {
        if (time == 0L) {
            return ""
        }
        return SimpleDateFormat("MM月dd日").format(getLocalTime(time))
    }

    /**
     * Decides the unit from the decimal digit count alone: 10 digits are seconds, for example
     * 1234567890 becomes 1234567890000; every other length, including 13-digit milliseconds, is
     * returned as is.
     */
    fun getLocalTime(time: Long): Long {
        var time = time
        if (time.toString().length == 10) {
            time *= 1000
        }
        return time
    }

    fun formatVisitDate(time: Long): String {
        if (time == 0L) {
            return ""
        }
        return SimpleDateFormat("yyyy-MM-dd HH:mm").format(getLocalTime(time))
    }

    fun formatVisitDateChinese(time: Long): String {
        if (time == 0L) {
            return ""
        }
        return SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(getLocalTime(time))
    }
    /**
     * 时间戳转化成年月字符串
     */
    fun timeToYMString(time: Long): String {
        // Unlike timeToString there is no zero check, so 0 formats as the epoch month.
        val time1 = getLocalTime(time)
        return SimpleDateFormat("yyyy年MM月").format(time1)
    }

    /**
     * Hours come from the 24-hour HH field, and the AM/PM suffix is read from a separate calendar,
     * so the result looks like "14:05 PM".
     */
    val currentTime: String
        get() {
            val mHour = SimpleDateFormat("HH:mm")
            val format = GregorianCalendar()
            var amPm = "AM"
            if (format[GregorianCalendar.AM_PM] != 0) {
                amPm = "PM"
            }
            return mHour.format(System.currentTimeMillis()) + " " + amPm
        }

    /**
     * Returns null when the string does not parse; the exception is printed, not thrown.
     */
    fun myStringToDate(str: String): Date? {
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")

        var newDate: Date? = null
        try {
            newDate = simpleDateFormat.parse(str)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return newDate
    }

    /**
     * 将时间戳转换为带周几的时间字符串
     *
     */
    fun converTimeToString(time: Long): String {
        // Normalizes seconds to milliseconds, then delegates to the Date overload, so the output
        // has the same two-space layout.
        var time = time
        if (time.toString().length == 10) {
            time *= 1000
        }
        val date = Date(time)
        return converTimeToString(date)
    }

    /**
     * 将时间戳转换为yyyy-MM-dd格式字符串
     *
     */
    fun getVisitTime(time: Long): String {
        var time = time
        if (time.toString().length == 10) {
            time *= 1000
        }
        val date = Date(time)

        val re_StrTime = SimpleDateFormat("yyyy-MM-dd").format(date)

        return re_StrTime
    }

    /**
     * After seconds are scaled up, anything other than 13 digits is rejected with "时间不确定".
     */
    fun friendlyTime(time: Long): String {
        var time = time
        if (time.toString().length == 10) {
            time *= 1000
        }

        if (time.toString().length != 13) {// 判断是否为13 位
            return "时间不确定"
        }
        // Elapsed seconds as an Int; zero or negative values, which include future times, give
        // "刚刚".
        val ct = ((System.currentTimeMillis() - time) / 1000).toInt()
        if (ct <= 0) {
            return "刚刚"
        }

        if (ct in 1..59) {
            return ct.toString() + "秒前"
        }

        if (ct >= 60 && ct < 3600) {
            // The max with 1 has no effect here because ct is at least 60, so ct / 60 is already
            // at least 1.
            return Math.max(ct / 60, 1).toString() + "分钟前"
        }
        if (ct in 3600..86399)
            return (ct / 3600).toString() + "小时前"
        // Days cover up to 30 days. Example: ct = 90000 seconds gives 90000 / 86400 = 1, so "1天前".
        if (ct in 86400..2591999) { // 86400 * 30
            val day = ct / 86400
            return day.toString() + "天前"
        }
        // A month here is 30 days (2592000 s) and the year bucket starts at 12 of those, 360 days;
        // beyond that the count is in 360-day years.
        if (ct >= 2592000 && ct < 2592000 * 12) { // 86400 * 360
            val day = ct / 2592000
            return day.toString() + "月前"
        }
        val day = ct / (2592000 * 12)
        return day.toString() + "年前"
    }

    fun converTimeToStringNotWeek(time: Long): String {
        val date = Date(time)
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        return sdf.format(date)
    }

    /**
     * 判断两个时间是不是同一周
     */
    fun isSameWeekDates(date1: Date, date2: Date): Boolean {
        // Both calendars count weeks from Monday, so a Sunday belongs to the week of the preceding
        // Monday.
        val cal1 = Calendar.getInstance()
        val cal2 = Calendar.getInstance()
        cal1.time = date1
        cal2.time = date2
        //设置周一为第一天
        cal1.firstDayOfWeek = Calendar.MONDAY
        cal2.firstDayOfWeek = Calendar.MONDAY
        // Positive when date1 is in the later year.
        val subYear = cal1.get(Calendar.YEAR) - cal2.get(Calendar.YEAR)
        if (0 == subYear) {
            if (cal1.get(Calendar.WEEK_OF_YEAR) == cal2.get(Calendar.WEEK_OF_YEAR))
                return true
        } else if (1 == subYear && 11 == cal2.get(Calendar.MONTH)) {
            if (cal1.get(Calendar.WEEK_OF_YEAR) == cal2.get(Calendar.WEEK_OF_YEAR))
                return true
        } else if (-1 == subYear && 11 == cal1.get(Calendar.MONTH)) {
            if (cal1.get(Calendar.WEEK_OF_YEAR) == cal2.get(Calendar.WEEK_OF_YEAR))
                return true
        }
        return false
    }

    /**
     * Week number under the default locale's first day of week, unlike isSameWeekDates, which
     * forces Monday.
     */
    fun getWeek(date: Date): Int {
        val c = Calendar.getInstance()
        c.time = date
        return c.get(Calendar.WEEK_OF_YEAR)
    }

    fun getWeekOfDate(date: Date): String {
        val weekDaysName = arrayOf("星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六")
        val calendar = Calendar.getInstance()
        calendar.time = date
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes the array
        // from 星期日. Example: a Wednesday has 4 and maps to index 3, 星期三.
        var intWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1
        if (intWeek < 0) {
            intWeek = 0
        }
        return weekDaysName[intWeek]
    }

    /**
     * Same mapping as getWeekOfDate with the short 周 names.
     */
    fun getWeekOfDateNew(date: Date): String {
        val weekDaysName = arrayOf("周日", "周一", "周二", "周三", "周四", "周五", "周六")
        val calendar = Calendar.getInstance()
        calendar.time = date
        var intWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1
        if (intWeek < 0) {
            intWeek = 0
        }
        return weekDaysName[intWeek]
    }

    fun getMonthOfDate(date: Date): String {
        val weekDaysName =
            arrayOf("1月", "2月", "3月", "4月", "5月", "6月", "7月", "8月", "9月", "10月", "11月", "12月")
        val calendar = Calendar.getInstance()
        calendar.time = date
        // MONTH is zero-based, so January maps to index 0 and "1月".
        var intWeek = calendar.get(Calendar.MONTH)
        if (intWeek < 0) {
            intWeek = 0
        }
        return weekDaysName[intWeek]
    }

    //将当前时间的月内周数设为0后的时间戳
    val timesWeekStart: Long
        get() {
            // Keeps the current day of week and time of day; on the default lenient calendar, week
            // 0 moves the date into the week before the month's first week rather than being
            // rejected.
            val calendar = Calendar.getInstance()
            calendar.set(Calendar.WEEK_OF_MONTH, 0)
            return calendar.timeInMillis
        }

    //给定一个date日期时间戳转化String
    fun getFormatDateString(time: Long): String {
        var dateStr: String
        try {
            val csDate = Date(time)
            val nowDate = Calendar.getInstance().time
            // Order matters: today is checked first, then yesterday and the day before, and only
            // then same year, so recent dates get the relative prefix even when they fall in the
            // current year.
            dateStr = if (isSameDay(csDate, nowDate)) {
                val mdf = SimpleDateFormat("HH:mm")
                "今天 " + mdf.format(csDate)
            } else if (isYesterday(csDate)) {
                val mdf = SimpleDateFormat("HH:mm")
                "昨天 " + mdf.format(csDate)
            } else if (isYesterdayYesterDay(csDate)) {
                val mdf = SimpleDateFormat("HH:mm")
                "前天 " + mdf.format(csDate)
            } else if (isSameYear(csDate, nowDate)) {
                val mdf = SimpleDateFormat("MM月dd日 HH:mm")
                mdf.format(csDate)
            } else {
                val mdf = SimpleDateFormat("yyyy年MM月dd日 HH:mm")
                mdf.format(csDate)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Any failure while formatting yields an empty string instead of an exception.
            dateStr = ""
        }

        return dateStr
    }

    //判断是否是同一天
    fun isSameDay(day1: Date, day2: Date): Boolean {
        // Compares formatted calendar dates in the default time zone, so times of day are ignored.
        val sf = SimpleDateFormat("yyyy-MM-dd")
        val ds1 = sf.format(day1)
        val ds2 = sf.format(day2)
        return ds1 == ds2
    }

    //判断指定日期是否在同一年
    fun isSameYear(day1: Date, day2: Date): Boolean {
        val sf = SimpleDateFormat("yyyy")
        val ds1 = sf.format(day1)
        val ds2 = sf.format(day2)
        return ds1 == ds2
    }

    //判断指定日期是否是昨天
    fun isYesterday(day1: Date): Boolean {
        val sf = SimpleDateFormat("yyyy-MM-dd")
        val ds1 = sf.format(day1)
        // Steps the current moment back one calendar day and compares the formatted dates.
        val nowDate = Calendar.getInstance(Locale.CHINA)
        nowDate.add(Calendar.DATE, -1)
        val ds2 = sf.format(nowDate.time)
        return ds1 == ds2
    }

    //判断指定日期是否是前天
    fun isYesterdayYesterDay(day1: Date): Boolean {
        val sf = SimpleDateFormat("yyyy-MM-dd")
        val ds1 = sf.format(day1)
        val nowDate = Calendar.getInstance(Locale.CHINA)
        nowDate.add(Calendar.DATE, -2)
        val ds2 = sf.format(nowDate.time)
        return ds1 == ds2
    }

    //随机生成了一个日期(头部付数和尾部付数)
    @Throws(ParseException::class)
    fun RandomTime(isBefore: Boolean): Long {
        // The result is centred on the fixed end date: the offset is a random value smaller than
        // the span between the two fixed dates.
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        val strDate = "2015-01-01"
        val endDate = "2016-04-09"
        val DateS = sdf.parse(strDate)
        val DateE = sdf.parse(endDate)
        val startS = DateS.time //转换成毫秒
        val endS = DateE.time
        val longDate = (Math.random() * (endS - startS)).toLong()
        // With isBefore the result is always before the end date; otherwise a coin flip puts it
        // that far before or after it.
        return if (isBefore) endS - longDate else if (Math.random() > 0.5) endS - longDate else endS + longDate
    }

    //每天的开始设为当天时间到零点
    fun getTimesMorning(currTime: Calendar): Long {
        val calendar = Calendar.getInstance()
        // Copies only the millisecond value into a new calendar, so the caller's calendar is not
        // changed.
        calendar.timeInMillis = currTime.timeInMillis
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar.timeInMillis
    }

    //每天的结束设为当天时间到零点
    fun getTimesNight(currTime: Calendar): Long {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = currTime.timeInMillis
        // Hour 24 is not an error on the default lenient calendar; it rolls over to 00:00 of the
        // next day, so the result is the first instant after the current day.
        calendar.set(Calendar.HOUR_OF_DAY, 24)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar.timeInMillis
    }

    //将每周的时间设定到周一，精确到毫秒。
    fun getTimesWeekMorning(currTime: Calendar): Long {
        val calendar = Calendar.getInstance(Locale.CHINA)
        calendar.timeInMillis = currTime.timeInMillis
        // Turns DAY_OF_WEEK into Monday = 1 up to Saturday = 6, with Sunday moved from 0 to 7 so
        // that it closes the week instead of opening it.
        var week_of_month = calendar.get(Calendar.DAY_OF_WEEK) - 1
        if (week_of_month == 0)
            week_of_month = 7

        // Moves back to Monday. Example: Wednesday gives 3, so the date moves back 2 days; Sunday
        // gives 7 and moves back 6 days to the previous Monday.
        calendar.add(Calendar.DATE, -week_of_month + 1)
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar.timeInMillis
    }

    //获得周日时间
    fun getTimesWeeknight(currTime: Calendar): Long {
        val calendar = Calendar.getInstance(Locale.CHINA)
        calendar.firstDayOfWeek = Calendar.MONDAY
        // Starts from the Monday midnight computed by getTimesWeekMorning, so setting DAY_OF_WEEK
        // to Monday leaves the date in place.
        calendar.timeInMillis = getTimesWeekMorning(currTime)
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
        // 周一零点加6天23小时59分59秒
        return calendar.time.time + 6 * 24 * 60 * 60 * 1000 + 59 * 60 * 1000 + 23 * 60 * 60 * 1000 + 59 * 1000
    }

    //将每月的时间设定到第一天
    fun getTimesMonthMorning(currTime: Calendar): Long {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = currTime.timeInMillis
        // Clears the time of day first, then moves to the month's lowest day number, which is 1.
        calendar.set(
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DATE),
            0,
            0,
            0
        )
        calendar.set(Calendar.MILLISECOND, 0)
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH))
        return calendar.timeInMillis
    }

    //将每月的时间设定到最后一天结束
    fun getTimesMonthNight(currTime: Calendar): Long {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = currTime.timeInMillis
        calendar.set(
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DATE),
            0,
            0,
            0
        )
        calendar.set(Calendar.MILLISECOND, 0)
        // Moves to the last day of the month and then uses the hour-24 rollover, so the result is
        // 00:00 of the next month's first day. Example: February 2024 goes to day 29, then to
        // March 1 00:00.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH))
        calendar.set(Calendar.HOUR_OF_DAY, 24)
        return calendar.timeInMillis
    }

    //将每年的时间-->结束时间设定到为十二月
    fun getTimesYearNight(currTime: Calendar): Long {
        // Keeps the year and the millisecond field of the input; only month, day, hour, minute and
        // second are set, giving December 31 23:59:59.
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = currTime.timeInMillis
        calendar.set(Calendar.MONTH, 11)
        calendar[Calendar.DATE] = 31
        calendar[Calendar.HOUR_OF_DAY] = 23
        calendar.set(Calendar.MINUTE, 59)
        calendar.set(Calendar.SECOND, 59)
        return calendar.timeInMillis
    }

    //将每年的时间设定到一月
    fun getTimesYearMorning(currTime: Calendar): Long {
        // Unlike getTimesYearNight, this also clears milliseconds, giving exactly January 1
        // 00:00:00.000.
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = currTime.timeInMillis
        calendar.set(Calendar.MONTH, 0)
        calendar[Calendar.DATE] = 1
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar.timeInMillis
    }


    //获取当前季度的开始时间
    val currentQuarterStartTime: Long
        get() {
            val shortSdf = SimpleDateFormat("yyyy-MM-dd")
            val longSdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val c = Calendar.getInstance()
            // One-based month, so the ranges below pick the first month of the quarter. Example:
            // May is 5 and sets April.
            var currentMonth = c.get(Calendar.MONTH) + 1
            var now: Date?
            val longTime: Long
            try {
                if (currentMonth in 1..3)
                    c.set(Calendar.MONTH, Calendar.JANUARY)
                else if (currentMonth in 4..6)
                    c.set(Calendar.MONTH, Calendar.APRIL)
                else if (currentMonth in 7..9)
                    c.set(Calendar.MONTH, Calendar.JULY)
                else if (currentMonth in 10..12)
                    c.set(Calendar.MONTH, Calendar.OCTOBER)
                // Month and date are applied together when the time is read, so setting the date
                // to 1 after the month avoids an overflow such as May 31 becoming April 31.
                c.set(Calendar.DATE, 1)
                // Formatting to a date and reparsing with a fixed time resets the time of day in
                // the default zone; on any failure the getter returns 0.
                now = longSdf.parse(shortSdf.format(c.time) + " 00:00:00")
            } catch (e: Exception) {
                e.printStackTrace()
                now = null
            }

            longTime = now?.time ?: 0L
            return longTime
        }


    //获取当前季度的结束时间
    val currentQuarterEndTime: Long
        get() {
            val shortSdf = SimpleDateFormat("yyyy-MM-dd")
            val longSdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val c = Calendar.getInstance()
            val currentMonth = c.get(Calendar.MONTH) + 1
            var now: Date?
            val longTime: Long
            try {
                if (currentMonth in 1..3) {
                    c.set(Calendar.MONTH, Calendar.MARCH)
                    c.set(Calendar.DATE, 31)
                } else if (currentMonth in 4..6) {
                    c.set(Calendar.MONTH, Calendar.JUNE)
                    c.set(Calendar.DATE, 30)
                } else if (currentMonth in 7..9) {
                    c.set(Calendar.MONTH, Calendar.SEPTEMBER)
                    c.set(Calendar.DATE, 30)
                } else if (currentMonth in 10..12) {
                    c.set(Calendar.MONTH, Calendar.DECEMBER)
                    c.set(Calendar.DATE, 31)
                }
                // The reparsed end instant is 23:59:59 with zero milliseconds, one second short of
                // the next quarter.
                now = longSdf.parse(shortSdf.format(c.time) + " 23:59:59")
            } catch (e: Exception) {
                e.printStackTrace()
                now = null
            }

            longTime = now?.time ?: 0L
            return longTime
        }

    //得到本季度开始的时间
    fun getTimesQuarterMorning(calendar: Calendar?): Long {
        val shortSdf = SimpleDateFormat("yyyy-MM-dd")
        val longSdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        // A non-null calendar is not copied: its month and date are set in place, so the caller's
        // calendar is left at the quarter's first day.
        var calendar = calendar ?: Calendar.getInstance()
        var now: Date?
        val longTime: Long
        try {

            if (calendar == null)
                calendar = Calendar.getInstance()
            val currentMonth = calendar.get(Calendar.MONTH) + 1
            if (currentMonth in 1..3) {
                calendar.set(Calendar.MONTH, Calendar.JANUARY)
            } else if (currentMonth in 4..6) {
                calendar.set(Calendar.MONTH, Calendar.APRIL)
            } else if (currentMonth in 7..9) {
                calendar.set(Calendar.MONTH, Calendar.JULY)
            } else if (currentMonth in 10..12) {
                calendar.set(Calendar.MONTH, Calendar.OCTOBER)
            }
            calendar[Calendar.DATE] = 1
            now = longSdf.parse(shortSdf.format(calendar.time) + " 00:00:00")
        } catch (e: Exception) {
            e.printStackTrace()
            now = null
        }

        longTime = now?.time ?: 0L
        return longTime
    }

    //获取当前年的第一天的时间
    val timesYearStart: Long
        get() {
            // Current year only; the 31-day December always has a day 31, so the end getter below
            // needs no month-length check.
            val calendar = Calendar.getInstance()
            calendar.set(Calendar.MONTH, 0)
            calendar[Calendar.DATE] = 1
            calendar[Calendar.HOUR_OF_DAY] = 0
            calendar.set(Calendar.MINUTE, 0)
            calendar.set(Calendar.SECOND, 0)
            calendar.set(Calendar.MILLISECOND, 0)
            return calendar.timeInMillis
        }

    //获取当前年的最后一天的时间
    val timesYearEnd: Long
        get() {
            val calendar = Calendar.getInstance()
            calendar.set(Calendar.MONTH, 11)
            calendar[Calendar.DATE] = 31
            calendar[Calendar.HOUR_OF_DAY] = 23
            calendar.set(Calendar.MINUTE, 59)
            calendar.set(Calendar.SECOND, 59)
            calendar.set(Calendar.MILLISECOND, 999)
            return calendar.timeInMillis
        }


    //起始周的开始时间
    fun getWeekStartTime(weekOfYear: Int): Long {
        // Week numbering follows the default locale's first day of week and minimal days in the
        // first week, and the year stays the current one.
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.WEEK_OF_YEAR, weekOfYear)
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar.timeInMillis
    }

    //起始周的结束时间
    fun getWeekEndTime(weekOfYear: Int): Long {
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.WEEK_OF_YEAR, weekOfYear)
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        // Adds a full week to the Monday start and subtracts 1 ms, giving Sunday 23:59:59.999 of
        // that week.
        calendar.add(Calendar.DATE, 7)
        calendar.add(Calendar.MILLISECOND, -1)
        return calendar.timeInMillis
    }

    //起始月的开始时间戳
    fun getMonthStartTime(month: Int): Long {
        val calendar = Calendar.getInstance()
        // The argument is 1-based, January = 1, and the result lies in the current year.
        calendar.set(Calendar.MONTH, month - 1)
        calendar.set(Calendar.DATE, calendar.getActualMinimum(Calendar.DAY_OF_MONTH))
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0
        return calendar.timeInMillis
    }

    //起始月的结束时间戳
    fun getMonthEndTime(month: Int): Long {
        val calendar = Calendar.getInstance()
        // Setting day 1 before the month stops a long current month from overflowing. Example: on
        // January 31, choosing February without it would read as February 31, which rolls into
        // March, and March's 31 days would be used.
        calendar.set(Calendar.DATE, 1)
        calendar.set(Calendar.MONTH, month - 1)
        calendar.set(Calendar.DATE, calendar.getActualMaximum(Calendar.DAY_OF_MONTH))
        calendar[Calendar.HOUR_OF_DAY] = 23
        calendar[Calendar.MINUTE] = 59
        calendar[Calendar.SECOND] = 59
        calendar[Calendar.MILLISECOND] = 999
        return calendar.timeInMillis
    }

    //起始年的开始时间戳
    fun getYearStartTime(year: Int): Long {
        val calendar = Calendar.getInstance()
        // Any year value is accepted; the result is January 1 00:00:00.000 of that year in the
        // default zone.
        calendar.set(Calendar.YEAR, year)
        calendar[Calendar.MONTH] = 0
        calendar[Calendar.DATE] = 1
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0
        return calendar.timeInMillis
    }

    //起始年的结束时间戳
    fun getYearEndTime(year: Int): Long {
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.YEAR, year)
        calendar[Calendar.MONTH] = 11
        calendar[Calendar.DATE] = 31
        calendar[Calendar.HOUR_OF_DAY] = 23
        calendar[Calendar.MINUTE] = 59
        calendar[Calendar.SECOND] = 59
        calendar[Calendar.MILLISECOND] = 999
        return calendar.timeInMillis
    }

    fun formatTimeChineseWeekTime(time: Long): String {
        val date = Date(getLocalTime(time))

        // The E field prints the short weekday name in the default locale.
        val sdf = SimpleDateFormat("yyyy年MM月dd日 E HH:mm")

        return sdf.format(date)
    }
}
