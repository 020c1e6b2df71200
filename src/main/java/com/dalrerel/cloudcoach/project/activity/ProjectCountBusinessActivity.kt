/*
 * Hosts two fragments in one container, a business count view and a rankings view, and switches
 * between them with two tab-like buttons. gotoPosition shows one fragment and records
 * displayPosition, which onDateSet later reads to decide which fragment receives a picked date
 * range. The range picker's start and end dates become timestamps through DateUtils and are passed
 * on as one "start,end" string. initView adds both fragments before gotoPosition(0), so the count
 * view is visible first.
 */
package com.dalrerel.cloudcoach.project.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.Log
import android.widget.TextView
import com.borax12.materialdaterangepicker.date.DatePickerDialog
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.project.fragment.ProjectParseCountBusinessFragment
import com.dalrerel.cloudcoach.project.fragment.ProjectParseCountBusinessRankingsFragment
import com.dalrerel.cloudcoach.utils.DateUtils
import com.dalrerel.cloudcoach.widget.ToastUtil
import kotlinx.android.synthetic.main.activity_project_count_business.*
import java.util.Calendar

class ProjectCountBusinessActivity : BaseActivity(), DatePickerDialog.OnDateSetListener {
    private val projectCountBusinessFragment: ProjectParseCountBusinessFragment by lazy { ProjectParseCountBusinessFragment() }
    private val projectCountBusinessRankingsFragment: ProjectParseCountBusinessRankingsFragment by lazy { ProjectParseCountBusinessRankingsFragment() }
    /**
     * Index of the fragment last shown by gotoPosition; only 0 or 1 is ever assigned, starting at
     * 0.
     */
    private var displayPosition: Int = 0

    override fun getLayoutId(): Int {
        return R.layout.activity_project_count_business;
    }

    override fun initView(savedInstanceState: Bundle?) {
        //点击返回按钮
        backButton.setOnClickListener { finish() }

        //点击选择时间按钮
        selectDate.setOnClickListener { showDatePickerDialog() }


        //点击查看当前数据按钮
        viewCountButton.setOnClickListener {
            // The first argument to selectBotton gets the pressed style and the second the normal
            // style.
            val view0 = viewCountButton
            val view1 = viewRankingsButton
            selectBotton(view0, view1) //界面显示效果
            gotoPosition(0)//处理对应逻辑
        }

        //点击查看今日业绩排行榜
        viewRankingsButton.setOnClickListener {
            val view0 = viewRankingsButton
            val view1 = viewCountButton
            selectBotton(view0, view1)//界面显示效果
            gotoPosition(1)//处理对应逻辑
        }

        addFragment(R.id.rootlayout, projectCountBusinessFragment, "projectCountBusinessFragment")
        addFragment(R.id.rootlayout, projectCountBusinessRankingsFragment, "ProjectParseCountBusinessRankingsFragment")
        // Shows the count fragment at start, which matches the initial displayPosition of 0.
        gotoPosition(0)
    }

    /**
     * Brings the chosen button to the front so it draws above the other button where the two
     * overlap.
     */
    @SuppressLint("ResourceAsColor")
    private fun selectBotton(selectTextView: TextView, otherTextView: TextView) {
        //设置界面显示效果

        //选中按钮
        selectTextView.bringToFront()
        selectTextView.setTextColor(resources.getColor(R.color.white))
        selectTextView.background = resources.getDrawable(R.drawable.ch_contact_button_press_shape)

        //非选中按钮
        otherTextView.setTextColor(resources.getColor(R.color.other_title_color))
        otherTextView.background = resources.getDrawable(R.drawable.ch_contact_button_normal_shape)
    }

    //选择按钮
    private fun gotoPosition(position: Int) {
        // Any position other than 0 or 1 changes nothing and leaves displayPosition as it was.
        when (position) {
        //查看当前数据
            0 -> {
                showFragment(projectCountBusinessFragment)
                displayPosition = 0
            }
        //查看今日业绩排行榜
            1 -> {
                showFragment(projectCountBusinessRankingsFragment)
                displayPosition = 1
            }
        }

    }

    //选择时间按钮
    private fun showDatePickerDialog() {
        // The picker opens preselected on today's date.
        val calendar = Calendar.getInstance()
        val dpd = DatePickerDialog.newInstance(
                this@ProjectCountBusinessActivity,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH))
        dpd.show(fragmentManager, "Datepickerdialog")
    }

    override fun onDateSet(view: DatePickerDialog?, year: Int, monthOfYear: Int, dayOfMonth: Int, yearEnd: Int, monthOfYearEnd: Int, dayOfMonthEnd: Int) {
        //根据选择时间返回时间戳


        var start = DateUtils.getTimeStart("$year" + "年" + (monthOfYear + 1) + "月" + dayOfMonth + "日")
        // The picker's months are zero-based, so one is added: a month index of 2 becomes 3月.
        var end = DateUtils.getTimeEnd("$yearEnd" + "年" + (monthOfYearEnd + 1) + "月" + dayOfMonthEnd + "日");


        //判断时间
        try {
            // Both timestamps are compared as Long values; a null or non-numeric value throws and
            // lands in the catch below.
            if (start?.toLong()!! > end?.toLong()!!) {
                ToastUtil.showLongToast("结束时间不能小于开始时间")
                // Returning here means neither fragment receives a range whose end comes before
                // its start.
                return //如果结束结束时小于开始时间，停止赋值
            }
        } catch (e: Exception) {
            ToastUtil.showShortToast("选择时间的有误")
        }

        Log.d("&&&&&&&&&&&", "【$year" + "年" + (monthOfYear + 1) + "月" + dayOfMonth + "日" + "】——到——" + "【$yearEnd" + "年" + (monthOfYearEnd + 1) + "月" + dayOfMonthEnd + "日" + "】")
        Log.d("&&&&&&&&&&&", "【开始时间戳：$start" + "】——到——【" + "结束时间戳：$end" + "】")

        // The range goes only to the fragment currently displayed, for example "1000,2000" when
        // start is 1000 and end is 2000.
        when (displayPosition) {
            0 -> projectCountBusinessFragment.setCustomTime(start + "," + end)
        1 -> projectCountBusinessRankingsFragment.setCustomTime(start + "," + end)
        }

    }

}
