/*
 * Collects task search filters on one screen and hands them back to the caller as a map. Edits in
 * the text fields, the status picker and the two date pickers write into checkedData under fixed
 * keys. The OK button returns that map as a serializable extra, and reset clears it. On open, the
 * view model loads the status list; whether that succeeds or fails, getData then restores any map
 * passed in under the same extra key, so the caller can send back the previous result. The status
 * label is matched against the loaded list, so it stays at its default if loading failed.
 */
package com.dalrerel.cloudcoach.task.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.afollestad.materialdialogs.MaterialDialog
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.view.LoadListView
import com.dalrerel.cloudcoach.task.model.TaskSelectTypeEntity
import com.dalrerel.cloudcoach.task.viewmodel.TaskListViewModel
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.utils.DateUtils
import com.dalrerel.cloudcoach.visit.widget.DrawableCenterTextView
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

class TaskCommFilterActivity: BaseActivity(), LoadListView<TaskSelectTypeEntity> {

    protected var viewModel: TaskListViewModel? = null
    private var taskTypeList = arrayListOf<TaskSelectTypeEntity>()
    /**
     * Keys are proname, contactname, username, addusername, status, starttime and endtime. Every
     * value put here is a String.
     */
    private val checkedData = HashMap<String, Any>()
    /**
     * Index of the last chosen status, used to preselect it in the dialog. It is 0 before any
     * choice.
     */
    var typePosition = 0

    companion object {
        private const val REQUEST_SELECT = 1
    }

    /**
     * The statuses are added before the restore step so that getData can match a stored status id
     * to a name.
     */
    override fun loadComplete(list: List<TaskSelectTypeEntity>) {
        taskTypeList.addAll(list as ArrayList<TaskSelectTypeEntity>)
        getData()
    }

    /**
     * The restore still runs without statuses: text and date fields are filled, but the status
     * label keeps its default.
     */
    override fun loadFail(t: String) {
        getData()
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ClickImageView>(R.id.backButton).visibility = View.VISIBLE
        findViewById<NormalTextView>(R.id.titleBar).text = "筛选"
        findViewById<ClickImageView>(R.id.backButton).setOnClickListener { finish() }

        findViewById<DrawableCenterTextView>(R.id.resetButton).setOnClickListener {
            // After this clear, setting empty text fires the watchers, so proname, contactname,
            // username and addusername come back as "". Status and the times stay removed, and
            // typePosition is left unchanged.
            checkedData.clear()
            findViewById<EditText>(R.id.projectName).setText("")
            findViewById<EditText>(R.id.contactName).setText("")
            findViewById<EditText>(R.id.chargeName).setText("")
            findViewById<TextView>(R.id.statusName).text = "请选择"
            findViewById<TextView>(R.id.startTextView).text = "请选择开始时间"
            findViewById<TextView>(R.id.endTextView).text = "请选择结束时间"
            findViewById<EditText>(R.id.creatName).setText("")
        }

        findViewById<DrawableCenterTextView>(R.id.okButton).setOnClickListener {
            // The map is returned even when empty, under the same key that getData reads.
            val bundle  = Bundle()
            bundle.putSerializable(Constants.FILTER_DATA_KEY,checkedData)
            var intent = Intent()
            intent.putExtras(bundle)
            setResult(Activity.RESULT_OK,intent)
            finish()
        }

        // The view model is given this activity as its LoadListView; loadComplete and loadFail
        // both end in getData.
        getViewModelMethod().loadSearchListType()

        findViewById<EditText>(R.id.projectName)?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Each change overwrites the key with the full current text, so an emptied field
                // leaves "" rather than removing the key.
                checkedData["proname"] = s.toString()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        findViewById<EditText>(R.id.contactName)?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                checkedData["contactname"] = s.toString()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        findViewById<EditText>(R.id.chargeName)?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                checkedData["username"] = s.toString()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        findViewById<TextView>(R.id.statusName).setOnClickListener {
            // Names keep the order of taskTypeList, so the dialog's index maps straight back to an
            // entry.
            val _taskType: List<String?> = taskTypeList.map {
                it.name
            }

            val dialog = MaterialDialog.Builder(this)
                    .cancelable(false)
                    .title("请选择申请状态")
                    .items(_taskType)
                    .negativeText("取消")
                    .itemsCallbackSingleChoice(typePosition) { dialog, itemView, which, text ->
                        checkedData["status"] = taskTypeList.get(which)!!.id.toString()
                        // The map stores the chosen entry's id as a string, while the label shows
                        // its name.
                        findViewById<TextView>(R.id.statusName).text = text
                        typePosition = which
                        false
                    }.build()
            dialog.show()
        }

        findViewById<EditText>(R.id.creatName)?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                checkedData["addusername"] = s.toString()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        findViewById<TextView>(R.id.startTextView).setOnClickListener {
            selectTimeDialog(true)
        }
        findViewById<TextView>(R.id.endTextView).setOnClickListener {
            selectTimeDialog(false)
        }

    }

