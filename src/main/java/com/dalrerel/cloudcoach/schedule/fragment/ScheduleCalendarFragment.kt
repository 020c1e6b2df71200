/*
 * Shows a calendar above a list of schedules for the chosen day, with ScheduleViewModel reporting
 * back through loadComplete or loadFail. initView wires the date listener, the list and its item
 * clicks, sets currTime to now and calls refresh, and each later date change sets currTime and
 * calls refresh again. refresh copies scheduleId, parentType and parentId into the view model
 * before loading, so a host must set them before the view is built or call refresh after changing
 * them. The nested Adapter and ViewHolder draw each ScheduleEntity row.
 */
package com.dalrerel.cloudcoach.schedule.fragment

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.necer.calendar.Miui9Calendar
import com.necer.entity.NDate
import com.necer.listener.OnCalendarChangedListener
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.view.LoadListView
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.im.widget.LoadingDialog
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.schedule.model.ScheduleEntity
import com.dalrerel.cloudcoach.schedule.viewmodel.ScheduleViewModel
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.RecycleViewDivider
import com.dalrerel.cloudcoach.widget.StatusView

import java.util.Calendar

// 日历视图
class ScheduleCalendarFragment: BaseFragment(), LoadListView<ScheduleEntity>{

    /**
     * Built on first use and given this fragment, which implements LoadListView.
     */
    private val viewModel by lazy {
        ScheduleViewModel(this)
    }

    /**
     * requireActivity throws if the fragment is detached, so the first access must happen while it
     * is attached.
     */
    private val adapter by lazy {
        Adapter(requireActivity())
    }

    /**
     * Filters copied into viewModel on every refresh; they stay null unless the host sets them.
     */
    var scheduleId: String? = null
    var parentType: String? = null
    var parentId: String? = null

    /**
     * Chosen day in epoch milliseconds, settable only inside this class; refresh reads null as 0.
     */
    var currTime: Long? = null
        private set

    /**
     * Only a non-null empty list shows the empty state; a null list shows success with no rows.
     * The calendar markers are reset from viewModel.pointList on every result.
     */
    override fun loadComplete(list: List<ScheduleEntity>?) {
        adapter.dataList = list
        view!!.findViewById<Miui9Calendar>(R.id.calendarView).setPointList(viewModel.pointList)
        if (list != null && list.isEmpty()) {
            view!!.findViewById<StatusView>(R.id.statusView).onEmpty()
        }
        else {
            view!!.findViewById<StatusView>(R.id.statusView).onSuccess()
        }
    }

    override fun loadFail(msg: String?) {
        view!!.findViewById<StatusView>(R.id.statusView).onFail()
        AppManager.showCommDialogMessage(requireActivity(), msg)
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        this.view!!.findViewById<StatusView>(R.id.statusView).bindView(this)

        this.view!!.findViewById<Miui9Calendar>(R.id.calendarView).setOnCalendarChangedListener(object :OnCalendarChangedListener{
            override fun onCalendarStateChanged(isMonthSate: Boolean) {

            }

            // Keeps the present time of day on the picked date, e.g. picking 5 March while the
            // clock reads 14:30 gives 5 March 14:30 in the default zone; a null date gives 0.
            override fun onCalendarDateChanged(date: NDate?, isClick: Boolean) {
                currTime = date?.localDate?.toDateTimeAtCurrentTime()?.millis?:0
                refresh()
            }

        })

        this.view?.findViewById<RecyclerView>(R.id.scheduleListView)?.addItemDecoration(RecycleViewDivider(
            requireActivity(),
            LinearLayoutManager.HORIZONTAL,
            1,
            ContextCompat.getColor(requireActivity(), R.color.line_color)
        ))

        this.view!!.findViewById<RecyclerView>(R.id.scheduleListView).layoutManager = LinearLayoutManager(requireActivity())
        this.view!!.findViewById<RecyclerView>(R.id.scheduleListView).adapter = adapter

        adapter.setOnItemClick(object : BaseAdapter.OnItemClick {
            override fun onItemClick(view: View, position: Int) {
                // position indexes adapter.dataList, and a null list sends a null id to
                // gotoScheduleDetail.
                val schedule = adapter.dataList?.get(position)
                AppManager.gotoScheduleDetail(schedule?.id)
            }
        })

        // Set before the first refresh so that the initial load is for today.
        currTime = Calendar.getInstance().timeInMillis

        this.view!!.findViewById<StatusView>(R.id.statusView).onLoad()
        refresh()
    }

