/*
 * A swipeable calendar that pages through weeks using only three DayView pages, which a ViewPager
 * recycles, plus a ScrollDate that replaces them in week and month style. The adapter reports
 * Integer.MAX_VALUE pages and the pager starts in the middle, so the position modulo 3 picks which
 * DayView is on screen. On each page change, refresh compares the new index with the previous one
 * and moves the shared calendar one week forward or back. It then reloads all three pages so the
 * neighbours sit seven days on either side. gotoToday resets that state and reports the current
 * day, week or month range to the DateChangeListener.
 */
package com.dalrerel.cloudcoach.visit.widget.calendarview

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.utils.DateUtils
import java.util.Calendar

/**
 *
 * 日历控件，可以左右翻页等
 * 分为日视图、周视图和月视图
 */
class CalendarView : LinearLayout {


    /**
     * Values accepted by setViewStyle; any other value is handled like DAY_STYLE.
     */
    companion object {
        val WEEK_STYLE = 1
        val MONTH_STYLE = 2
        val DAY_STYLE = 3
    }
    /**
     * Receives the start and end millis that gotoToday reports; it is also handed to every DayView
     * and to the month view.
     */
    private var dateChangeListener : DateChangeListener? =null
    private  var inflater : LayoutInflater? =null
    private  var viewHolder : ViewHolder? =null

    // dayView list 只有三个控件
    private val dayViewList : MutableList<DayView> = ArrayList<DayView>()

    // 设置选项的当前时间
    private var calendar = Calendar.getInstance()

    // 设置控件显示的当日的时间
    private val currTime = Calendar.getInstance()

    // 样式
    private var viewStyle = DAY_STYLE

    /**
     * Index (0 to 2) of the last selected DayView, or -1 before any selection, used by refresh to
     * tell forward swipes from backward ones.
     */
    private var upPostion = -1


    /**
     * A second call replaces the stored listener and registers the new one on every child view as
     * well.
     */
    fun addDateChangeListener(dateChangeListener : DateChangeListener){

        this.dateChangeListener = dateChangeListener

        for(dayView in dayViewList){
            dayView.addDateChangeListener(dateChangeListener)
        }


        viewHolder!!.monthView!!.addDateChangeListener(dateChangeListener)

    }



    /**
     * Every branch ends in gotoToday, so changing the style also resets to today and fires the
     * listener with the new style's range; only week and month modes pass the style on to the
     * month view.
     */
    fun setViewStyle(viewStyle : Int){
        this.viewStyle = viewStyle
        if(viewStyle== MONTH_STYLE){
            viewHolder!!.today!!.text = "月"
            viewHolder!!.dayView!!.visibility = View.GONE
            viewHolder!!.monthView!!.visibility = View.VISIBLE
            viewHolder!!.monthView!!.setViewStyle(viewStyle)

            gotoToday()

        }else if(viewStyle== WEEK_STYLE){
            viewHolder!!.today!!.text = "周"
            viewHolder!!.dayView!!.visibility = View.GONE
            viewHolder!!.monthView!!.visibility = View.VISIBLE
            viewHolder!!.monthView!!.setViewStyle(viewStyle)
            gotoToday()

        }else if(viewStyle== DAY_STYLE){
            viewHolder!!.today!!.text = "日"
            viewHolder!!.dayView!!.visibility = View.VISIBLE
            viewHolder!!.monthView!!.visibility = View.GONE
            gotoToday()
        }else{
            viewHolder!!.today!!.text = "日"
            viewHolder!!.dayView!!.visibility = View.VISIBLE
            viewHolder!!.monthView!!.visibility = View.GONE
            gotoToday()
        }

    }


    /**
     * Caches the child views of the inflated layout; an id that is not found leaves its field
     * null, and the later !! accesses then throw.
     */
    inner class ViewHolder {
        var calendarPage : ViewPager? =null
        var dayView : LinearLayout? =null
        var monthView : ScrollDate? =null
        var currDay : TextView?=null
        var today : TextView?=null

        constructor(view : View?){
            calendarPage = view?.findViewById(R.id.calendarPage)
            dayView = view?.findViewById(R.id.dayView)
            monthView = view?.findViewById(R.id.monthView)
            currDay = view?.findViewById(R.id.currDay)
            today = view?.findViewById(R.id.today)
        }
    }

    constructor(context : Context) : super(context){
        init(context)
    }


    constructor(context : Context,attrs : AttributeSet) : super(context,attrs){
        init(context)
    }

    constructor(context : Context,attrs : AttributeSet , defStyleAttr : Int) : super(context,attrs,defStyleAttr){
        init(context)
    }

