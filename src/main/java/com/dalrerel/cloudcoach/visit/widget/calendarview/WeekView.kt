/*
 * Shows a horizontal row of seven equally weighted day cells for the seven days after a given
 * start time. init builds the cells; refresh must run afterwards to fill them. refresh writes each
 * cell's day of month, tags it with its time, and colours it as today, as the selected day, or as
 * neither. Clicking a cell stores its time in selectTime, runs refresh again with the same start
 * so the highlights update, and sends that day's start and end to the DateChangeListener.
 */
package com.dalrerel.cloudcoach.visit.widget.calendarview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.utils.DateUtils

import java.util.Calendar
import java.util.Date

class WeekView : LinearLayout {
    /**
     * Reset to startTime at the start of each refresh, then moved forward one day per cell.
     */
    private val calendar = Calendar.getInstance()

    private var dateChangeListener: DateChangeListener? = null

    internal var textViewList: MutableList<View> = mutableListOf()
    /**
     * Used as the inclusive upper bound, so 0..6 gives seven cells.
     */
    private val max = 6
    /**
     * Zero means nothing is selected; it is matched by calendar day, not by exact millis.
     */
    private var selectTime: Long = 0

    constructor(context: Context)
            : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet)
            : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int)
            : super(context, attrs, defStyle) {
        init(context)
    }

    fun addDateChangeListener(dateChangeListener: DateChangeListener) {
        this.dateChangeListener = dateChangeListener
    }

    private fun init(context: Context) {
        orientation = LinearLayout.HORIZONTAL
        // One params instance is shared by all cells; their equal weight of 1 gives each the same
        // share of the row.
        val params = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        params.weight = 1f
        for (i in 0..max) { // 添加七个Tv
            var textView = LayoutInflater.from(context).inflate(R.layout.week_item, null)
            textView.layoutParams = params
            addView(textView)
            textViewList.add(textView)
        }
    }

    fun refresh(startTime: Long) {
        calendar.timeInMillis = startTime
        val rcalendar = Calendar.getInstance()
        var i = 0
        while (i < textViewList.size) {
            val textView = textViewList[i].findViewById<TextView>(R.id.date_number)
            // The date moves forward before it is read, so the first cell shows startTime plus one
            // day and the seventh shows startTime plus seven.
            calendar.add(Calendar.DATE, 1)
            textView.text = calendar.get(Calendar.DATE).toString()
            // The stamp keeps startTime's time of day, and the click handler converts it to that
            // day's bounds.
            textView.tag = calendar.timeInMillis
            // Each refresh sets a new listener that captures this startTime, so a click redraws
            // the same seven days.
            textView.setOnClickListener(View.OnClickListener { v ->
                if (v.tag != null) {
                    val date = v.tag as Long
                    selectTime = date
                    val calendar = Calendar.getInstance()
                    calendar.timeInMillis = date
                    refresh(startTime)
                    dateChangeListener?.let {
                        it.onDateChange(DateUtils.getTimesMorning(calendar), DateUtils.getTimesNight(calendar))
                    }
                }
            })
            // Today takes priority over the selected day when both fall on the same cell.
            if (DateUtils.isSameDay(calendar.time, rcalendar.time)) {
                textView.setTextColor(context.resources.getColor(R.color.white))
                textView.setBackgroundDrawable(context.resources.getDrawable(R.drawable.today_shape))
            } else if (DateUtils.isSameDay(calendar.time, Date(selectTime))) {
                textView.setTextColor(context.resources.getColor(R.color.white))
                textView.setBackgroundDrawable(context.resources.getDrawable(R.drawable.day_select_shape))
            } else {
                textView.setTextColor(context.resources.getColor(R.color.first_title_color))
                textView.setBackgroundDrawable(null)
            }
            i++
        }
    }
}
