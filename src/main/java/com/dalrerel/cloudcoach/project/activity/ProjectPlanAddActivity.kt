/*
 * Lets the user build a plan or action for a project: pick customer contacts, an action type, a
 * start date and, in stage mode, an end date, then save it. initView reads the launch extras
 * first, then wires the views. The pick screens return their choices through onActivityResult,
 * which stores them in the adapter and in view tags. On save, checkData and getParamsData read
 * that state back, and the view model's callbacks report the outcome. The is_projectStage flag
 * decides which fields appear, which keys are sent and which add call is used.
 */
package com.dalrerel.cloudcoach.project.activity

import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.afollestad.materialdialogs.MaterialDialog
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.view.TimePickerView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.model.CommMember
import com.dalrerel.cloudcoach.comm.view.AddView
import com.dalrerel.cloudcoach.comm.view.UpdateView
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.im.widget.LoadingDialog
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.project.adapter.ProjectSelectedMemberAdapter
import com.dalrerel.cloudcoach.project.model.ProjectAnalysisDetailBean
import com.dalrerel.cloudcoach.project.model.ProjectDetailBean
import com.dalrerel.cloudcoach.project.model.ProjectPlanTypeBean
import com.dalrerel.cloudcoach.project.view.ProjectDetailView
import com.dalrerel.cloudcoach.project.view.ProjectReportView
import com.dalrerel.cloudcoach.project.viewmodel.ProjectDetailViewModel
import com.dalrerel.cloudcoach.project.viewmodel.ProjectPlanViewModel
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.utils.DateUtils
import kotlinx.android.synthetic.main.ch_project_plan_add_activity.*
import java.io.Serializable
import java.util.Calendar

open class ProjectPlanAddActivity : BaseActivity(), AddView, UpdateView, ProjectDetailView, ProjectReportView {
    protected var projectId: String? = ""
    /**
     * Holds the chosen contacts; checkData, getParamsData, the type picker and gotoAddRole all
     * read from it.
     */
    protected val peopleAdapter : ProjectSelectedMemberAdapter by lazy {
        ProjectSelectedMemberAdapter(this)
    }

    protected val projectPlanViewModel : ProjectPlanViewModel by lazy {
        ProjectPlanViewModel(this)
    }

    /**
     * Set only by onLoadDetailSuccess; gotoAddRole reads its name, so the name is null until a
     * detail result arrives.
     */
    private var detailData: ProjectDetailBean? = null

    private val detailViewModel: ProjectDetailViewModel by lazy {
        ProjectDetailViewModel(this)
    }

    companion object {
        /**
         * Request codes that let onActivityResult tell the people picker's result from the action
         * type picker's.
         */
        const val REQUEST_PEOPLE_CODE = 3
        const val REQUEST_PLAN_TYPE_CODE = 4
        /**
         * Entries whose comm id equals this value are left out of the id list built by
         * getParamsData.
         */
        const val TOOL_ID = "-1"
    }

    /**
     * The value "1" switches on stage mode: the end date field, the funnel add call and the stage
     * parameter keys; any other value, null included, means plain plan mode.
     */
    var is_projectStage: String? = ""
    var sale_action_id: String? = ""
    /**
     * Shown while the rerun report started from onLoadDetailSuccess is running.
     */
    override fun onReportStart() {
        LoadingDialog.getInstance(this).show()
    }

    override fun onReportSuccess(
        t: ProjectDetailBean?,
        analysisDetailBean: ProjectAnalysisDetailBean?
    ) {
        // After a report rerun succeeds, the flow goes on to people selection just as if the
        // analysis had been current.
        gotoAddRole()
    }

    override fun onReportFail(msg: String?) {
        AppManager.showCommDialogMessage(this, msg)
    }

