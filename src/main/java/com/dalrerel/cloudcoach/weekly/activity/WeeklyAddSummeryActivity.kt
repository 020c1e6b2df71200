/*
 * Screen for composing and submitting a daily (日报), weekly (周报) or monthly (月报) report made of a
 * type, a date and free text. The flow runs from type selection to date selection to validation,
 * then to a confirmation dialog that hands a ReportSaveEntity to the view model. Picking a type
 * prefills the date for the current period. The date field only takes values from a picker whose
 * entries depend on the chosen type, so the type must be set first. The AddView callbacks report
 * the outcome, and success posts an EventBus event before closing.
 */
package com.dalrerel.cloudcoach.weekly.activity

import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import com.afollestad.materialdialogs.MaterialDialog
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.AddView
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.utils.DateUtils
import com.dalrerel.cloudcoach.weekly.entity.ReportSaveEntity
import com.dalrerel.cloudcoach.weekly.viewmodel.WeeklyPlanListViewModel
import kotlinx.android.synthetic.main.ch_weekly_add_summery_activity.*
import org.greenrobot.eventbus.EventBus
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * Desc: 周报-新增日报、周报、月报
 *
 */
open class WeeklyAddSummeryActivity : BaseActivity(), AddView {

    /**
     * Created on first access, so the view model is only built once a submission or subclass needs
     * it.
     */
    protected val viewModel by lazy { WeeklyPlanListViewModel(this) }

    override fun getLayoutId(): Int {
        return R.layout.ch_weekly_add_summery_activity
    }

    override fun initView(savedInstanceState: Bundle?) {

        backButton.visibility = View.VISIBLE
        backButton.setOnClickListener { finish() }

        titleBar.text = "新增"

        // When the keyboard opens, the layout is lifted by the keyboard height plus the head bar
        // height. When it closes, the bottom margin returns to zero.
        keyboardLayout.setKeyboardListener { isShow, keyboardHeight ->
            if (isShow) {

                val params = keyboardLayout.layoutParams as RelativeLayout.LayoutParams
                params.bottomMargin = keyboardHeight + activity.resources
                    .getDimension(R.dimen.head_bar_height).toInt()
                keyboardLayout.requestLayout()

            } else {
                val params = keyboardLayout.layoutParams as RelativeLayout.LayoutParams
                params.bottomMargin = 0
                keyboardLayout.requestLayout()
            }
        }

        rightButton.visibility = View.VISIBLE
        rightButton.text = "提交"
        rightButton.setCompoundDrawables(null, null, null, null)
        rightButton.setOnClickListener {
            // checkData shows a toast for the first failing field and returns false, so the dialog
            // only opens when all three fields are filled.
            if (checkData()) {
                val dialog = MaterialDialog.Builder(this)
                    .title("提示信息")
                    .content("确定要提交吗？")
                    .positiveText("确定")
                    .neutralText("取消")
                    .onPositive { _, _ ->
                        val entity = ReportSaveEntity()
                        entity.setContent(reasonView?.text.toString())
                        entity.setDate_time(beginTimeView.text.toString())
                        // The type is stored as the visible label text itself, for example 周报, not
                        // as an index.
                        entity.setType(beginTypeView.text.toString())
                        viewModel.addSummery(entity)
                    }
                    .onNegative { _, _ ->

                    }
                    .build()

                dialog.show()
            }
        }

        beginTypeView.setOnClickListener { showSelectType() }

        // TYPE_NULL plus no focus in touch mode stops the soft keyboard from opening, so a click
        // only opens the picker.
        beginTimeView.inputType = InputType.TYPE_NULL
        beginTimeView?.isFocusableInTouchMode = false

        beginTimeView.setOnClickListener {
            // The date choices depend on the type, so a picker is only shown after a type has been
            // chosen.
            if (beginTypeView.text == "") {
                ToastUtils.alert(this, "请先选择类型")
            } else {
                selectTimeDialog("日期", beginTimeView)
            }
        }

        // Runs after the listeners are set, so intent values overwrite any defaults. A subclass
        // can override getData to prefill differently.
        getData()

    }


    protected fun checkData(): Boolean {

        // The checks run in order: type, then date, then content. Only the first empty field is
        // reported.
        if (TextUtils.isEmpty(beginTypeView.text)) {
            ToastUtils.alert(this, "类型不能为空")
            return false
        }

        if (TextUtils.isEmpty(beginTimeView.text)) {
            ToastUtils.alert(this, "日期不能为空")
            return false
        }

        if (TextUtils.isEmpty(reasonView.text)) {
            ToastUtils.alert(this, "内容不能为空")
            return false
        }

        return true

    }

    private fun showSelectType() {
        val labels = ArrayList<String>()
        labels.add("日报")
        labels.add("周报")
        labels.add("月报")

        val pvOptions = OptionsPickerBuilder(this,
            object : OnOptionsSelectListener {
                override fun onOptionsSelect(options1: Int, option2: Int, options3: Int, v: View?) {
                    // Choosing a type overwrites the date with the current period: today for
                    // daily, this week's start~end range for weekly, and this month in year-month
                    // form for monthly.
                    beginTypeView.text = labels[options1]
                    if (beginTypeView.text == "日报") {
                        val calendar = Calendar.getInstance()
                        beginTimeView.setText(DateUtils.formatTimeYMD(calendar.timeInMillis))
                    } else if (beginTypeView.text == "周报") {
                        val calendar = Calendar.getInstance()
                        val dayStart: Long = DateUtils.getTimesWeekMorning(calendar)
                        val dayEnd = DateUtils.getTimesWeeknight(calendar)
                        val string = DateUtils.formatTimeYMD(dayStart) + "~" +
                                DateUtils.formatTimeYMD(dayEnd)
                        beginTimeView.setText(string)
                    } else if (beginTypeView.text == "月报") {
                        val calendar = Calendar.getInstance()
                        val dayStart: Long = calendar.timeInMillis
                        val string = DateUtils.formatTimeYM(dayStart)
                        beginTimeView.setText(string)
                    }
                }
            })
            .setTitleText("请选择类型")
            .setContentTextSize(18)//设置滚轮文字大小
            .setLineSpacingMultiplier(2.0f)
            .build<Any>()

        // The unchecked cast works because generic types are erased at runtime, so the String list
        // is passed as is.
        pvOptions.setPicker(labels as MutableList<Any>?)
        pvOptions.show()
    }

