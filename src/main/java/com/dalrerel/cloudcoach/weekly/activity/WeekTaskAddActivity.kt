/*
 * Collects one weekly work item (a title, detail text, an end time, one linked client, project or
 * contact, and an owner) and passes it to WeekAddViewModel as a parameter map when saved. The end
 * time is kept in endTime's tag as epoch milliseconds. initData sets that tag, the wheel picker
 * replaces it, and setCanSave, checkNull and getSaveData read it, so initData must run before any
 * of them. Selection screens are opened with startActivityForResult, and their chosen lists come
 * back in onActivityResult, which keeps only one of client, project or contact linked at a time.
 * The class is open, so subclasses can override saveData and reuse the protected getSaveData and
 * checkNull.
 */
package com.dalrerel.cloudcoach.weekly.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.model.ClientItem
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.model.Member
import com.dalrerel.cloudcoach.contact.model.ContactItemBean
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.project.model.ProjectListSub
import com.dalrerel.cloudcoach.schedule.activity.ScheduleSelectedClientActivity
import com.dalrerel.cloudcoach.schedule.activity.ScheduleSelectedContactActivity
import com.dalrerel.cloudcoach.schedule.activity.ScheduleSelectedProjectActivity
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.utils.DateUtils
import com.dalrerel.cloudcoach.visit.widget.wheel.WheelDialog
import com.dalrerel.cloudcoach.weekly.view.SaveView
import com.dalrerel.cloudcoach.weekly.viewmodel.WeekAddViewModel
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.bottompopwindow.CommBottomDialog
import kotlinx.android.synthetic.main.ch_week_task_add_activity.*
import java.util.Calendar
import java.util.Date

open class WeekTaskAddActivity : BaseActivity(), SaveView {
    /**
     * Built lazily on first save, with this activity passed in; results come back through
     * onSaveSuccess and onSaveFail.
     */
    protected val addViewModel by lazy { WeekAddViewModel(this) }

    /**
     * One dialog is reused for every opening of the correlation menu; correlationDialogMethod
     * clears it before adding items, so entries do not pile up.
     */
    private val bottomDialog by lazy { CommBottomDialog(this) }

    /**
     * Stops a second wheel picker from opening while one is showing; the confirm listener and the
     * create callback both reset it.
     */
    protected var isShowDataPicker: Boolean = false

    /**
     * Epoch milliseconds read from the launching intent; 0 means none was passed, and initData
     * then falls back to the current time.
     */
    var weekTime: Long = 0


    private val authDialog by lazy { CommBottomDialog(this) }

    /**
     * 项目Id
     */
    var proId: String = ""
    /**
     * 客户Id
     */
    var clientId: String = ""

    /**
     * 联系人Ids
     */
    var contactIds: String = ""


    /**
     * 任务Id
     */
    var taskId: String = ""

    /**
     * 负责人Id
     */
    var userId: String = ""


    /**
     * 客户列表
     */
    val clientList = ArrayList<ClientItem>()

    /**
     * 项目列表
     */
    val projectList = ArrayList<ProjectListSub>()

    /**
     * 联系人列表
     */
    val contactList: ArrayList<ContactItemBean> = ArrayList()


    /**
     * 负责人列表
     */
    val allotList: ArrayList<Member> = ArrayList()

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult to tell which
     * selection screen returned.
     */
    companion object {
        /**
         * 客户请求Code
         */
        const val REQUEST_CORRELATION_CLIENT_CODE = 48
        /**
         * 项目请求Code
         */
        const val REQUEST_CORRELATION_PROJECT_CODE = 49
        /**
         * 联系人请求code
         */
        const val REQUEST_CORRELATION_CONTACT_CODE = 50

        /**
         * 负责人Code
         */
        const val REQUEST_ALLOT_CODE = 64
    }


    /**
     * Closes the screen once the save is reported as successful; the message is not shown.
     */
    override fun onSaveSuccess(msg: String?) {
        finish()
    }