    override fun onLoadDetailSuccess(t: ProjectDetailBean?) {
        detailData = t
        // An analysisCode of 1 goes straight to people selection. Otherwise an editable project is
        // offered a rerun first, and anything else, a null detail included, also goes straight on.
        if (t != null && t.analysisCode == 1) {
            gotoAddRole()
        } else if (detailData != null && detailData!!.canEdit()) {
            val message: String? = t?.analysisMsg
            //选择更新分析
            MaterialDialog.Builder(this)
                .title("提示")
                .content("${message}，是否更新分析报告？")
                .positiveText("更新报告")
                .negativeText("取消")
                .onNegative { dialog, which ->

                }
                .onPositive { dialog, which ->
                    detailViewModel.doRunReport(t?.id)
                }
                .build().show()
        } else {
            gotoAddRole()
        }
    }

    override fun onLoadDetailFail(msg: String?) {
        AppManager.showCommDialogMessage(this, msg)
    }

    override fun onAddSuccess(t: Any?) {
        AppManager.showSaveSuccess(this)
    }

    override fun onAddFail(msg: String?) {
        AppManager.showSaveFailMessage(this, msg)
    }

    override fun onUpdateSuccess(t: Any?) {
        AppManager.showSaveSuccess(this)
    }

    override fun onUpdateFail(msg: String?) {
        AppManager.showSaveFailMessage(this, msg)
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_project_plan_add_activity
    }


    override fun initView(savedInstanceState: Bundle?) {
        // Must run first, because the is_projectStage checks further down in this method decide
        // whether the end date field is shown.
        getData()
        backButton.visibility = View.VISIBLE
        titleBar.text = "添加计划"
        backButton.setOnClickListener {
            finish()
        }
        rightButton.visibility = View.VISIBLE
        rightButton.setCompoundDrawables(null, null, null, null)
        rightButton.text = "保存"
        // A three-column grid whose own vertical scrolling is turned off.
        val manager = object : GridLayoutManager(this, 3) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        rightButton.setOnClickListener {
            val errorMsg = checkData()
            // An empty message means every check passed; otherwise the first failing check's text
            // is shown and nothing is sent.
            if (errorMsg.isNotEmpty()){
                ToastUtils.alert(this, errorMsg)
                return@setOnClickListener
            }
            val params = getParamsData()
            // Stage mode saves through projectFunnelAdd, and other modes save through add. Both
            // receive the same map, but its keys differ by mode.
            if(is_projectStage == "1"){
                projectPlanViewModel.projectFunnelAdd(projectId,params)
            }else{
                projectPlanViewModel.add(projectId,params)
            }

        }

        peopleList.layoutManager = manager
        peopleList.adapter = peopleAdapter
        peopleAdapter.canEdit = true
        // Starts with an empty list, so checkData fails until people are picked.
        peopleAdapter.setDataList(ArrayList())
        peopleAdapter.addItemListener(object : ProjectSelectedMemberAdapter.ItemListener{
            override fun onAddClick() {
                gotoAddRole()
            }

            override fun onHeadClick(id: String) {
            }

            override fun onDelComplete() {
            }
        })

        // TYPE_NULL stops the keyboard from opening. The date is set only through the picker,
        // which also writes the millisecond tag that checkData tests.
        editPlanTime.inputType = InputType.TYPE_NULL
        editPlanTime.setOnFocusChangeListener { v, hasFocus ->
            if(hasFocus){
                // Gaining focus also fires the click, so the picker opens even when the tap only
                // focuses the field.
                editPlanTime.performClick()
            }
        }
        editPlanTime.setOnClickListener {
            selectTimeDialog(true)
        }
        editEndPlanTime.visibility = View.GONE
        editEndPlanTimeTitle.visibility = View.GONE
        if(is_projectStage == "1") {
            editEndPlanTime.visibility = View.VISIBLE
            editEndPlanTimeTitle.visibility = View.VISIBLE
            editEndPlanTime.inputType = InputType.TYPE_NULL
            editEndPlanTime.setOnFocusChangeListener { v, hasFocus ->
                if(hasFocus){
                    editEndPlanTime.performClick()
                }
            }
            editEndPlanTime.setOnClickListener {
                selectTimeDialog(false)
            }
        }

        editPlanType.inputType = InputType.TYPE_NULL
        editPlanType.setOnFocusChangeListener { v, hasFocus ->
            if(hasFocus){
                editPlanType.performClick()
            }
        }
        editPlanContent.minLines = 3
        editPlanType.setOnClickListener {
            // The type picker is given the chosen contacts, so it refuses to open while none are
            // selected.
            if(peopleAdapter.getSelected().isEmpty()) {
                ToastUtils.alert(this,"请选择客户对象")
                return@setOnClickListener
            }
            var intent= Intent()
            val bundle = Bundle()
            bundle.putSerializable(Constants.DATA_KEY, peopleAdapter.getSelected() as Serializable)
            bundle.putString(Constants.PROJECT_ID,projectId)
            intent.putExtras(bundle)
            intent.setClass(this, ProjectSelectPlanTypeActivity::class.java)
            startActivityForResult(intent, REQUEST_PLAN_TYPE_CODE)
            overridePendingTransition(0, 0)
        }
    }

