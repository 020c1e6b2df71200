/*
 * Edits a business-trip application: the screen opens, optionally loads an existing record by id,
 * checks the form and sends it to be saved. Both view models get this activity as their view, and
 * their results come back through the interface callbacks below. refreshComplete fills the form,
 * loadAuditComplete shows a day count, and onUpdateSuccess closes the screen. Each time field
 * keeps two values: its text shows the formatted date, and its tag holds the seconds timestamp
 * that is saved. When the stored URL contains the tenant host string, choosing times also asks
 * askViewModel for the day count.
 */
package com.dalrerel.cloudcoach.checkwork.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import com.afollestad.materialdialogs.MaterialDialog
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.view.TimePickerView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.checkwork.model.GoOutEditEntity
import com.dalrerel.cloudcoach.checkwork.model.GoOutEntity
import com.dalrerel.cloudcoach.checkwork.viewmodel.AskOfLeaveEditViewModel
import com.dalrerel.cloudcoach.checkwork.viewmodel.GoOutEditViewModel
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.view.LoadAuditView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.comm.view.SubmitAddCodeView
import com.dalrerel.cloudcoach.im.utils.DateUtils
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.utils.Preference
import com.dalrerel.cloudcoach.widget.KeyboardLayout
import kotlinx.android.synthetic.main.ch_go_out_edit_activity.*
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

class GoOutEditActivity : BaseActivity(), LoadAuditView,SubmitAddCodeView,RefreshItemView<GoOutEditEntity> {

    /**
     * editViewModel loads and saves the record, while askViewModel is used only for the day-count
     * lookup; both are created lazily on first use.
     */
    private val editViewModel:GoOutEditViewModel by lazy { GoOutEditViewModel(this) }
    private val askViewModel:AskOfLeaveEditViewModel by lazy { AskOfLeaveEditViewModel(this) }

    override fun loadAuditshFail(t: String) {
        ToastUtils.alert(this, t)
    }

    /**
     * The day count shown here is read back by getSaveData and sent as days.
     */
    override fun loadAuditComplete(t: String) {
        dayContentText.text = t
    }
    /**
     * An empty id means a new record: getData skips loading, and getSaveData sends the empty id
     * unchanged.
     */
    private var id:String = ""


    @SuppressLint("WrongConstant")
    private fun getData() {
        val bundle = intent.extras
        if (bundle != null) {
            // The let block returns its input unchanged, so only the elvis matters: a missing
            // extra becomes an empty string, and no load is started.
            id = bundle.getString(Constants.ID).let {
                it
            }?:""
            if(!TextUtils.isEmpty(id)){
                editViewModel.loadEditData(id)
            }
        }

    }

    @SuppressLint("WrongConstant")
    override fun initView(savedInstanceState: Bundle?) {
        backButton.setVisibility(View.VISIBLE)
        backButton.setOnClickListener { finish() }
        titleBar.setText("出差申请")
        // With no input type and no touch focus, tapping these fields opens a picker or dialog
        // instead of the soft keyboard.
        beginTimeView.setInputType(InputType.TYPE_NULL)
        endTimeView.setInputType(InputType.TYPE_NULL)
        uesdMoneyView.setInputType(InputType.TYPE_NULL)
        beginTimeView?.setFocusableInTouchMode(false)
        endTimeView?.setFocusableInTouchMode(false)
        uesdMoneyView?.setFocusableInTouchMode(false)

        // The same URL check also decides whether the end time requires a begin time and whether
        // day counts are requested.
        if( Preference.getInstance(this@GoOutEditActivity).to_url.contains("tenant-one.example")){
            dayContentView.visibility = View.VISIBLE
        }else{
            dayContentView.visibility = View.GONE
        }
        beginTimeView.setOnClickListener {  selectTimeDialog("开始时间", beginTimeView)}
        endTimeView.setOnClickListener {
            if(Preference.getInstance(this@GoOutEditActivity).to_url.contains("tenant-one.example")){
                // On that host the end time needs a begin time, because the day-count request uses
                // both values.
                if(!TextUtils.isEmpty(beginTimeView.text)){
                    selectTimeDialog("结束时间", endTimeView)
                }else{
                    ToastUtils.alert(this@GoOutEditActivity,"开始时间不能为空")
                }
            }else{
                selectTimeDialog("结束时间", endTimeView)
            }

        }
        uesdMoneyView.setOnClickListener {
            val data = arrayOf("是", "否")

            // The options are copied into a list so that the chosen index can be mapped back to
            // its text.
            val items: MutableList<String> = ArrayList()
            for (i in data.indices) {
                items.add(data[i])
            }
            MaterialDialog.Builder(this@GoOutEditActivity)
                .title("是否领用备用金")
                .items(items)
                .positiveText("确定")
                .negativeText("取消")
                .itemsCallbackSingleChoice(0) { dialog, itemView, which, text ->
                    Log.d("*********", which.toString())
                    // The field text is set as soon as a row is tapped, before the dialog buttons
                    // are pressed.
                    uesdMoneyView.setText(items.get(which))
                    false
                }
                .build().show()
        }
        saveButton.setOnClickListener {
            if(checkData()){
                val entity = getSaveData()
                // The two buttons differ only in this flag: 0 here and 1 for save-and-commit.
                entity.setNeedCommit(0)
                saveData(entity)
            }

        }
        saveAndCommitButton.setOnClickListener {
            if(checkData()){
                val entity = getSaveData()
                entity.setNeedCommit(1)
                saveData(entity)
            }
        }

        keyboardLayout.setKeyboardListener(object :KeyboardLayout.KeyboardListener{
            override fun change(show: Boolean, height: Int) {
                if(show){
                    val params = rootView.layoutParams as LinearLayout.LayoutParams
                    // The keyboard height plus the head bar height keeps the inputs above the
                    // keyboard. For example, an 800 px keyboard with a 120 px bar gives a 920 px
                    // bottom margin.
                    params.bottomMargin = height+activity.getResources().getDimension(R.dimen.head_bar_height).toInt()
                    rootView.requestLayout()
                }else{
                    val params = rootView.layoutParams as LinearLayout.LayoutParams
                    params.bottomMargin = 0
                    rootView.requestLayout()
                }
            }

        })
        // Loading runs last, so every view and listener is set up before data can arrive.
        getData()
    }