    private fun selectTimeDialog(title: String, v: EditText) {
        hideInputNew()

        // If the type text matches none of the three labels, no picker appears.
        if (beginTypeView.text == "日报") {
            showDayPicker()
        } else if (beginTypeView.text == "周报") {
            showWeekPicker()
        } else if (beginTypeView.text == "月报") {
            showMonthPicker()
        }

    }

    /**
     * Parses a yyyy-MM-dd string into a timestamp string. If parsing fails, it falls back to the
     * current time. A millisecond value longer than 10 digits is divided by 1000 into seconds; for
     * example, 1700000000000 becomes 1700000000.
     */
    protected fun getStringToDate(time: String): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        var date = Date()
        try {
            date = sdf.parse(time)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return if (date.time.toString().length > 10) {
            (date.time / 1000).toString()
        } else {
            date.time.toString()
        }
    }

    private fun showDayPicker() {
        val labels = ArrayList<String>()
        val calendar = Calendar.getInstance()

        // Lists 100 days, newest first: index 0 is today, index 1 is yesterday, and so on. The
        // picker index maps straight back to the label.
        val maxCount = 100
        for (i in 1..maxCount) {
            labels.add(DateUtils.formatTimeYMD(calendar.timeInMillis))
            calendar.add(Calendar.DATE, -1)
        }


        val pvOptions = OptionsPickerBuilder(this,
            object : OnOptionsSelectListener {
                override fun onOptionsSelect(options1: Int, option2: Int, options3: Int, v: View?) {
                    beginTimeView.setText(labels.get(options1))
                }
            })
            .setTitleText("请选择日期")
            .setContentTextSize(18)//设置滚轮文字大小
            .setLineSpacingMultiplier(2.0f)
            .build<Any>()

        pvOptions.setPicker(labels as MutableList<Any>?)
        pvOptions.show()
    }

    private fun showMonthPicker() {
        val labels = ArrayList<String>()
        val calendar = Calendar.getInstance()

        // Lists 12 months, starting with the current one and stepping back one month each time.
        val maxCount = 12
        for (i in 1..maxCount) {
            labels.add(DateUtils.formatTimeYM(calendar.timeInMillis))
            calendar.add(Calendar.MONTH, -1)
        }


        val pvOptions = OptionsPickerBuilder(this,
            object : OnOptionsSelectListener {
                override fun onOptionsSelect(options1: Int, option2: Int, options3: Int, v: View?) {
                    beginTimeView.setText(labels.get(options1))
                }
            })
            .setTitleText("请选择日期")
            .setContentTextSize(18)//设置滚轮文字大小
            .setLineSpacingMultiplier(2.0f)
            .build<Any>()

        pvOptions.setPicker(labels as MutableList<Any>?)
        pvOptions.show()
    }


    private fun showWeekPicker() {
        val labels = ArrayList<String>()
        val calendar = Calendar.getInstance()

        // Lists 54 week ranges, starting with the current week. Each label joins the week's start
        // and end with a tilde, the same form the type picker writes for 周报. The calendar then
        // steps back one week of year.
        val maxCount = 54
        for (i in 1..maxCount) {
            val dayStart: Long = DateUtils.getTimesWeekMorning(calendar)
            val dayEnd = DateUtils.getTimesWeeknight(calendar)
            val string = DateUtils.formatTimeYMD(dayStart) + "~" +
                    DateUtils.formatTimeYMD(dayEnd)
            labels.add(string)
            calendar.add(Calendar.WEEK_OF_YEAR, -1)
        }


        val pvOptions = OptionsPickerBuilder(this,
            object : OnOptionsSelectListener {
                override fun onOptionsSelect(options1: Int, option2: Int, options3: Int, v: View?) {
                    beginTimeView.setText(labels.get(options1))
                }
            })
            .setTitleText("请选择日期")
            .setContentTextSize(18)//设置滚轮文字大小
            .setLineSpacingMultiplier(2.0f)
            .build<Any>()

        pvOptions.setPicker(labels as MutableList<Any>?)
        pvOptions.show()
    }

    /**
     * Extras under Constants.TYPE and Constants.DATA_KEY prefill the fields. A missing bundle or
     * key leaves the field empty.
     */
    open fun getData() {
        val bundle = this.intent.extras
        var type: String = ""
        var dateString: String = ""
        if (bundle != null) {
            type = bundle.getString(Constants.TYPE) ?: ""
            dateString = bundle.getString(Constants.DATA_KEY) ?: ""
        }
        beginTypeView.text = type
        beginTimeView.setText(dateString)
    }

    override fun onAddSuccess(t: Any?) {
        ToastUtils.alert(this, "操作成功");
        // Posts an update event so screens listening on EventBus can refresh their summary lists
        // before this screen closes.
        EventBus.getDefault().post(Event.onUpdateSummeryListSuccess());
        finish()
    }

    override fun onAddFail(t: String?) {
        // Shows the failure message and keeps the screen open, so the user can retry with the same
        // input.
        ToastUtils.alert(this, t);
    }


}
