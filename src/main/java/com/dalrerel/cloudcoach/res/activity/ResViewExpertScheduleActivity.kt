/*
 * Shows one expert's schedule for a chosen day. The expert id and a start timestamp come from the
 * launching intent, and the calendar is moved to that day. Each calendar date change updates
 * viewDate and asks the view model to load entries for that expert and day. The view model answers
 * through the LoadListView callbacks, which fill the list adapter, refresh the calendar's marker
 * points and set the status view. viewDate is shared state: initView and the calendar listener
 * write it, and startLoad reads it.
 */
package com.dalrerel.cloudcoach.res.activity

import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.necer.entity.NDate
import com.necer.listener.OnCalendarChangedListener
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.view.LoadListView
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.res.viewmodel.ResViewExpertScheduleViewModel
import com.dalrerel.cloudcoach.schedule.fragment.ScheduleCalendarFragment
import com.dalrerel.cloudcoach.schedule.model.ScheduleEntity
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.RecycleViewDivider
import kotlinx.android.synthetic.main.ch_res_view_expert_schedule_activity.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class ResViewExpertScheduleActivity : BaseActivity(), LoadListView<ScheduleEntity> {

    private var expertId: String? = null//导师Id

    private var viewDate: Long? = 0//查看日程的日期时间戳

    private val resViewExpertScheduleViewModel: ResViewExpertScheduleViewModel by lazy {
        ResViewExpertScheduleViewModel(this)
    }

    private val adapter: ScheduleCalendarFragment.Adapter by lazy { ScheduleCalendarFragment.Adapter(this) }

    override fun getLayoutId(): Int {
        return R.layout.ch_res_view_expert_schedule_activity
    }

    /**
     * A null list counts as success; only a non-empty-checked empty list shows the empty state.
     * The point list is read after the adapter update so the calendar markers match the loaded
     * data.
     */
    override fun loadComplete(list: List<ScheduleEntity>?) {
        adapter.setDataList(list)
        calendarView.setPointList(resViewExpertScheduleViewModel.pointList)
        if (list != null && list.isEmpty()) {
            statusView.onEmpty()
        } else {
            statusView.onSuccess()
        }
    }

    override fun loadFail(t: String?) {
        statusView.onFail()
        AppManager.showCommDialogMessage(this, t)
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Must run first so expertId and viewDate are set before the calendar jump and the first
        // startLoad.
        getData()

        backButton.visibility = View.VISIBLE
        backButton.setOnClickListener {
            finish()
        }
        titleBar.text = "查看日程"

        statusView.bindView(this)

        calendarView.setOnCalendarChangedListener(object : OnCalendarChangedListener {
            override fun onCalendarStateChanged(isMonthSate: Boolean) {
            }

            override fun onCalendarDateChanged(date: NDate?, isClick: Boolean) {
                // The picked day is combined with the current time of day; a null date gives 0.
                viewDate = date?.localDate?.toDateTimeAtCurrentTime()?.millis ?: 0
                startLoad()
            }

        })

        scheduleListView?.addItemDecoration(
            RecycleViewDivider(
                this,
                LinearLayoutManager.HORIZONTAL,
                1,
                ContextCompat.getColor(this, R.color.line_color)
            )
        )
        scheduleListView.layoutManager = LinearLayoutManager(this)
        scheduleListView.adapter = adapter

        val format = SimpleDateFormat("yyyy-MM-dd")
        val instance: Calendar = Calendar.getInstance()
        // Only a null viewDate, from missing extras, falls back to now.
        instance.timeInMillis = viewDate ?: Date().time
        calendarView.jumpDate(format.format(instance.time))

        startLoad()
    }

    override fun startLoad() {
        val instance: Calendar = Calendar.getInstance()
        instance.timeInMillis = viewDate ?: 0
        // Calendar.MONTH is zero-based, so March (2) shows as 3.
        textDate.text = "${instance.get(Calendar.YEAR)}年${instance.get(Calendar.MONTH) + 1}月"

        statusView.onLoad()
        resViewExpertScheduleViewModel.loadData(expertId, viewDate)
    }

    private fun getData() {
        val extras = intent.extras
        expertId = extras?.getString(Constants.ID)
        // Bundle.getLong returns 0 when the key is absent.
        viewDate = extras?.getLong(Constants.DATA_KEY)
    }

}
