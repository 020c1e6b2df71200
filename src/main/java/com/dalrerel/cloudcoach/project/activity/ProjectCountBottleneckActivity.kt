/*
 * Shows the bottleneck-analysis fragment and lets the user filter it by a date range. The title
 * bar's right button, given a calendar icon, opens a date-range picker that starts at today's
 * date. When a range is chosen, the start and end dates are turned into timestamps by DateUtils. A
 * start later than the end only shows a toast; otherwise the fragment receives both values as one
 * comma-joined string.
 */
package com.dalrerel.cloudcoach.project.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.Log
import android.graphics.drawable.Drawable
import android.view.View
import com.borax12.materialdaterangepicker.date.DatePickerDialog
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.project.fragment.ProjectCountBottleneckFragment
import com.dalrerel.cloudcoach.utils.DateUtils
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.ToastUtil
import java.util.Calendar

class ProjectCountBottleneckActivity : BaseActivity(), DatePickerDialog.OnDateSetListener {

    /**
     * The lazy instance is the same object that replaceFragment shows and that later receives
     * setCustomTime, so the range reaches the visible fragment.
     */
    private val projectCountBottleneckFragment: ProjectCountBottleneckFragment by lazy { ProjectCountBottleneckFragment() }

    override fun getLayoutId(): Int {
        return R.layout.activity_project_count_bottleneck
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ClickImageView>(R.id.backButton).visibility = View.VISIBLE
        findViewById<ClickImageView>(R.id.backButton).setOnClickListener { finish() }

        //日期选择设置
        findViewById<NormalTextView>(R.id.rightButton).setVisibility(View.VISIBLE)
        // setCompoundDrawables draws nothing unless bounds are set, so the bounds are set to the
        // drawable's minimum size first.
        @SuppressLint("UseCompatLoadingForDrawables") val drawable: Drawable? =
            resources.getDrawable(R.mipmap.ch_proiject_count_select_date)
        drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        findViewById<NormalTextView>(R.id.rightButton).setCompoundDrawables(drawable, null, null, null)
        findViewById<NormalTextView>(R.id.rightButton).setOnClickListener { showDatePickerDialog() }

        findViewById<NormalTextView>(R.id.titleBar).text = "瓶颈分析"

        replaceFragment(R.id.layoutLayout, projectCountBottleneckFragment)
    }

    //显示日期范围选择对话框
    private fun showDatePickerDialog() {
        val calendar = Calendar.getInstance()
        // All three date parts come from the current Calendar, so the picker opens on today.
        val dpd = DatePickerDialog.newInstance(
            this,
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
        )

        dpd.show(fragmentManager, "Datepickerdialog")
    }

    //日期选择回调
    override fun onDateSet(
        view: DatePickerDialog?, year: Int, monthOfYear: Int, dayOfMonth: Int,
        yearEnd: Int, monthOfYearEnd: Int, dayOfMonthEnd: Int
    ) {
        // Calendar months start at zero, so one is added; a monthOfYear of 0 becomes "1月" in the
        // string passed to DateUtils.
        var startTimeStamp = DateUtils.getTimeStart(year.toString() + "年" + (monthOfYear + 1) + "月" + dayOfMonth + "日")
        var endTimeStamp = DateUtils.getTimeEnd(yearEnd.toString() + "年" + (monthOfYearEnd + 1) + "月" + dayOfMonthEnd + "日")

        try {
            // The timestamps are compared as Longs; a start later than the end returns before the
            // fragment is updated.
            if (startTimeStamp!!.toLong() > endTimeStamp!!.toLong()) {
                ToastUtil.showLongToast("结束时间不能小于开始时间")
                return
            }
        } catch (ex: Exception) {
            ToastUtil.showShortToast("选择时间的有误")
        }

        val time = "${year}年${monthOfYear + 1}月${dayOfMonth}日"
        val timeEnd = "${yearEnd}年${monthOfYearEnd + 1}月${dayOfMonthEnd}日"
        Log.d("&&&&&&&&&&&", "【$time】——到——【$timeEnd】")
        Log.d("&&&&&&&&&&&", "【开始时间戳：$startTimeStamp】——到——【结束时间戳：$endTimeStamp】")
        // Start and end are joined with a comma into the single argument that setCustomTime
        // accepts.
        projectCountBottleneckFragment.setCustomTime("$startTimeStamp,$endTimeStamp")
    }
}