    /**
     * Checks run in form order and stop at the first empty field, showing its toast; the remark is
     * optional.
     */
    private fun checkData(): Boolean {
        if(TextUtils.isEmpty(clientCityDateView.text)){
            ToastUtils.alert(this@GoOutEditActivity,"客户城市年月日不能为空")
            return false
        }
        if(TextUtils.isEmpty(startCityView.text)){
            ToastUtils.alert(this@GoOutEditActivity,"出发城市不能为空")
            return false
        }
        if(TextUtils.isEmpty(goOutCityView.text)){
            ToastUtils.alert(this@GoOutEditActivity,"出差城市不能为空")
            return false
        }
        if(TextUtils.isEmpty(beginTimeView.text)){
            ToastUtils.alert(this@GoOutEditActivity,"开始时间不能为空")
            return false
        }
        if(TextUtils.isEmpty(endTimeView.text)){
            ToastUtils.alert(this@GoOutEditActivity,"结束时间不能为空")
            return false
        }
        if(TextUtils.isEmpty(uesdMoneyView.text)){
            ToastUtils.alert(this@GoOutEditActivity,"是否领用备用金不能为空")
            return false
        }
        if(TextUtils.isEmpty(reasonView.text)){
            ToastUtils.alert(this@GoOutEditActivity,"出差事由不能为空")
            return false
        }
        return true
    }

    private fun getSaveData(): GoOutEntity {
        val entity = GoOutEntity()
        entity.setId(id)
        entity.setDays(dayContentText.text.toString())
        entity.setName(clientCityDateView.text.toString())
        entity.setOut_text(reasonView.text.toString())
        entity.setStart_city(startCityView.text.toString())
        entity.setEnd_city(goOutCityView.text.toString())
        // The tags are sent, not the text, so the record gets seconds timestamps set by the picker
        // or by refreshComplete.
        entity.setStart_time(beginTimeView.tag.toString())
        entity.setEnd_time(endTimeView.tag.toString())
        entity.setText(remarkView.text.toString())
        // The petty-cash flag is "1" only when the text is exactly "是"; any other text gives "0".
        if(uesdMoneyView.text.toString() == "是"){
            entity.set_petty_cash("1")
        }else{
            entity.set_petty_cash("0")
        }


        return entity
    }

    private fun saveData(data: GoOutEntity) {
        editViewModel.save(data)
    }

