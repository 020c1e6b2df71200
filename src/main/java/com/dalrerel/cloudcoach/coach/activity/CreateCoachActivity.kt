/*
 * Builds the screen for creating a coaching session: the user picks a teacher and start time,
 * types a description, manages a member grid, and saves through EditCoachViewModel. initView reads
 * the intent extras, wires the listeners, then calls loadData. Project info and save results come
 * back through the EditCoachView callbacks. Choices made on the teacher and member screens return
 * via onActivityResult. The chosen teacher bean and start timestamp are held in view tags, which
 * doSave reads only after checkData passes. Subclasses can change the picker dates, saving and
 * loading.
 */
package com.dalrerel.cloudcoach.coach.activity

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.widget.EditText

import androidx.recyclerview.widget.GridLayoutManager

import com.afollestad.materialdialogs.MaterialDialog
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.coach.model.CoachOperatioModel
import com.dalrerel.cloudcoach.coach.model.CoachProjectInfo
import com.dalrerel.cloudcoach.coach.model.TeacherBean
import com.dalrerel.cloudcoach.coach.view.EditCoachView
import com.dalrerel.cloudcoach.coach.viewmodel.EditCoachViewModel
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.activity.SelectMemberActivity
import com.dalrerel.cloudcoach.comm.adapter.SelectedAdapter
import com.dalrerel.cloudcoach.comm.interface_.Loading
import com.dalrerel.cloudcoach.comm.model.Member
import com.dalrerel.cloudcoach.im.manager.PhotoManager
import com.dalrerel.cloudcoach.im.utils.IntentUtils
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.utils.DateUtils
import com.dalrerel.cloudcoach.utils.HeadUtils
import com.dalrerel.cloudcoach.widget.ToastUtil
import kotlinx.android.synthetic.main.ch_create_coach_activity.*

import java.io.Serializable
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.regex.Pattern

open class CreateCoachActivity : BaseActivity(), EditCoachView, Loading {
    /**
     * Puts the status view into its failed state, then shows the error text in a dialog; a null
     * message shows as empty.
     */
    override fun onLoadCoachProjectFail(t: String?) {
        statusView.onFail()
        MaterialDialog.Builder(this).title("加载失败").content(t ?: "").positiveText("我知道了").build().show()
    }

    override fun onSaveFail(t: String?) {
        MaterialDialog.Builder(this).title("保存失败").content(t ?: "").positiveText("我知道了").build().show()
    }

    override fun onSaveSuccess(t: CoachOperatioModel?) {
        val activity = this
        // The detail screen opens and this activity finishes only when the user confirms the
        // dialog; a null id is passed on as an empty string.
        MaterialDialog.Builder(this).title("提示").content(t?.content ?: "").positiveText("我知道了")
                .onPositive { dialog, which ->
                    IntentUtils.gotoConsultDetail(activity, t?.id ?: "")
                    activity.finish()
                }.build().show()

    }

    override fun onLoadCoachProjectSuccess(t: CoachProjectInfo?) {
        // The member list from the server replaces whatever the grid held, including picks made
        // earlier.
        selectedAdapter.dataList = t?.member_list
        bindRemindTime(t)
        statusView.onSuccess()
    }

