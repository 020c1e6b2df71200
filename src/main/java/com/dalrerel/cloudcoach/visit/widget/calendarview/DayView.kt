/*
 * Shows a row of seven day cells, built once in init and labelled by refresh(startTime) with the
 * seven days that follow a start time. Tapping a cell records it as the selection, repaints every
 * cell, and passes DateUtils' morning and night times for the tapped day to the
 * DateChangeListener. Each cell's date is stored in its tag as milliseconds, and the private
 * refresh reads these tags back. Today's cell always gets the today style, even when it is also
 * the selected day.
 */
package com.dalrerel.cloudcoach.visit.widget.calendarview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.utils.DateUtils
import java.util.Calendar
import java.util.Date

class DayView: LinearLayout{
    constructor(context: Context) : super(context){
        init(context)
    }
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs){
        init(context)
    }
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) :super(context, attrs, defStyleAttr){
        init(context)
    }

    /**
     * Captured once when the view is built, and only the private refresh compares against it;
     * refresh(startTime) reads the current time again each time it runs.
     */
    private val calendar = Calendar.getInstance()       //当天
    private var selectTime: Long = 0                                                      //点击的是哪天

    /**
     * Only stores the value; the highlight changes on the next refresh.
     */
    fun setSelectTime(selectTime: Long) {
        this.selectTime = selectTime
    }

    internal var textViewList: MutableList<View> = ArrayList()

    /**
     * Used as an inclusive bound in init, so it produces seven cells.
     */
    private val max = 6

    private var dateChangeListener: DateChangeListener? = null
    fun addDateChangeListener(dateChangeListener: DateChangeListener){
        this.dateChangeListener = dateChangeListener
    }

    private fun init(context:Context){
        orientation = HORIZONTAL
        // Every cell shares this one LayoutParams with weight 1, so each gets an equal share of
        // the width.
        val layoutParams = LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT)
        layoutParams.weight = 1f

        for(i in 0..max){
            val view = LayoutInflater.from(context).inflate(R.layout.week_item,null)
            view.layoutParams = layoutParams
            addView(view)
            textViewList.add(view)
        }
    }

    /**
     * 刷新日期
     */
    fun refresh(startTime: Long){
        val nowC = Calendar.getInstance()
        nowC.timeInMillis = startTime

        val calendar = Calendar.getInstance()

        for(i in 0 until textViewList.size){
            val textView =  textViewList[i].findViewById<View>(R.id.date) as TextView
            // The day is advanced before the first cell is filled, so the cells show the seven
            // days after startTime. A start on the 10th gives 11 to 17, rolling over month ends,
            // and each tag keeps startTime's time of day.
            nowC.add(Calendar.DATE, 1)
            textView.text = nowC.get(Calendar.DATE).toString()
            textView.tag = nowC.timeInMillis
            textView.setOnClickListener {
                // Repaints all cells from their tags, and reports the tapped day's bounds only if
                // a listener is set.
                if(it.tag == null)return@setOnClickListener
                selectTime = it.tag as Long
                refresh()
                if (dateChangeListener != null) {
                    val calendar1 = Calendar.getInstance()
                    calendar1.timeInMillis = selectTime
                    dateChangeListener!!.onDateChange(DateUtils.getTimesMorning(calendar1),DateUtils.getTimesNight(calendar1))
                }
            }
            if(DateUtils.isSameDay(nowC.time,calendar.time)){
                textView.setTextColor(context.resources.getColor(R.color.white))
                textView.setBackgroundDrawable(context.resources.getDrawable(R.drawable.today_shape))
            }else{
                if(DateUtils.isSameDay(nowC.time,Date(selectTime))){
                    textView.setTextColor(context.resources.getColor(R.color.white))
                    textView.setBackgroundDrawable(context.resources.getDrawable(R.drawable.day_select_shape))
                }else{
                    textView.setTextColor(context.resources.getColor(R.color.first_title_color))
                    textView.setBackgroundDrawable(null)
                }
            }
        }
    }

    private fun refresh(){
        val calendar = Calendar.getInstance()
        for(i in 0 until textViewList.size){
            val textView =  textViewList[i].findViewById<View>(R.id.date) as TextView
            // The cast needs every cell to be tagged already; the only caller is the click
            // handler, which refresh(startTime) installs after tagging.
            calendar.timeInMillis = textView.tag as Long
            if(DateUtils.isSameDay(this.calendar.time,calendar.time)){
                textView.setTextColor(context.resources.getColor(R.color.white))
                textView.setBackgroundDrawable(context.resources.getDrawable(R.drawable.today_shape))
            }else{
                if(DateUtils.isSameDay(calendar.time,Date(selectTime))){
                    textView.setTextColor(context.resources.getColor(R.color.white))
                    textView.setBackgroundDrawable(context.resources.getDrawable(R.drawable.day_select_shape))
                }else{
                    textView.setTextColor(context.resources.getColor(R.color.first_title_color))
                    textView.setBackgroundDrawable(null)
                }
            }
        }
    }
}