    private fun selectTimeDialog(title:String,view: EditText){
        // The soft keyboard is hidden first so it does not cover the picker.
        hideInputNew()
        var pickerView: TimePickerView? = null
        pickerView = TimePickerBuilder( this) { date, v ->//选中事件回调
            view.setText(DateUtils.formatDate(date, "yyyy-MM-dd HH:mm"))
            // The tag holds whole seconds. For example, a date.time of 1700000000123 gives
            // 1700000000.
            view.tag = date.time/1000
            if( Preference.getInstance(this@GoOutEditActivity).to_url.contains("tenant-one.example")){
                // Choosing the end time always requests the day count. Choosing the begin time
                // requests it only if an end time is already filled. Both times are parsed back
                // from their text, at minute precision.
                if(title == "结束时间"){
                    val beginDate = getStringToDate(beginTimeView.text.toString())
                    val endDate = getStringToDate(endTimeView.text.toString())
                    askViewModel.loadDaysData(beginDate.toString(),endDate.toString())
                }else{
                    val beginDate = getStringToDate(beginTimeView.text.toString())
                    val endDate = getStringToDate(endTimeView.text.toString())
                    if(!TextUtils.isEmpty(endTimeView.text)){
                        askViewModel.loadDaysData(beginDate.toString(),endDate.toString())
                    }
                }
            }
        } //年月日时分秒 的显示与否，不设置则默认全部显示
            .setType(booleanArrayOf(true, true, true, true, true, false)).setCancelText("取消") //取消按钮文字
            .setSubmitText("确定") //确认按钮文字
            .setContentTextSize(18) //滚轮文字大小
            .setTitleSize(18) //标题文字大小
            .setTitleText(title)
            .setOutSideCancelable(false) //点击屏幕，点在控件外部范围时，是否取消显示
            .isCyclic(true) //是否循环滚动
            .setTitleColor(resources.getColor(R.color.first_title_color)) //标题文字颜色
            .setSubmitColor(resources.getColor(R.color.first_title_color)) //确定按钮文字颜色
            .setCancelColor(resources.getColor(R.color.first_title_color)) //取消按钮文字颜色
            .setTitleBgColor(resources.getColor(R.color.main_back_color)) //标题背景颜色
            .setBgColor(resources.getColor(R.color.main_back_color)) //滚轮背景颜色
            .setLabel("年", "月", "日", "时", "分", "秒") //单位提示
            .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
            .isDialog(false) //是否显示为对话框样式
            .build()
        // The picker is built as a full-width view, not a dialog, and tapping outside it does not
        // dismiss it.
        pickerView.show()

    }

    //把时间文字转换为秒级时间戳字符串，解析失败时用当前时间
    protected fun getStringToDate(time: String): String {
        // The pattern matches the one used for the picker text, so text written by
        // selectTimeDialog parses back to the same minute.
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm")
        var date = Date()
        try {
            date = sdf.parse(time)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        // Millisecond values have more than 10 digits and are divided by 1000, so 1700000000000
        // becomes "1700000000"; shorter values are returned as they are.
        return if (date.getTime().toString().length>10) (date.getTime() / 1000).toString() else date.getTime()
            .toString()
    }
    override fun onUpdateSuccess(t: Any?) {
        // A successful save closes the screen.
        finish()
    }

    override fun onUpdateFail(t: String) {
        ToastUtils.alert(this,t)
    }

    override fun onBackCodeFail(code: Int?, t: String) {
        // Only code 3001 shows a message here, and the screen closes once it is acknowledged;
        // other codes do nothing in this method.
        if(code == 3001){
            MaterialDialog.Builder(this)
                    .title("提示信息")
                    .positiveText("我知道了")
                    .content(t)
                    .onPositive { dialog, which ->
                        dialog.dismiss()
                        finish()
                    }
                    .build().show()
        }
    }
    /**
     * Text fields get display strings, and the tags get the raw start and end times. Saving
     * without picking new times therefore sends the loaded values.
     */
    override fun refreshComplete(t: GoOutEditEntity?) {
        clientCityDateView.setText(t?.name)
        beginTimeView.setText(t?.startDate)
        endTimeView.setText(t?.endDate)
        startCityView.setText(t?.startCity)
        goOutCityView.setText(t?.endCity)
        uesdMoneyView.setText(t?.isPettyCashStr)
        reasonView.setText(t?.outText)
        remarkView.setText(t?.text)
        dayContentText.text = t?.days
        beginTimeView.tag = t?.startTime
        endTimeView.tag = t?.endTime
    }

    override fun refreshFail(t: String) {
       ToastUtils.alert(this@GoOutEditActivity,t)
    }

    /**
     * The synthetic view references used throughout this class come from this layout.
     */
    override fun getLayoutId(): Int = R.layout.ch_go_out_edit_activity
}