    /**
     * Shows the failure text in a dialog and keeps the screen open, so the input is still there
     * for another try.
     */
    override fun onSaveFail(msg: String?) {
        AppManager.showCommDialogMessage(this, msg)
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_week_task_add_activity
    }

    override fun initView(savedInstanceState: Bundle?) {
        titleBar.text = "添加工作内容"
        backButton.visibility = View.VISIBLE
        backButton.setOnClickListener {
            finish()
        }
        rightButton.visibility = View.VISIBLE
        rightButton.setCompoundDrawables(null, null, null, null)
        rightButton.text = "保存"
        // This listener is only temporary; the setCanSave call at the end of initView replaces it
        // with either a save listener or an empty one.
        rightButton.setOnClickListener {
            saveData()
        }

        // Must run before setCanSave, because setCanSave parses endTime.tag; an unset tag turns
        // into the string "null", and toLong on that throws.
        initData()

        weekTitle.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Re-checks the save button state on every title edit, so clearing the title turns
                // the button inert again.
                setCanSave()
            }

        })
        //关联业务
        correlation.setOnClickListener {
            correlationDialogMethod()
        }

        //负责人
        weekAllot.setOnClickListener {
            // Hands the current owner list to the member picker; the chosen list returns in
            // onActivityResult under REQUEST_ALLOT_CODE.
            val intent = Intent()
            val bundle = Bundle()
            bundle.putSerializable(Constants.SELECT_DATA_KEY, allotList)
            intent.putExtras(bundle)
            intent.setClass(this, TaskAllotSelectMemberActivity::class.java)
            startActivityForResult(intent, REQUEST_ALLOT_CODE)
            overridePendingTransition(0, 0)
        }


        endTime.setOnClickListener {
            showDatePicker(endTime)
        }

        // Sets the starting button state; on a fresh screen the title is empty, so the button
        // starts dim and inert.
        setCanSave()
    }

    private fun initData() {
        // getLong returns 0 when SCHEDULE_TIME is missing, which leads to the current-time branch
        // below.
        intent.extras?.let {
            weekTime = it.getLong(Constants.SCHEDULE_TIME)
        }

        if (0L != weekTime) {
            endTime?.text = DateUtils.formatTimeChineseWeekTime(weekTime)
            // The tag holds the value used for saving; the text is only the formatted display of
            // it.
            endTime?.tag = weekTime
        } else {
            endTime?.text = DateUtils.formatTimeChineseWeekTime(System.currentTimeMillis())
            endTime?.tag = System.currentTimeMillis()
        }
    }

    /**
     * 关联业务弹出框
     */
    private fun correlationDialogMethod() {
        // A "(1)" suffix marks each kind that has a non-empty id other than "0"; after any
        // selection result only one kind keeps an id, so only one label carries the suffix.
        var clientCount = ""
        var proCount = ""
        var contactIdCount = ""
        if (clientId.isNotEmpty() && "0" != clientId) {
            clientCount = "(1)"
        }
        if (this.proId.isNotEmpty() && "0" != this.proId) {
            proCount = "(1)"
        }
        if (this.contactIds.isNotEmpty() && "0" != this.contactIds) {
            contactIdCount = "(1)"
        }
        // Cleared before rebuilding, so each opening shows exactly three items with up-to-date
        // suffixes.
        bottomDialog.clear()
        bottomDialog.setTitle("关系业务")
        bottomDialog.addItem(
            "客户$clientCount"
        ) {
            // Each item closes the menu, then opens its selection screen with that kind's current
            // list and its matching request code.
            bottomDialog.dialog?.dismiss()
            val intent = Intent()
            val bundle = Bundle()
            bundle.putSerializable(Constants.SELECT_DATA_KEY, clientList)
            intent.putExtras(bundle)
            intent.setClass(this, ScheduleSelectedClientActivity::class.java)
            startActivityForResult(intent, REQUEST_CORRELATION_CLIENT_CODE)
            overridePendingTransition(0, 0)
        }
        bottomDialog.addItem(
            "项目$proCount"
        ) {
            bottomDialog.dialog?.dismiss()
            val intent = Intent()
            val bundle = Bundle()
            bundle.putSerializable(Constants.SELECT_DATA_KEY, projectList)
            intent.putExtras(bundle)
            intent.setClass(this, ScheduleSelectedProjectActivity::class.java)
            startActivityForResult(intent, REQUEST_CORRELATION_PROJECT_CODE)
            overridePendingTransition(0, 0)
        }
        bottomDialog.addItem(
            "联系人$contactIdCount"
        ) {
            bottomDialog.dialog?.dismiss()
            val intent = Intent()
            val bundle = Bundle()
            bundle.putSerializable(Constants.SELECT_DATA_KEY, contactList)
            intent.putExtras(bundle)
            intent.setClass(this, ScheduleSelectedContactActivity::class.java)
            startActivityForResult(intent, REQUEST_CORRELATION_CONTACT_CODE)
            overridePendingTransition(0, 0)
        }
        bottomDialog.dialog?.show()
    }

    /**
     * 时间选择器
     */
    private fun showDatePicker(timeView: NormalTextView?) {

        // Taps that arrive while a picker is already showing are ignored.
        if (isShowDataPicker) {
            return
        }
        isShowDataPicker = true
        // The picker starts from the tag's time; a tag of 0 or less gives the next whole hour
        // instead, for example 15:00 at 14:35.
        var tm = timeView?.tag?.toString()?.toLong() ?: 0L
        var date: Date = if (0L < tm) {
            Date(tm)
        } else {
            Date()
                .apply {
                    minutes = 0
                    seconds = 0
                    hours = hours + 1
                }
        }

        WheelDialog.Builder(this)
            .setCurYear(date.year)
            .setCurMonth(date.month)
            .setCurDay(date.date)
            .setCurHour(date.hours)
            .setCurMin(date.minutes)
            .setNegativeButton(getString(R.string.answer_cancel))
            .setPositiveButton(getString(R.string.answer_true))
            .setWheelDateBackListener { year, month, day, hour, min ->
                var calendar = Calendar.getInstance()
                // The listener's month is 1-based while Calendar's is 0-based, so month 3 becomes
                // index 2, which is March; seconds are set to 0.
                calendar.set(year, month - 1, day, hour, min, 0)
                timeView?.text = DateUtils.formatTimeChineseWeekTime(calendar.timeInMillis)
                // Storing milliseconds in the tag is what lets getSaveData and checkNull read the
                // picked time later.
                timeView?.tag = calendar.timeInMillis
                isShowDataPicker = false
            }
            .create {
                // The create callback also resets the flag, so the confirm path is not the only
                // way to allow the picker again.
                isShowDataPicker = false
            }.show()
    }

    /**
     * 保存数据
     */
    open fun saveData() {
        // checkNull shows its own toast, so returning here needs no extra message.
        if (checkNull()) {
            return
        }
        addViewModel.save(getSaveData())
    }

    /**
     * 获取保存数据
     */
    protected fun getSaveData(): HashMap<String, Any> {
        // End time is sent in seconds, for example 1700000000000 ms becomes 1700000000. Ids that
        // are not linked are still sent as empty strings rather than left out.
        val hashMap: HashMap<String, Any> = HashMap()
        hashMap["title"] = weekTitle.text.toString()
        hashMap["more"] = weekContent.text.toString()
        hashMap["end_time"] = endTime.tag.toString().toLong() / 1000
        hashMap["pro_id"] = proId
        hashMap["client_id"] = clientId
        hashMap["contact_ids"] = contactIds
        hashMap["task_id"] = taskId
        hashMap["task_userid"] = userId
        return hashMap
    }

    /**
     * 校验是否为空
     */
    protected fun checkNull(): Boolean {
        // Uses the same milliseconds-to-seconds conversion as getSaveData, so both agree on what
        // counts as a missing time.
        val timeLong = endTime.tag.toString().toLong() / 1000
        val title = weekTitle.text
        // The title is checked first, so when both fields are missing only the title toast
        // appears.
        if (title.isNullOrEmpty()) {
            ToastUtils.alert(this, "标题不能为空")
            return true
        }
        if (timeLong <= 0L) {
            ToastUtils.alert(this, "结束时间不能为空")
            return true
        }
        return false
    }

    /**
     * 是否可以保存
     */
    fun setCanSave() {
        val timeLong = endTime.tag.toString().toLong() / 1000
        val title = weekTitle.text

        // Instead of being disabled, the button gets a dim colour and an empty listener when the
        // title is empty or the time is 0 or less. Otherwise it turns white and saves on tap, and
        // saveData still runs checkNull.
        if (title.isNullOrEmpty() || timeLong <= 0L) {
            rightButton.setTextColor(resources.getColor(R.color.title_color))
            rightButton.setOnClickListener {
            }
            return
        }
        rightButton.setTextColor(resources.getColor(R.color.white))
        rightButton.setOnClickListener {
            saveData()
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK is handled, so backing out of a selection screen leaves every selection
        // unchanged.
        when (resultCode) {
            RESULT_OK -> {
                when (requestCode) {
                    REQUEST_CORRELATION_CLIENT_CODE -> {
                        // Only the first element sets the label and id, but the whole list is kept
                        // so it can be passed back when the selection screen is opened again.
                        val list = data?.extras?.get(Constants.SELECT_DATA_KEY) as ArrayList<ClientItem>
                        clientList.clear()
                        if (list.isNotEmpty()) {
                            clientList.addAll(list)
                            correlation.text = list[0].name
                            clientId = list[0].id.toString()
                        } else {
                            correlation.text = ""
                            clientId = ""
                        }
                        // Linking a client clears any project or contact id, so at most one link
                        // id is sent non-empty.
                        proId = ""
                        contactIds = ""
                    }
                    REQUEST_CORRELATION_PROJECT_CODE -> {
                        val list = data?.extras?.get(Constants.SELECT_DATA_KEY) as ArrayList<ProjectListSub>
                        projectList.clear()
                        if (list.isNotEmpty()) {
                            projectList.addAll(list)
                            correlation.text = list[0].name
                            proId = list[0].id.toString()
                        } else {
                            correlation.text = ""
                            proId = ""
                        }
                        // Linking a project clears the client and contact ids, for the same
                        // single-link rule.
                        clientId = ""
                        contactIds = ""
                    }
                    REQUEST_CORRELATION_CONTACT_CODE -> {
                        val list = data?.extras?.get(Constants.SELECT_DATA_KEY) as ArrayList<ContactItemBean>
                        contactList.clear()
                        if (list.isNotEmpty()) {
                            contactList.addAll(list)
                            correlation.text = list[0].name
                            contactIds = list[0].id.toString()
                        } else {
                            correlation.text = ""
                            contactIds = ""
                        }
                        // Linking a contact clears the project and client ids as well.
                        proId = ""
                        clientId = ""
                    }
                    // The owner is separate from the correlation links; only userId and the owner
                    // label change here.
                    REQUEST_ALLOT_CODE -> {
                        val list =
                            data?.extras?.get(Constants.SELECT_DATA_KEY) as ArrayList<Member>
                        allotList.clear()
                        if (list.isNotEmpty()) {
                            allotList.addAll(list)
                            weekAllot.text = list[0].name
                            userId = list[0].id.toString()
                        } else {
                            weekAllot.text = ""
                            userId = ""
                        }
                    }
                }
            }
        }
    }
}
