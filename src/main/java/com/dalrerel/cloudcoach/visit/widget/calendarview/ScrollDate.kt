/*
 * Shows a horizontally scrolling strip of week or month labels, centred on the current date. The
 * adapter reports Int.MAX_VALUE items and treats position midValue as the current period. Each
 * view's offset from midValue is added to currDate in weeks or months, using the shared calendar
 * field as scratch space. Tapping an item stores its time in selectTime, rebinds the views to
 * highlight it, and sends the start and end of that week or month to the DateChangeListener.
 * gotoToDay clears the selection and scrolls back to midValue.
 */
package com.dalrerel.cloudcoach.visit.widget.calendarview

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.Gallery
import android.widget.TextView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.im.utils.Log
import com.dalrerel.cloudcoach.utils.DateUtils

import java.util.ArrayList
import java.util.Calendar

class ScrollDate : Gallery {
    /**
     * Scratch calendar shared by every getView call: it is reset from currDate and then shifted,
     * so its value only holds while one item is being bound.
     */
    internal var calendar = Calendar.getInstance()
    /**
     * Position that stands for the current period; half of Int.MAX_VALUE (1073741823) leaves about
     * a billion positions on each side for scrolling.
     */
    private val midValue = Int.MAX_VALUE / 2
    /**
     * getView uses month units only for CalendarView.MONTH_STYLE and week units for any other
     * value, including the default 0.
     */
    private var viewStyle: Int = 0
    /**
     * Anchor date for midValue, set to now in init; every item's date is derived from it.
     */
    internal var currDate = Calendar.getInstance()

    private var dateChangeListener: DateChangeListener? = null

    /**
     * Created on first access, which happens inside init.
     */
    internal val adapter: Adapter by lazy { Adapter(context) }

    /**
     * Rebinding the visible items switches their labels between week and month units; the selected
     * position stays where it is.
     */
    fun setViewStyle(viewStyle: Int) {
        this.viewStyle = viewStyle
        adapter.notifyDataSetChanged()
    }

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        init(context)
    }

    /**
     * 周期选中的时间
     */
    private var selectTime: Long = 0

    private fun init(context: Context) {

        /**
         * 默认选中当前时间
         */
        currDate.timeInMillis = System.currentTimeMillis()


        // The adapter must be set before setSelection, so that midValue is a valid position to
        // centre on.
        this.setAdapter(adapter)
        this.setSelection(midValue)
        adapter.notifyDataSetChanged()
        this.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            val date = view.tag as Long
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = date
            //对当前时间做处理
            selectTime = date
            // Rebinds the items so the tapped one picks up day_select_shape.
            adapter.notifyDataSetChanged()
            dateChangeListener?.let {
                // In week style the listener gets the bounds of the tapped item's week; in any
                // other style it gets the bounds of its month.
                if (viewStyle == CalendarView.WEEK_STYLE) {
                    it.onDateChange(DateUtils.getTimesWeekMorning(calendar), DateUtils.getTimesWeeknight(calendar))
                } else {
                    it.onDateChange(DateUtils.getTimesMonthMorning(calendar), DateUtils.getTimesMonthNight(calendar))
                }
            }
        }
    }

    /**
     * 回到当日
     */
    fun gotoToDay() {
        // No item's time equals 0, so the selection highlight is cleared before scrolling back to
        // the current period.
        selectTime = 0
        adapter.notifyDataSetChanged()
        this.setSelection(midValue)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
    }

    override fun onScroll(e1: MotionEvent, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        Log.d("aaa", "distanceX:$distanceX")
        return super.onScroll(e1, e2, distanceX, distanceY)
    }

    override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
        Log.d("aaa", "velocityX:$velocityX")
        return super.onFling(e1, e2, velocityX, velocityY)
    }

    fun addDateChangeListener(dateChangeListener: DateChangeListener) {
        this.dateChangeListener = dateChangeListener
    }

    inner class Adapter(
            var mContext: Context) : BaseAdapter() {
        var list: MutableList<Int> = ArrayList()

        override fun getCount(): Int {
            // A near-unbounded count lets the user scroll almost without end in both directions.
            return Integer.MAX_VALUE
        }

        override fun getItem(position: Int): Any {
            return list[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(i: Int, view: View?, viewGroup: ViewGroup?): View {
            val view1 = LayoutInflater.from(this@ScrollDate.context)
                    .inflate(R.layout.week_item, null)
            // The width is read at bind time, so five items span the gallery.
            view1.layoutParams = Gallery.LayoutParams(this@ScrollDate.width / 5, ViewGroup.LayoutParams.WRAP_CONTENT)
            val txt_date = view1.findViewById<TextView>(R.id.date_number)
            view1.id = i
            // The item's date is rebuilt from the anchor on every bind, so earlier shifts of
            // calendar do not add up.
            calendar.timeInMillis = currDate.timeInMillis

            Log.d("***********", DateUtils.converTimeToString(currDate.time))
            val current = i

            // Example: position midValue+2 gives m=2, two weeks or months after currDate;
            // midValue-1 gives one period before.
            val m = current - midValue

            if (viewStyle == CalendarView.MONTH_STYLE) {
                calendar.add(Calendar.MONTH, m)
                txt_date.text = DateUtils.getMonthOfDate(calendar.time)
            } else {
                calendar.add(Calendar.WEEK_OF_YEAR, m)
                txt_date.text = DateUtils.getWeek(calendar.time).toString() + "周"
                // Labels for this week, last week and next week replace the week number;
                // todayCalendar moves -1 and then +2 weeks, a net +1 from today.
                val todayCalendar = Calendar.getInstance()
                todayCalendar.timeInMillis = System.currentTimeMillis()
                if (DateUtils.isSameWeekDates(calendar.time, todayCalendar.time)) {
                    txt_date.text = "本周"
                }
                todayCalendar.add(Calendar.WEEK_OF_YEAR, -1)
                if (DateUtils.isSameWeekDates(calendar.time, todayCalendar.time)) {
                    txt_date.text = "上周"
                }
                todayCalendar.add(Calendar.WEEK_OF_YEAR, 2)
                if (DateUtils.isSameWeekDates(calendar.time, todayCalendar.time)) {
                    txt_date.text = "下周"
                }
            }

            view1.tag = calendar.timeInMillis
            // The today check comes first, so an item that falls on today keeps the today shape
            // even when it is selected.
            if (DateUtils.isSameDay(calendar.time, Calendar.getInstance().time)) {
                txt_date.setBackgroundDrawable(this@ScrollDate.context.resources.getDrawable(R.drawable.today_shape))
                txt_date.setTextColor(this@ScrollDate.context.resources.getColor(R.color.white))
            } else if (selectTime == calendar.timeInMillis) {
                txt_date.setBackgroundDrawable(this@ScrollDate.context.resources.getDrawable(R.drawable.day_select_shape))
                txt_date.setTextColor(this@ScrollDate.context.resources.getColor(R.color.white))
            } else {
                txt_date.setBackgroundDrawable(null)
                txt_date.setTextColor(this@ScrollDate.context.resources.getColor(R.color.first_title_color))
            }
            return view1
        }
    }

    internal class ViewHolder(view: View) {
        var txtDate: TextView?

        init {
            txtDate = view.findViewById(2131299099)
        }
    }
}