    /**
     * Creates the view model on first call and caches it in viewModel for later calls.
     */
    fun getViewModelMethod(): TaskListViewModel{
        if(viewModel == null) {
            viewModel = TaskListViewModel(this)
        }
        return viewModel?:TaskListViewModel(this)
    }

    /**
     * isBegain selects which label and which key (starttime or endtime) receive the date. The
     * picker shows only year, month and day.
     */
    private fun selectTimeDialog(isBegain: Boolean) {
        val pvTime: TimePickerView = TimePickerBuilder(this, OnTimeSelectListener { date, v ->
            val time = DateUtils.dataConverTime(date)

            if (isBegain) {
                findViewById<TextView>(R.id.startTextView).text = time
                // The shown text is parsed again with the yyyy-MM-dd pattern in getStringToDate,
                // so the map holds a numeric string rather than the display text.
                checkedData["starttime"] = getStringToDate(time).toString()
            } else {
                findViewById<TextView>(R.id.endTextView).text = time
                checkedData["endtime"] = getStringToDate(time).toString()
            }
        })
            .setType(booleanArrayOf(true, true, true, false, false, false)) //只显示年月日
            .setCancelText("取消") //取消按钮文字
            .setSubmitText("确定") //确认按钮文字
            .setContentTextSize(18) //滚轮文字大小
            .setTitleSize(18) //标题文字大小
            .setTitleText("请选择日期") //标题文字
            .setOutSideCancelable(false) //点击屏幕，点在控件外部范围时，是否取消显示
            .isCyclic(true) //是否循环滚动
            .setTitleColor(resources.getColor(R.color.first_title_color)) //标题文字颜色
            .setSubmitColor(resources.getColor(R.color.first_title_color)) //确定按钮文字颜色
            .setCancelColor(resources.getColor(R.color.first_title_color)) //取消按钮文字颜色
            .setTitleBgColor(resources.getColor(R.color.main_back_color)) //标题背景颜色
            .setBgColor(resources.getColor(R.color.main_back_color)) //滚轮背景颜色
            .setLabel("年", "月", "日", "时", "分", "秒") //默认设置为年月日时分秒
            .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
            .isDialog(false) //是否显示为对话框样式
            .build()
        pvTime.show()
    }

    /**
     * Parses in the default time zone, which gives midnight of that day. If parsing throws, date
     * keeps the current time. The length test turns a millisecond count into seconds:
     * 1600000000000 has 13 digits and becomes "1600000000", while values of 10 digits or fewer are
     * returned unchanged.
     */
    protected fun getStringToDate(dateStr: String): String {
        val formatter = SimpleDateFormat("yyyy-MM-dd")
        var date: Date? = Date()
        try {
            date = formatter.parse(dateStr)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return if (date!!.time.toString().length > 10){
            (date.time / 1000).toString()
        }else{
            date.time.toString()
        }
    }


    /**
     * putAll runs first so that keys with no matching field, such as status and the times,
     * survive. Setting the text fields then fires their watchers, which write the same values
     * back.
     */
    private fun getData(){
        val bundle  = intent.extras
        if (bundle != null) {
            var checkData:Any? =  bundle.getSerializable(Constants.FILTER_DATA_KEY)

            if (checkData != null) {
                checkData as HashMap<String, Any?>
                checkedData.putAll(checkData as Map<out String, Any>)

                val filterProName = checkData.get("proname") ?: ""
                val filterContactName = checkData.get("contactname") ?: ""
                val filterUserName = checkData.get("username") ?: ""
                val startTime = checkData.get("starttime")  ?: ""
                val endTime = checkData.get("endtime")  ?: ""
                val filterTaskType = checkData.get("status")  ?: ""

                if (!filterProName.equals("")) {
                    findViewById<EditText>(R.id.projectName).setText(filterProName.toString())
                }
                if (!filterContactName.equals("")) {
                    findViewById<EditText>(R.id.contactName).setText(filterContactName.toString())
                }
                if (!filterUserName.equals("")) {
                    findViewById<EditText>(R.id.chargeName).setText(filterUserName.toString())
                }
                if (!filterTaskType.equals("")) {
                    // The loop has no break, so if several entries share the id, the last one sets
                    // both the label and typePosition.
                    for (i in 0 until taskTypeList.size) {
                        if (taskTypeList[i].id.equals(filterTaskType)) {
                            findViewById<TextView>(R.id.statusName).text = taskTypeList[i].name.toString()
                            typePosition = i
                        }
                    }
                }
                if (!startTime.equals("")) {
                    // The stored value must be numeric, since toLong throws otherwise. DateUtils
                    // turns it back into display text.
                    findViewById<TextView>(R.id.startTextView).text = DateUtils.timeToString(startTime.toString().toLong())
                }
                if (!endTime.equals("")) {
                    findViewById<TextView>(R.id.endTextView).text = DateUtils.timeToString(endTime.toString().toLong())
                }
            }

        }
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_task_filter_activity
    }

}