    protected fun bindRemindTime(coachProjectInfo: CoachProjectInfo?){
        // The bar shows used minutes as a percentage of licensed minutes, e.g. 120 licensed and 30
        // used gives 25. A missing total divides by 1 instead.
        val total = coachProjectInfo?.assign_consult?.license_minute?.toInt()
        val remind = coachProjectInfo?.assign_consult?.used_minute?.toInt()
        val left = coachProjectInfo?.assign_consult?.left_minute?.toInt()
        val progress = ((remind?:0).toFloat()/(total?:1))*100
        // Animated progress needs API 24 or later; older devices set the value directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            progressBar.setProgress(progress.toInt(),true)
        }else{
            progressBar.progress = progress.toInt()
        }
        // Left minutes are split into hours and minutes, e.g. 135 gives 2 and 15, shown as
        // "2小时15分钟". A part that is zero is left out, so 0 or a missing value shows only the
        // prefix.
        var leftHour = (left?:0)/60
        val leftMinutes = (left?:0) - (leftHour*60)
        val content = StringBuilder()
        content.append("剩余总时长：")
        if (leftHour>0){
            content.append(leftHour.toString()).append("小时")
        }
        if (leftMinutes > 0){
            content.append(leftMinutes.toString()).append("分钟")
        }
        textRemindTime.text = content.toString()
    }

    /**
     * Filled from intent extras by getData; they stay null when the activity starts without
     * extras.
     */
    protected var projectId: String? = null
    protected var projectName: String? = null
    protected var coachId: String? = null
    /**
     * Lazy, so the adapter and view model are built on first use, once the activity exists.
     */
    protected val selectedAdapter by lazy { SelectedAdapter(this) }
    protected val editViewModel by lazy { EditCoachViewModel(this) }

    override fun initView(savedInstanceState: Bundle?) {
        statusView.bindView(this)
        // Four columns with vertical scrolling off, so the grid measures its full height inside
        // the page rather than scrolling on its own.
        val layoutManager = object : GridLayoutManager(this@CreateCoachActivity, 4) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        layoutManager.isAutoMeasureEnabled = true
        selectedListView?.layoutManager = layoutManager
        selectedListView?.adapter = selectedAdapter
        selectedAdapter.showEditTool = true
        // Starts empty until onLoadCoachProjectSuccess or the member picker supplies a list.
        selectedAdapter.dataList = ArrayList()
        val activity = this
        teacherView.setOnClickListener {
            val intent = Intent()
            intent.setClass(activity, SelectTeacherActivity::class.java)
            activity.startActivityForResult(intent, REQUEST_SELECT_TEACHER)
            activity.overridePendingTransition(0, 0)
        }

        selectedAdapter.addItemListener(object : SelectedAdapter.ItemListener {
            override fun onAddClick() {
                val intent = Intent()
                val bundle = Bundle()
                // Sends the current selection so the member screen can show it; the result
                // replaces the list in onActivityResult.
                bundle.putSerializable(Constants.SELECT_DATA_KEY, selectedAdapter.getSelected() as Serializable)
                intent.putExtras(bundle)
                intent.setClass(this@CreateCoachActivity, SelectMemberActivity::class.java)
                startActivityForResult(intent, REQUEST_SELECT_MEMBER)
                overridePendingTransition(0, 0)
            }
        })

        // The teacher field takes no keyboard input (see inputType below), so a tap is forwarded
        // to the teacher row.
        editTeacherName.setOnClickListener {
            teacherView.performClick()
        }

        editStartTime.setOnClickListener {
            timeView.performClick()
        }
        // Gaining focus also opens the picker, because the field cannot be typed into.
        editStartTime.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                timeView.performClick()
            }
        }
        // The range runs from getStartDate to 31 December five years later; month 11 is December
        // because Calendar months start at 0. The type flags show year through minute and hide
        // seconds.
        timeView.setOnClickListener {
            val selectedData = getSelectDate()
            val startData = getStartDate()
            val endData = Calendar.getInstance()
            endData.set(startData.get(Calendar.YEAR) + 5, 11, 31)
            TimePickerBuilder(activity
            ) { date, v ->
                bindStartTime(date)
                // Keeps the raw millis alongside the formatted text, which doSave turns back into
                // a timestamp.
                editStartTime.tag = date.time
            }
                    .setType(booleanArrayOf(true, true, true, true, true, false))
                    .setCancelText("取消")
                    .setSubmitText("确定")
                    .setContentTextSize(18)
                    .setTitleSize(18)
                    .setTitleText("选择开始时间")
                    .setOutSideCancelable(false)
                    .isCyclic(true)
                    .setTitleColor(activity.resources.getColor(R.color.first_title_color))
                    .setSubmitColor(activity.resources.getColor(R.color.first_title_color))
                    .setCancelColor(activity.resources.getColor(R.color.first_title_color))
                    .setTitleBgColor(activity.resources.getColor(R.color.main_back_color))
                    .setBgColor(activity.resources.getColor(R.color.main_back_color))
                    .setDate(selectedData)
                    .setRangDate(startData, endData)
                    .setLabel("年", "月", "日", "时", "分", "秒")
                    .isCenterLabel(false)
                    .isDialog(false)
                    .build()
                    .show()
        }

        cancelButton.setOnClickListener {
            this.finish()
        }
        okButton.setOnClickListener {
            save()
        }

        // Must run before the title is set and before loadData, which both use the fields it
        // fills.
        getData()
        backButton.visibility = View.VISIBLE
        backButton.setOnClickListener{
            this.finish()
        }
        titleBar.text = projectName
        // TYPE_NULL blocks the soft keyboard, so these two fields are filled only through the
        // pickers.
        editTeacherName.inputType = InputType.TYPE_NULL
        editStartTime.inputType = InputType.TYPE_NULL

        // The bracket union matches any run of digits and dots, including an empty string, and
        // matches() tests the whole text.
        val p = Pattern.compile("[0-9[.]]*") // 正则表达式，用于判断输入内容是否是数字
        //输入框监听
        editDesc.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // filtrationPoint may call setText, which runs this watcher again on the corrected
                // text.
                filtrationPoint(editDesc, s)
            }

            override fun afterTextChanged(s: Editable) {
                val str = editDesc.text.toString()
                if (str.isEmpty()){ //判空
                    tipsUnit.visibility = View.INVISIBLE
                }else{
                    // A lone "." becomes "0." with the cursor at the end, and the setText triggers
                    // the watcher again.
                    if ("." == (editDesc.text.toString())) {
                        editDesc.setText("0.")
                        editDesc.setSelection(editDesc.text.toString().length)
                    }
                    val m = p.matcher(editDesc.text.toString()) // 创建Matcher对象
                    if (m.matches()){
                        tipsUnit.visibility = View.VISIBLE //输入是数字则显示时间单位
                        try {
                            // Unit guess from the number: "30" suggests 分钟 and "1.5" suggests 小时.
                            // Text of digits and dots that is not a valid float goes to the catch.
                            if(editDesc.text.toString().toFloat() > 10){
                                tipsUnit.text = "分钟"
                            }else{
                                tipsUnit.text = "小时"
                            }
                        } catch (e: NumberFormatException) { //数据是非数字或空白字符串时才抛出异常
                            ToastUtil.showShortToast("请输入正确的时间")
                            tipsUnit.visibility = View.INVISIBLE
                        }

                    }else{
                        tipsUnit.visibility = View.INVISIBLE//输入的不是数字则不显示时间单位tips
                    }
                }
            }
        })
        //时间单位中间的tips，设置点击响应事件，点击后组合到时间后面去
        tipsUnit.setOnClickListener {
            // Appends the suggested unit to the typed number, e.g. "30" becomes "30分钟". The text
            // then fails the regex, so the tip stays hidden.
            editDesc.setText("${editDesc.text}${tipsUnit.text}")
            tipsUnit.visibility = View.INVISIBLE
        }

        // Runs last, after every listener and the adapter are in place.
        loadData()
    }

    override fun startLoad() {
        // Retry from the Loading interface repeats the same request as the first load.
        loadData()
    }

    /**
     * 默认可选的开始时间,可以在子类中修改
     */
    open fun getStartDate(): Calendar {
        val startData = Calendar.getInstance()
        return startData
    }

    /**
     * 默认已选中的默认开始时间,可以在子类中修改
     */
    open fun getSelectDate(): Calendar {
        val selectedData = Calendar.getInstance()
        return selectedData
    }

    /**
     * The tag keeps the epoch millis so saving needs no parsing of the formatted text.
     */
    protected fun bindStartTime(date: Date) {
        val time = DateUtils.formatTime(date.time)
        editStartTime.setText(time)
        editStartTime.tag = date.time
    }

    private fun save() {
        // Nothing is sent unless both required fields are filled.
        if (checkData()) {
            doSave()
        }
    }

    /**
     * 创建辅导
     */
    open fun doSave() {
        // Reads the tags set by the time picker and bindTeacherData. checkData tests only the
        // field texts.
        val timeStamp = editStartTime.tag.toString().toLong()
        val tearchBean = editTeacherName.tag as TeacherBean
        // projectId comes from the intent extras and may be null; the selected members go along
        // with the description.
        editViewModel.createCoach(projectId,
                tearchBean.userid,
                timeStamp,
                editDesc.text.toString(),
                selectedAdapter.getSelected())
    }

    protected fun checkData(): Boolean{
        // Only the teacher and time are required; the description and member list are not checked.
        if (editTeacherName.text?.isEmpty()==true){
            ToastUtils.alert(this,"请选择导师")
            return false
        }
        if (editStartTime.text?.isEmpty() ==true){
            ToastUtils.alert(this,"请选择辅导时间")
            return false
        }
        return true
    }

    protected open fun loadData() {
        // Shows the loading state before the request, which ends in onLoadCoachProjectSuccess or
        // onLoadCoachProjectFail.
        statusView.onLoad()
        editViewModel.loadCoachProjectInfo(projectId)
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_create_coach_activity
    }

    private fun getData() {
        val parmas = intent.extras
        if (parmas != null) {
            projectId = parmas.getString(Constants.PROJECT_ID)
            projectName = parmas.getString(Constants.PROJECT_NAME)
            coachId = parmas.getString(Constants.COACH_ID)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled child screen leaves the current teacher and members unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            REQUEST_SELECT_TEACHER -> {
                val teacherBean = (data?.extras?.get(Constants.SELECT_DATA_KEY) as TeacherBean?)
                // The non-null assertion throws if an OK result comes back without the teacher
                // extra.
                bindTeacherData(teacherBean!!)
            }

            REQUEST_SELECT_MEMBER -> {
                val selectList = (data?.extras?.get(Constants.SELECT_DATA_KEY) as ArrayList<Member>)
                // The returned list replaces the grid's data outright rather than being merged.
                selectedAdapter.dataList = selectList
            }
        }
    }

    protected fun bindTeacherData(teacherBean: TeacherBean) {
        editTeacherName.setText(teacherBean.realname)
        // The bean in the tag is what doSave later casts to get the teacher's userid.
        editTeacherName.tag = teacherBean
        teacherHead.visibility = View.VISIBLE
        PhotoManager.setUserHead(this, teacherHead, HeadUtils.getHeadUrl(teacherBean.head))
    }

    /**
     * 过滤点
     */
    private fun filtrationPoint(edit: EditText, s: CharSequence) {
        /**
         * 如果输入第二个点
         */

        if (edit.text.toString().indexOf(".") >= 0) {

            // A dot found after the first dot means the text now has two. The dot just before the
            // cursor, which is the newly typed one, is dropped.
            if (edit.text.toString().indexOf(".", edit.text.toString().indexOf(".") + 1) > 0) {

                // Example: "12.5" with a dot typed after the 1 becomes "1.2.5" with the cursor at
                // 2. lastIndexOf from index 1 finds the new dot, and removing it restores "12.5"
                // with the cursor at 1.
                val text = edit.text.toString()
                var dot = text.lastIndexOf(".", edit.selectionStart - 1)
                // With the cursor at 0 the backward search from -1 finds nothing, so the last dot
                // in the text is dropped instead.
                if (dot < 0) dot = text.lastIndexOf(".")
                edit.setText(text.removeRange(dot, dot + 1))

                edit.setSelection(dot) // 设置当前输入框光标的位置


            }

        }

        // 判断初始输入数据格式
        /**
         * 如果第一个是"."
         */
        if (s.toString().trim().substring(0) == ".") {
            // substring(0) is the whole trimmed text, so this fires only when the text is just
            // ".". It becomes "0." with the cursor after the dot.
            edit.setText("0$s")

            edit.setSelection(2)
        }
    }

    companion object {
        /**
         * These request codes tell the teacher picker and the member picker apart in
         * onActivityResult.
         */
        const val REQUEST_SELECT_TEACHER = 1
        const val REQUEST_SELECT_MEMBER = 2
    }
}