    /**
     * Picks the caption format by style: one date for day style, year and month for month style,
     * and a start-end week range for week style or any other value.
     */
    fun setDateCaption(startTime : Long, endTime : Long){
         if(viewStyle== DAY_STYLE){
            setCaption(DateUtils.converTimeToString(startTime))

        }else if(viewStyle== MONTH_STYLE){
            setCaption(DateUtils.timeToYMString(startTime))

        }else{
            setCaption(DateUtils.timeToStringWeekStart(startTime) + "-" + DateUtils.timeToStringWeekEnd(endTime))

        }
    }

    private fun init(context: Context) {
        this.inflater = LayoutInflater.from(context)

        // 初始化view holder
        val view = inflater!!.inflate(R.layout.calendar_view_layout,this)
        // inflate with this as root attaches the layout to the CalendarView, so the holder
        // searches the whole tree.
        viewHolder = ViewHolder(view)
        var dayView1 = DayView(context)
        var dayView2 = DayView(context)
        var dayView3 = DayView(context)
        viewHolder?.currDay?.let {
            it.text = DateUtils.converTimeToString(currTime.time)
        }


        dayViewList.add(dayView1)
        dayViewList.add(dayView2)
        dayViewList.add(dayView3)


        // 以 DAY_OF_WEEK 为 0 的日期为基准，再回退一周
        calendar.set(Calendar.DAY_OF_WEEK, 0);
        calendar.add(Calendar.WEEK_OF_YEAR, -1);


        // 添加adapter
        viewHolder!!.calendarPage!!.adapter = pagerAdapter
        // Starting at Integer.MAX_VALUE / 2 leaves about a billion pages on each side; 1073741823
        // modulo 3 is 0, so the first page shown is dayViewList[0].
        viewHolder!!.calendarPage!!.setCurrentItem(Integer.MAX_VALUE / 2)


        // 初始化日期的数据
        initDate(Integer.MAX_VALUE / 2 % dayViewList.size)

        // 滑动日历监听
        viewHolder!!.calendarPage!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // Maps the pager position onto one of the three recycled DayViews.
                val index = position  % dayViewList.size

                refresh(index)
            }

        })


        // 回到今天
        viewHolder!!.today!!.setOnClickListener {
            gotoToday()
        }


    }


    /**
     * Shows the week before by copying the time into a new Calendar and subtracting 7 days, so the
     * shared calendar passed in is left unchanged.
     */
    private fun setLeftValue(dayView : DayView,calendar : Calendar){
        var cal = Calendar.getInstance()
        cal.timeInMillis = calendar.timeInMillis
        cal.add(Calendar.DATE , -7)
        Log.d("****",DateUtils.getFormatDateString(cal.timeInMillis))
        dayView.refresh(cal.timeInMillis)
    }

    private fun setMidValue(dayView : DayView,calendar : Calendar){
        var cal = Calendar.getInstance()
        cal.timeInMillis = calendar.timeInMillis
        Log.d("****",DateUtils.getFormatDateString(cal.timeInMillis))
        dayView.refresh(cal.timeInMillis)
    }

    /**
     * Mirror of setLeftValue, 7 days ahead.
     */
    private fun setRightValue(dayView : DayView,calendar : Calendar){
        var cal = Calendar.getInstance()
        cal.timeInMillis = calendar.timeInMillis
        cal.add(Calendar.DATE , 7)
        Log.d("****",DateUtils.getFormatDateString(cal.timeInMillis))
        dayView.refresh(cal.timeInMillis)
    }

    /**
     * 根据当前被选中的 item，刷新显示的日期
     */
    private fun refresh(index : Int){
        // Pages cycle 0, 1, 2, 0 when going forward, so the previous index gives the direction.
        // For example, a previous index of 2 and a new index of 0 is a forward swipe, so the
        // calendar gains a week; page 0 then shows it, page 2 becomes the left page and page 1 the
        // right one. For indices 1 and 2, -1 counts as coming from 0; for index 0 it moves
        // nothing.
        when(index){
            0 -> {
                if(upPostion==1){
                    calendar.add(Calendar.WEEK_OF_MONTH,-1)
                }
                if(upPostion==2){
                    calendar.add(Calendar.WEEK_OF_MONTH,1)
                }
                setMidValue(dayViewList[0],calendar)
                setLeftValue(dayViewList[2],calendar)
                setRightValue(dayViewList[1],calendar)
            }
            1 -> {
                if(upPostion==0 || upPostion==-1 ){
                    calendar.add(Calendar.WEEK_OF_MONTH,1)
                }
                if(upPostion==2){
                    calendar.add(Calendar.WEEK_OF_MONTH,-1)
                }
                setMidValue(dayViewList[1],calendar)
                setLeftValue(dayViewList[0],calendar)
                setRightValue(dayViewList[2],calendar)
            }
            2 -> {
                if(upPostion==0 || upPostion==-1){
                    calendar.add(Calendar.WEEK_OF_MONTH,-1)
                }
                if(upPostion==1){
                    calendar.add(Calendar.WEEK_OF_MONTH,1)
                }
                setMidValue(dayViewList[2],calendar)
                setLeftValue(dayViewList[1],calendar)
                setRightValue(dayViewList[0],calendar)

            }
        }
        // Saved only after the pages are reloaded, so the next call compares against this
        // selection.
        upPostion = index

    }


    /**
     * 回到当前日期
     */
    private fun gotoToday(){
        // Replaces the shared calendar instead of editing it, then repeats the week anchoring done
        // in init.
        calendar = Calendar.getInstance()
        // 以 DAY_OF_WEEK 为 0 的日期为基准，再回退一周
        calendar.set(Calendar.DAY_OF_WEEK, 0);
        calendar.add(Calendar.WEEK_OF_YEAR, -1);
        // Stays on the pager's current position and relabels the three pages around it; storing
        // this index in upPostion afterwards keeps the direction of the next swipe correct.
        val index = viewHolder!!.calendarPage!!.currentItem % dayViewList.size
        viewHolder!!.calendarPage!!.setCurrentItem(viewHolder!!.calendarPage!!.currentItem,true)

        for(dayView in dayViewList){
            // Clears each page's selection before its dates are reloaded.
            dayView.setSelectTime(0)
        }
        initDate(index)
        this.upPostion = index
        viewHolder!!.monthView!!.gotoToDay()
        var start : Long = 0
        var end : Long = 0
        var cal : Calendar = Calendar.getInstance()
        cal.timeInMillis=System.currentTimeMillis()
        // Builds today's range for the listener; with a style value that is not recognised, both
        // bounds stay 0.
        if( viewStyle== DAY_STYLE){
            start = DateUtils.getTimesMorning(cal)
            end = DateUtils.getTimesNight(cal)
        }else if(viewStyle== MONTH_STYLE){
            start = DateUtils.getTimesMonthMorning(cal)
            end = DateUtils.getTimesMonthNight(cal)
        }else if( viewStyle== WEEK_STYLE){
            start = DateUtils.getTimesWeekMorning(cal)
            end = DateUtils.getTimesWeeknight(cal)
            Log.d("************",DateUtils.converTimeToString(start) + " " + DateUtils.converTimeToString(end))
        }

        // Fires on every call, including style changes from setViewStyle and taps on the today
        // label.
        dateChangeListener?.onDateChange(start,end)


    }

    private fun setCaption(caption : String){
        viewHolder!!.currDay!!.text = caption
    }


    // 初始化日期控件
    private fun initDate(index : Int){
        // Same page arrangement as refresh, but the calendar is not moved. The page at index shows
        // calendar, the page before it (wrapping around) shows a week earlier, and the page after
        // it shows a week later.
        when(index){
            0 -> {
                setMidValue(dayViewList[0],calendar)
                setLeftValue(dayViewList[2],calendar)
                setRightValue(dayViewList[1],calendar)
            }
            1 -> {
                setMidValue(dayViewList[1],calendar)
                setLeftValue(dayViewList[0],calendar)
                setRightValue(dayViewList[2],calendar)
            }
            2 -> {
                setMidValue(dayViewList[2],calendar)
                setLeftValue(dayViewList[1],calendar)
                setRightValue(dayViewList[0],calendar)

            }
        }
    }

    /**
     * Serves the same three DayViews at every position; a count of Integer.MAX_VALUE makes paging
     * feel unbounded in both directions.
     */
    internal var pagerAdapter: PagerAdapter = object : PagerAdapter() {
        override fun getItemPosition(`object`: Any): Int {
            return super.getItemPosition(`object`)
        }

        override fun getPageTitle(position : Int):  CharSequence {
            return  ""
        }
        // A DayView can still be attached at another position, so it is removed from its old
        // parent before being added again, because a view can have only one parent. The negative
        // check keeps the index within 0 to 2.
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            var positionVar = position % dayViewList.size
            if (positionVar < 0) {
                positionVar += dayViewList.size
            }
            val view: View = dayViewList[positionVar]
            val p: ViewParent? = view.parent
            if (p != null) {
                val vp = p as ViewGroup
                vp.removeView(view)
            }
            container.addView(view)
            return view
        }
        // Left empty so the recycled views stay attached; instantiateItem detaches them when it
        // reuses them.
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {}
        override fun getCount(): Int {
            return Integer.MAX_VALUE
        }

        // Each page object is the DayView itself, so an identity check is enough.
        override fun isViewFromObject(arg0: View, arg1: Any): Boolean {

            return arg0 === arg1
        }

    }


}
