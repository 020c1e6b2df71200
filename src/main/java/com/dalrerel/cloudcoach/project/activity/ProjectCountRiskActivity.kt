/*
 * Shows the risk-analysis screen: a title bar with a back button, a date-range button on the
 * right, and a ProjectCountRiskFragment holding the content. Tapping the right button opens a
 * range picker that starts on today. When the user confirms, onDateSet builds a "年月日" string for
 * each end and turns them into timestamps through DateUtils.getTimeStart and getTimeEnd. It then
 * passes them to the fragment as "start,end". A range whose start is after its end is rejected
 * with a long toast.
 */
package com.dalrerel.cloudcoach.project.activity

import android.os.Bundle
import android.util.Log
import android.view.View
import com.borax12.materialdaterangepicker.date.DatePickerDialog
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.project.fragment.ProjectCountRiskFragment
import com.dalrerel.cloudcoach.utils.DateUtils
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.ToastUtil
import java.util.Calendar

/**
 * 风险分析
 */
class ProjectCountRiskActivity : BaseActivity(),DatePickerDialog.OnDateSetListener{
    /**
     * Created lazily so the instance placed in initView is the same one that onDateSet later
     * updates.
     */
    private val projectCountRiskFragment: ProjectCountRiskFragment by lazy {
        ProjectCountRiskFragment()
    }
    override fun getLayoutId(): Int = R.layout.activity_project_count_risk

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ClickImageView>(R.id.backButton).visibility = View.VISIBLE
        findViewById<ClickImageView>(R.id.backButton).setOnClickListener(View.OnClickListener { finish() })
        findViewById<NormalTextView>(R.id.rightButton).visibility = View.VISIBLE
        // setCompoundDrawables draws using the drawable's own bounds, so the bounds are set to its
        // minimum size first, or the icon would not show.
        val selectDateString = resources.getDrawable(R.mipmap.ch_proiject_count_select_date)
        if (selectDateString != null) {
            selectDateString.setBounds(0, 0, selectDateString.minimumWidth, selectDateString.minimumHeight)
        }
        findViewById<NormalTextView>(R.id.rightButton).setCompoundDrawables(selectDateString, null, null, null) //设置图片
        findViewById<NormalTextView>(R.id.rightButton).setOnClickListener(View.OnClickListener { showDatePickerDialog() })
        findViewById<NormalTextView>(R.id.titleBar).text = "风险分析"
        replaceFragment(2131296638, projectCountRiskFragment)
    }

    /**
     * 筛选时间组件
     */
    private fun showDatePickerDialog() {
        val now = Calendar.getInstance()
        // Calendar.MONTH is zero-based, as the picker expects, so today's fields pass straight
        // through as the initial selection.
        val dpd = DatePickerDialog.newInstance(
                this@ProjectCountRiskActivity,
                now.get(Calendar.YEAR),
                now.get(Calendar.MONTH),
                now.get(Calendar.DAY_OF_MONTH)
        )

        dpd.show(fragmentManager, "Datepickerdialog")
    }

    /**
     * Both month values are zero-based, so one is added for display; for example, monthOfYear 0
     * becomes "1月".
     */
    override fun onDateSet(view: DatePickerDialog, year: Int, monthOfYear: Int, dayOfMonth: Int, yearEnd: Int, monthOfYearEnd: Int, dayOfMonthEnd: Int) {
        // 开始时间
        val startDateString = year.toString() + "年" + (monthOfYear + 1) + "月" + dayOfMonth + "日"
        val startDateLong = DateUtils.getTimeStart(startDateString)
        // 结束时间
        val endDateString = yearEnd.toString() + "年" + (monthOfYearEnd + 1) + "月" + dayOfMonthEnd + "日"
        val endDateLong = DateUtils.getTimeEnd(endDateString)
        // The timestamps are forced non-null and read as Long. A null or unparsable value throws
        // and shows the short toast from the catch block.
        try {
            if (startDateLong!!.toLong() > endDateLong!!.toLong()) {
                ToastUtil.showLongToast("结束时间不能小于开始时间")
                return
            }
        } catch (e: Exception) {
            ToastUtil.showShortToast("选择时间的有误")
        }

        Log.d("&&&&&&&&&&&", "【" + year + "年" + (monthOfYear + 1) + "月" + dayOfMonth + "日】" + "——到——" + "【" + yearEnd + "年" + (monthOfYearEnd + 1) + "月" + dayOfMonthEnd + "日】")
        Log.d("&&&&&&&&&&&", "【开始时间戳：" + startDateLong + "】" + "——到——" + "【结束时间戳：" + endDateLong + "】")
        // The fragment receives both timestamps in one string, start first, separated by a comma.
        projectCountRiskFragment.setCustomTime(startDateLong + "," + endDateLong)
    }
}
