/*
 * Builds an outing request form where the user picks begin and end times from a wheel picker and a
 * place through MapSearchActivity. Each picked value is written to its TextView as text, and the
 * raw value (milliseconds or a Tip) is stored in the view's tag so it can be read back later
 * without parsing. The place comes back asynchronously through onActivityResult. The history view
 * model and adapter are created lazily, on first use.
 */
package com.dalrerel.cloudcoach.checkwork.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.amap.api.services.help.Tip
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.checkwork.adapter.WorkHistoryAdapter
import com.dalrerel.cloudcoach.checkwork.viewmodel.CheckWorkHistoryViewModel
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.im.utils.DateUtils
import kotlinx.android.synthetic.main.ch_activity_work_outside_visit.*
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

/**
 * 外出拜访
 */
class WorkVisitOutsideActivity : BaseActivity() {
    /**
     * The same value is used to start MapSearchActivity and is checked against in
     * onActivityResult.
     */
    val RESULT_CODE_INPUTTIPS = 101
    private val viewModel: CheckWorkHistoryViewModel by lazy {
        CheckWorkHistoryViewModel(this)
    }
    private val adapter: WorkHistoryAdapter by lazy {
        WorkHistoryAdapter(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_activity_work_outside_visit
    }

    override fun initView(savedInstanceState: Bundle?) {
        backButton.visibility = View.VISIBLE
        backButton.setOnClickListener { finish() }
        titleBar.text = "外出申请"
        backButton.setOnClickListener { finish() }
        // The begin and end pickers share selectTimeDialog and differ only in the TextView that
        // receives the result.
        beginSelectView.setOnClickListener {
            val view = beginDateTextView
            selectTimeDialog(view)
        }
        endDateSelectView.setOnClickListener {
            val view = endDateTextView
            selectTimeDialog(view)
        }
        locationSelectView.setOnClickListener {
            val intent = Intent()
            val bundle = Bundle()
            intent.putExtras(bundle)
            intent.setClass(this, MapSearchActivity::class.java)
            startActivityForResult(intent, RESULT_CODE_INPUTTIPS)
        }
    }

    /**
     * Puts the status view into its loading state before asking the view model for the first page.
     */
    private fun loadFirst() {
        statusView?.onLoad()
        viewModel.firstPage()
    }

    /**
     * 弹出日期选择
     */
    private fun selectTimeDialog(view: TextView) {
        // Hides the soft keyboard so it does not cover the picker.
        hideInputNew()
        // The picker shows year, month, day, hour and minute but not seconds, and its wheels loop.
        // Confirming writes "yyyy-MM-dd HH:mm" text and stores the epoch milliseconds in the tag.
        TimePickerBuilder(this, OnTimeSelectListener { date, v ->
            view.setText(DateUtils.formatDate(date, "yyyy-MM-dd HH:mm"))
            view.tag = date.time
        }) //年月日时分秒 的显示与否，不设置则默认全部显示
                .setType(booleanArrayOf(true, true, true, true, true, false)).setCancelText("取消").setSubmitText("确定")
                .setContentTextSize(18).setTitleSize(18).setTitleText("选择时间").setOutSideCancelable(false)
                .isCyclic(true)
                .setTitleColor(resources.getColor(R.color.first_title_color))
                .setSubmitColor(resources.getColor(R.color.first_title_color))
                .setCancelColor(resources.getColor(R.color.first_title_color))
                .setTitleBgColor(resources.getColor(R.color.main_back_color))
                .setBgColor(resources.getColor(R.color.main_back_color))
                .setLabel("年", "月", "日", "时", "分", "秒")
                .isCenterLabel(false)
                .isDialog(false)
                .build().show()
    }

    /**
     * Parses a "yyyy-MM-dd" string; if parsing fails, it falls back to the current time.
     */
    protected fun getStringToDate(time: String?): String? {
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        var date = Date()
        try {
            date = sdf.parse(time)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        // 超过10位的毫秒时间戳转为秒
        val i = date.time.toString().length
        // Millisecond values longer than 10 digits are reduced to seconds, so 1700000000000
        // becomes "1700000000"; shorter values are returned as they are.
        return if (i > 10) {
            (date.time / 1000).toString()
        } else {
            date.time.toString()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The picked Tip is read only when the result code matches RESULT_CODE_INPUTTIPS and data
        // is present.
        if (resultCode === RESULT_CODE_INPUTTIPS && data != null) {
            val tip =
                    data.getParcelableExtra<Tip>("tip")
            // Shows the place name and keeps the whole Tip in the tag for later use.
            this.addressTextView.text = tip?.name
            this.addressTextView.tag = tip
        }
    }
}