    /**
     * Returns the message of the first failing check, in the order people, type, start date, then
     * end date (stage mode only), or an empty string when all pass. The tags, not the visible
     * text, show whether a choice was made.
     */
    protected fun checkData(): String{
        if(peopleAdapter.getSelected().isEmpty()) {
            return "请选择客户对象"
        }
        if(editPlanType.tag == null) {
            return "请选择行动类型"
        }
        if(editPlanTime.tag == null) {
            return "请选择行动时间"
        }
        if(is_projectStage == "1"){
            if(editEndPlanTime.tag == null) {
                return "请选择结束时间"
            }
        }
        return ""
    }

    protected fun getParamsData(): HashMap<String,String>{
        var params: HashMap<String, String> = HashMap()
        // Walks the adapter's full data list rather than getSelected, skipping TOOL_ID entries.
        // For example, entries with contact ids 11, a "-1" entry and 12 give "11,12".
        val data = peopleAdapter.getDataList()
        val idStr = StringBuilder()
        if(data != null){
            for (bean in data) {
                if(!bean.getCommId().equals(TOOL_ID)) {
                    if (idStr.isNotEmpty()) {
                        idStr.append(",")
                    }
                    idStr.append(bean.getCommContactId())
                }
            }
        }
        if(is_projectStage == "1"){
            params.put("to_user",idStr.toString())
            if(editPlanType.tag != null) {
                val planType = editPlanType.tag as ProjectPlanTypeBean
                params.put("action_type", planType.id.toString())
            }
            params.put("action_target", editPlanContent?.text.toString())
            params.put("sale_action_id", sale_action_id ?: "")
            params.put("pro_id", projectId ?: "")

            // Tags hold epoch milliseconds, and the integer division sends whole seconds, so
            // 1700000000123 becomes "1700000000".
            if(editPlanTime.tag != null){
                val planTime = editPlanTime.tag as Long
                params.put("begin_time_date", (planTime/1000).toString())
            }
            if(editEndPlanTime.tag != null){
                val planTime = editEndPlanTime.tag as Long
                params.put("end_time_date", (planTime/1000).toString())
            }
        }else{
            // Plain mode sends the same data under different keys and sends no end time, sale
            // action id or project id field.
            params.put("peoples_id",idStr.toString())
            if(editPlanType.tag != null) {
                val planType = editPlanType.tag as ProjectPlanTypeBean
                params.put("action_style", planType.id.toString())
            }
            params.put("action_target", editPlanContent?.text.toString())
            if(editPlanTime.tag != null){
                val planTime = editPlanTime.tag as Long
                params.put("overtime", (planTime/1000).toString())
            }
        }
        return params
    }

    /**
     * Open so subclasses can read other extras. When no extras are present, all three fields
     * become null and the screen behaves as plain plan mode.
     */
    open fun getData() {
        val bundle: Bundle? = intent.extras
        projectId = bundle?.getString(Constants.PROJECT_ID)
        is_projectStage = bundle?.getString(Constants.IS_PROJECT_STAGE)
        sale_action_id = bundle?.getString(Constants.ACTION_ID)
    }