    /**
     * Filters and currTime go into viewModel and adapter before loadRange, so the load uses them.
     */
    fun refresh() {
        view!!.findViewById<StatusView>(R.id.statusView).onLoad()
        viewModel.scheduleId = scheduleId
        viewModel.parentType = parentType
        viewModel.parentId = parentId
        LoadingDialog.getInstance(requireActivity()).show()

        adapter.currTime = currTime
        viewModel.loadRange(currTime?:0)
        // Calendar.MONTH is zero-based, so March gives 2 and the header reads 3月.
        var calendar = Calendar.getInstance()
        calendar.timeInMillis = currTime?:0
        view!!.findViewById<NormalTextView>(R.id.textDate).text = ("${calendar.get(Calendar.YEAR)}年${calendar.get(Calendar.MONTH)+1}月")
    }

    override fun startLoad() {
        refresh()
    }

    /**
     * Only moves the calendar; the list reloads only if the calendar reports the change to the
     * listener set in initView.
     */
    fun gotoToday() {
        view!!.findViewById<Miui9Calendar>(R.id.calendarView).toToday()
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_schedule_calendar_fragment
    }

    open class Adapter(context: Context) : BaseAdapter<ScheduleEntity>(context) {

        var currTime:Long? = 0

        override fun getViewHolder(itemView: View): BaseViewHolder {
            return ViewHolder(itemView)
        }

        override fun getLayoutId(): Int {
             return R.layout.ch_schedule_item_layout
        }

        /**
         * The cast holds because getViewHolder always returns ViewHolder. End time is hidden when
         * empty or null; is_achieve "1" shows 已完成 in blue, and any other value, null included,
         * shows 未完成 in yellow.
         */
        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            super.onBindViewHolder(holder, position)
            val schedule = dataList?.get(position)
            var viewHolder = holder as ViewHolder

            viewHolder?.beginTimeView?.text = schedule?.begin_time_str
            if (TextUtils.isEmpty(schedule?.end_time_str)) {
                viewHolder?.endTimeView?.visibility = View.GONE
            }
            else {
                viewHolder?.endTimeView?.visibility = View.VISIBLE
            }
            viewHolder?.endTimeView?.text = schedule?.end_time_str
            viewHolder?.contentView?.text = schedule?.title
            viewHolder?.nameView?.text = schedule?.realname

            if (schedule?.is_achieve == "1") {
                viewHolder?.statusView?.text = "已完成"
                viewHolder?.statusView?.setTextColor(Color.parseColor("#579ef3"))

            }
            else {
                viewHolder?.statusView?.text = "未完成"
                viewHolder?.statusView?.setTextColor(Color.parseColor("#FFCC00"))
            }
        }
    }

    /**
     * Looks up each row view once; a null view leaves every field null, and binding then sets
     * nothing.
     */
    open class ViewHolder(view: View?) : BaseViewHolder(view) {
        var beginTimeView = view?.findViewById<TextView>(R.id.begin_time_view)
        var endTimeView = view?.findViewById<TextView>(R.id.end_time_view)
        var nameView = view?.findViewById<TextView>(R.id.name_view)
        var contentView = view?.findViewById<TextView>(R.id.text_content)
        var statusView = view?.findViewById<TextView>(R.id.status_view)
    }

}