    private fun gotoAddRole() {
       var intent= Intent()
        val bundle = Bundle()
        // Passes the current selection, project id and name, and the stage flag to the people
        // picker, which returns its list under the same key.
        bundle.putSerializable(Constants.SELECT_DATA_KEY, peopleAdapter.getSelected() as Serializable)
        bundle.putString(Constants.PROJECT_ID,projectId)
        bundle.putString(Constants.PROJECT_NAME,detailData?.name)
        bundle.putString(Constants.IS_PROJECT_STAGE,is_projectStage)
        intent.putExtras(bundle)
        intent.setClass(this, ProjectSelectPeopleActivity::class.java)
        startActivityForResult(intent, REQUEST_PEOPLE_CODE)
        overridePendingTransition(0, 0)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Canceled or failed picks leave the current selection, type and dates untouched.
        if (resultCode != RESULT_OK){
            return
        }
        when(requestCode){
            REQUEST_PEOPLE_CODE -> {
                // The returned extra is cast without a check, so each picker must put a CommMember
                // list or a ProjectPlanTypeBean under SELECT_DATA_KEY when it returns RESULT_OK.
                val result: Any? = if (data == null) null else data.extras?.get(Constants.SELECT_DATA_KEY)
                val selectedList = result as ArrayList<CommMember>
                peopleAdapter.setDataList(selectedList)
            }
            REQUEST_PLAN_TYPE_CODE -> {
                val result: Any? = if (data == null) null else data.extras?.get(Constants.SELECT_DATA_KEY)
                val selectPlanType = result as ProjectPlanTypeBean
                // The bean goes into the tag for checkData and getParamsData, and its name goes
                // into the visible text.
                editPlanType.tag = selectPlanType
                editPlanType.setText(selectPlanType.name)
            }
        }
    }

    /**
     * 选择时间弹窗
     */
    private fun selectTimeDialog(isStart:Boolean) {
        // Both fields share this one builder. isStart only selects which field gets the picked
        // date's formatted text and millisecond tag.
        var selectDialog: TimePickerView? = null
        //时间选择器
        selectDialog = com.bigkoo.pickerview.builder.TimePickerBuilder(this) { date, v ->
            if(isStart) {
                editPlanTime.setText(DateUtils.formatTimeYMD(date.time))
                editPlanTime?.tag = date.time
            }else{
                editEndPlanTime.setText(DateUtils.formatTimeYMD(date.time))
                editEndPlanTime?.tag = date.time
            }
        }
            .setType(booleanArrayOf(true, true, true, false, false, false))// 只显示年月日
            .setCancelText("取消")//取消按钮文字
            .setSubmitText("确定")//确认按钮文字
            .setContentTextSize(18)//滚轮文字大小
            .setTitleSize(18)//标题文字大小
            .setTitleText("行动时间")//标题文字
            .setOutSideCancelable(false)//点击屏幕，点在控件外部范围时，是否取消显示
            .isCyclic(true)//是否循环滚动
            .setTitleColor(resources.getColor(R.color.first_title_color))//标题文字颜色
            .setSubmitColor(resources.getColor(R.color.first_title_color))//确定按钮文字颜色
            .setCancelColor(resources.getColor(R.color.first_title_color))//取消按钮文字颜色
            .setTitleBgColor(resources.getColor(R.color.main_back_color))//标题背景颜色
            .setBgColor(resources.getColor(R.color.main_back_color))//滚轮背景颜色
            .setLabel("年", "月", "日", "时", "分", "秒")//设置为年月日时分秒
            .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
            .isDialog(false)//是否显示为对话框样式
            .build()
        selectDialog.show()
    }

    open fun getSelectDate(): Calendar {
        // Returns a new Calendar set to the current moment; it is open so a subclass can give a
        // different preset date.
        val selectedDate = Calendar.getInstance()
        return selectedDate
    }

    fun getStartDate(): Calendar {
        // Also returns a new Calendar set to the current moment, but it is final and cannot be
        // overridden.
        val startDate = Calendar.getInstance()
        return startDate
    }
}
