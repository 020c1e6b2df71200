/*
 * Edits an existing task. It reads a task id and a serialized TaskDetailEntity from the launching
 * intent, then builds a form in a DetailBodyEditView and pre-fills it, including the rows for a
 * linked project, client or contact. On save it checks the fields and hands a parameter map to
 * TaskCreatViewModel.addTask. Picking a relation, an assignee or a deadline goes through other
 * activities or a wheel dialog, and their results update both the form rows and the fields proId,
 * clientId, contactId, taskUserId and endTimesp. Those fields, not the visible row text, are what
 * the save handler sends. Only one relation is shown at a time, because each picker result first
 * fires the clear action currently attached to the select row's right icon.
 */
package com.dalrerel.cloudcoach.task.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.model.ClientItem
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.activity.SingleSelectMemberActivity
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.model.Member
import com.dalrerel.cloudcoach.comm.view.UpdateView
import com.dalrerel.cloudcoach.contact.model.ContactItemBean
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.project.activity.SelectProjectActivity
import com.dalrerel.cloudcoach.project.model.ProjectListSub
import com.dalrerel.cloudcoach.schedule.activity.ScheduleSelectedClientActivity
import com.dalrerel.cloudcoach.schedule.activity.ScheduleSelectedContactActivity
import com.dalrerel.cloudcoach.task.model.TaskDetailEntity
import com.dalrerel.cloudcoach.task.viewmodel.TaskCreatViewModel
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.utils.DateUtils
import com.dalrerel.cloudcoach.visit.widget.wheel.WheelDialog
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.ToastUtil
import com.dalrerel.cloudcoach.widget.autolayoutview.DetailBodyEditView
import com.dalrerel.cloudcoach.widget.autolayoutview.FieldDescEntity
import com.dalrerel.cloudcoach.widget.bottompopwindow.CommBottomDialog
import java.util.Calendar
import java.util.Date
import org.greenrobot.eventbus.EventBus

class TaskEditeDetailActivity : BaseActivity(), UpdateView {

    /**
     * Keeps showDatePicker from opening a second wheel while one is up. It is reset when a time is
     * picked or from the dialog's create callback.
     */
    private var isShowDataPicker = false
    /**
     * Read from the intent in getData and sent as task_id on save. When it is set, the date picker
     * starts from endTimesp instead of from the row's value.
     */
    var taskId: String? = null
    private var taskDetailEntity: TaskDetailEntity? = null
    /**
     * Built on first use with this activity as its argument; the save handler reaches the view
     * model only through addTask.
     */
    private val taskCreatViewModel by lazy {
        TaskCreatViewModel(this)
    }
    private val bottomDialog: CommBottomDialog by lazy {
        CommBottomDialog(this)
    }
    /**
     * Maps each relation key to its label; the key decides which picker an item opens. The items
     * follow HashMap iteration order, not the order of the puts in showBottomAction.
     */
    var bottomList: HashMap<String, String> = hashMapOf()
    /**
     * Deadline in epoch seconds. The picker stores timeInMillis / 1000 and showDatePicker
     * multiplies by 1000 again, so a stored 90 is read back as 90,000 ms.
     */
    var endTimesp: Int? = 0
    /**
     * Filled by the save handler. The map is reused across saves, so each key is overwritten
     * rather than removed.
     */
    var selectMap: HashMap<String, Any?> = hashMapOf()
    /**
     * Current picks for each relation kind. Each picker gets its list as the preselection under
     * SELECT_DATA_KEY, and the matching clear action empties it.
     */
    val clientList = ArrayList<ClientItem>()
    val projectList = ArrayList<ProjectListSub>()
    val contactList = ArrayList<ContactItemBean>()
    /**
     * Ids of the linked relation. The result handlers leave at most one of the three non-empty,
     * and on save a null becomes an empty string.
     */
    var proId: String? = ""
    var clientId: String? = ""
    var contactId: String? = ""
    /**
     * Assignee id. It is seeded from the task detail and replaced by the first member returned
     * from SingleSelectMemberActivity.
     */
    var taskUserId: String? = ""
    var selectExpertId: String? = null
    var selectExpertName: String? = null
    var haveExpert: String? = null

    /**
     * On success, posts EditeTaskRefreshTaskDetail on the default EventBus for its subscribers,
     * then closes this screen.
     */
    override fun onUpdateSuccess(t: Any?) {
        EventBus.getDefault().post(Event.EditeTaskRefreshTaskDetail())
        finish()
    }

    /**
     * Shows the failure message as a toast. The screen stays open with its entries intact.
     */
    override fun onUpdateFail(t: String?) {
        ToastUtil.showShortToast(t)
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_task_creat_activity
    }

    override fun initView(bundle: Bundle?) {

        findViewById<ClickImageView>(R.id.backButton).visibility = View.VISIBLE
        findViewById<ClickImageView>(R.id.backButton).setOnClickListener {
            finish()
        }
        findViewById<NormalTextView>(R.id.rightButton).visibility = View.VISIBLE
        findViewById<NormalTextView>(R.id.rightButton).text = "保存"
        findViewById<NormalTextView>(R.id.rightButton).setCompoundDrawables(null, null, null, null)
        // The checks run in this order and stop at the first failure with a message dialog: task
        // name, event content, deadline, assignee. Each check compares with the empty string, so
        // only an empty value fails, and a null value passes.
        findViewById<NormalTextView>(R.id.rightButton).setOnClickListener {
            val taskname = findViewById<DetailBodyEditView>(R.id.detailBodyView).getValue("taskName")
            val sjtitle = findViewById<DetailBodyEditView>(R.id.detailBodyView).getValue("sjTitle")

            if (taskname == "") {
                AppManager.showCommDialogMessage(this, "请输入任务名称")
                return@setOnClickListener
            }
            if (sjtitle == "") {
                AppManager.showCommDialogMessage(this, "请输入事件内容")
                return@setOnClickListener
            }
            if (endTimesp.toString() == "") {
                AppManager.showCommDialogMessage(this, "请选择截止时间")
                return@setOnClickListener
            }
            if (taskUserId == "") {
                AppManager.showCommDialogMessage(this, "请选择指派人")
                return@setOnClickListener
            }
            // Relation and deadline keys come from the id fields, not from the row text. After a
            // client pick, for example, client_id carries its id while pro_id and contact_ids go
            // out as empty strings.
            selectMap["title"] = findViewById<DetailBodyEditView>(R.id.detailBodyView).getValue("taskName")
            selectMap["more"] = findViewById<DetailBodyEditView>(R.id.detailBodyView).getValue("sjTitle")
            selectMap["end_time"] = endTimesp.toString()
            selectMap["pro_id"] = proId ?: ""
            selectMap["client_id"] = clientId ?: ""
            selectMap["contact_ids"] = contactId ?: ""
            selectMap["task_userid"] = taskUserId ?: ""
            selectMap["note"] = findViewById<DetailBodyEditView>(R.id.detailBodyView).getValue("note")
            selectMap["task_id"] = taskId.toString()
            // The map is passed whole. This handler does nothing after the call, so any further
            // action waits for the UpdateView callbacks above.
            taskCreatViewModel.addTask(selectMap)
        }
        // getData must run first. Every prefill below reads taskDetailEntity, which stays null
        // until the intent extras are read.
        getData()
        findViewById<NormalTextView>(R.id.titleBar).text = "编辑任务"
        val relatedstatus = taskDetailEntity?.detail?.relatedstatus

        // Base rows. The relation rows added later are inserted at position 3, and the index-based
        // removals and background calls further down depend on that position.
        findViewById<DetailBodyEditView>(R.id.detailBodyView).addItem("taskName", "任务名称", "请输入任务名称", true, DetailBodyEditView.Type.TEXT)
        findViewById<DetailBodyEditView>(R.id.detailBodyView).addItem("sjTitle", "时间内容", "请输入事件内容", true, DetailBodyEditView.Type.TEXT)
        findViewById<DetailBodyEditView>(R.id.detailBodyView).addItem("select", "选择关联", "请选择", false, DetailBodyEditView.Type.OBJECT)
        findViewById<DetailBodyEditView>(R.id.detailBodyView).addItem("end_time", "截止时间", "选择时间", true, DetailBodyEditView.Type.OBJECT)
        findViewById<DetailBodyEditView>(R.id.detailBodyView).addItem("task_userName", "指派给谁", "请选择", true, DetailBodyEditView.Type.OBJECT)
        findViewById<DetailBodyEditView>(R.id.detailBodyView).addItem("note", "备注", "请输入备注内容", false, DetailBodyEditView.Type.TEXT)
        // Prefill from the serialized detail. A null detail or a null field leaves the row empty.
        findViewById<DetailBodyEditView>(R.id.detailBodyView).getEditText("taskName")?.setText(taskDetailEntity?.detail?.title)
        findViewById<DetailBodyEditView>(R.id.detailBodyView).getEditText("sjTitle")?.setText(taskDetailEntity?.detail?.content)
        findViewById<DetailBodyEditView>(R.id.detailBodyView).getEditText("end_time")?.setText(taskDetailEntity?.detail?.endtime)
        findViewById<DetailBodyEditView>(R.id.detailBodyView).getEditText("task_userName")?.setText(taskDetailEntity?.detail?.username)
        findViewById<DetailBodyEditView>(R.id.detailBodyView).getEditText("note")?.setText(taskDetailEntity?.detail?.note)
        // The select row starts with the delete icon, as if a link already exists. When the delete
        // icon is tapped, the link is cleared and the icon becomes the chevron. Each clear action
        // then drops itself, so a second tap removes none of the rows below.
        findViewById<DetailBodyEditView>(R.id.detailBodyView).getRightView("select")?.setImageResource(R.mipmap.search_delete_ico)
        // Becomes null when the detail has no userid.
        taskUserId = taskDetailEntity?.detail?.userid

        // Becomes null when the detail or its end_time is missing. When taskId is set,
        // showDatePicker needs a value here.
        endTimesp = taskDetailEntity?.detail?.end_time?.toInt()
        // 1: project, 2: client, 3: contact
        when (relatedstatus) {
            // Project link: three read-only rows for the project, its client and its contact go in
            // at positions 3 to 5. Setting resource 0 removes their right icons.
            1 -> {
                proId = taskDetailEntity?.detail?.pro_id.toString()
                clientId = ""
                contactId = ""
                findViewById<DetailBodyEditView>(R.id.detailBodyView).instertItem("pro_name", "项目名称", taskDetailEntity?.related?.name, false, DetailBodyEditView.Type.OBJECT, 3)
                findViewById<DetailBodyEditView>(R.id.detailBodyView).getEditText("pro_name")?.setText(taskDetailEntity?.related?.name)
                findViewById<DetailBodyEditView>(R.id.detailBodyView).getRightView("pro_name")?.setImageResource(0)
                findViewById<DetailBodyEditView>(R.id.detailBodyView).instertItem("client_name", "客户名称", taskDetailEntity?.related?.clientname, false, DetailBodyEditView.Type.OBJECT, 4)
                findViewById<DetailBodyEditView>(R.id.detailBodyView).getEditText("client_name")?.setText(taskDetailEntity?.related?.clientname)
                findViewById<DetailBodyEditView>(R.id.detailBodyView).getRightView("client_name")?.setImageResource(0)
                findViewById<DetailBodyEditView>(R.id.detailBodyView).instertItem("contract_name", "联系人", taskDetailEntity?.related?.contactname, false, DetailBodyEditView.Type.OBJECT, 5)
                findViewById<DetailBodyEditView>(R.id.detailBodyView).getEditText("contract_name")?.setText(taskDetailEntity?.related?.contactname)
                findViewById<DetailBodyEditView>(R.id.detailBodyView).getRightView("contract_name")?.setImageResource(0)
                findViewById<DetailBodyEditView>(R.id.detailBodyView).getEditText("select")?.setText("项目")
                // The clear action for a project link blanks proId and the project list, restores
                // the chevron and removes the three inserted rows.
                findViewById<DetailBodyEditView>(R.id.detailBodyView).getRightView("select")?.setOnClickListener {
                    projectList.clear()
                    proId = ""
                    findViewById<DetailBodyEditView>(R.id.detailBodyView).getEditText("select")?.setText("")
                    findViewById<DetailBodyEditView>(R.id.detailBodyView).getRightView("select")
                            ?.setImageResource(R.mipmap.div_right)
                    // Three removals at the same index drop the rows at 3, 4 and 5 in turn,
                    // because each removal moves the next row up to position 3.
                    findViewById<DetailBodyEditView>(R.id.detailBodyView).removeView(3)
                    findViewById<DetailBodyEditView>(R.id.detailBodyView).removeView(3)
                    findViewById<DetailBodyEditView>(R.id.detailBodyView).removeView(3)
                    findViewById<DetailBodyEditView>(R.id.detailBodyView).getChildAt(0).setBackgroundColor(Color.parseColor("#ffffff"))
                    it.setOnClickListener(null)

                }
                // The inserted relation rows get a grey background; the clear action only resets
                // child 0 back to white.
                findViewById<DetailBodyEditView>(R.id.detailBodyView).getView(0).getChildAt(3).setBackgroundColor(Color.parseColor("#f2f2f2"))
                findViewById<DetailBodyEditView>(R.id.detailBodyView).getView(0).getChildAt(4).setBackgroundColor(Color.parseColor("#f2f2f2"))
                findViewById<DetailBodyEditView>(R.id.detailBodyView).getView(0).getChildAt(5).setBackgroundColor(Color.parseColor("#f2f2f2"))

            }
            // Client link: client name and industry rows at positions 3 and 4. Its clear action
            // removes position 3 twice to match.
            2 -> {

                proId = ""
                clientId = taskDetailEntity?.detail?.client_id.toString()
                contactId = ""
                findViewById<DetailBodyEditView>(R.id.detailBodyView).instertItem("client_name", "客户名称", taskDetailEntity?.related?.clientname, false, DetailBodyEditView.Type.OBJECT, 3)
                findViewById<DetailBodyEditView>(R.id.detailBodyView).getEditText("client_name")?.setText(taskDetailEntity?.related?.clientname)
                findViewById<DetailBodyEditView>(R.id.detailBodyView).getRightView("client_name")?.setImageResource(0)
                findViewById<DetailBodyEditView>(R.id.detailBodyView).instertItem("trand_name", "所属行业", taskDetailEntity?.related?.trade_name, false, DetailBodyEditView.Type.OBJECT, 4)
                findViewById<DetailBodyEditView>(R.id.detailBodyView).getEditText("trand_name")?.setText(taskDetailEntity?.related?.trade_name)
                findViewById<DetailBodyEditView>(R.id.detailBodyView).getRightView("trand_name")?.setImageResource(0)
                findViewById<DetailBodyEditView>(R.id.detailBodyView).getEditText("select")?.setText("客户")
                findViewById<DetailBodyEditView>(R.id.detailBodyView).getRightView("select")?.setOnClickListener {
                    clientList.clear()
                    clientId = ""
                    findViewById<DetailBodyEditView>(R.id.detailBodyView).getEditText("select")?.setText("")
                    findViewById<DetailBodyEditView>(R.id.detailBodyView).getRightView("select")
                            ?.setImageResource(R.mipmap.div_right)
                    findViewById<DetailBodyEditView>(R.id.detailBodyView).removeView(3)
                    findViewById<DetailBodyEditView>(R.id.detailBodyView).removeView(3)
                    findViewById<DetailBodyEditView>(R.id.detailBodyView).getChildAt(0).setBackgroundColor(Color.parseColor("#ffffff"))
                    it.setOnClickListener(null)

                }
                findViewById<DetailBodyEditView>(R.id.detailBodyView).getView(0).getChildAt(3).setBackgroundColor(Color.parseColor("#f2f2f2"))
                findViewById<DetailBodyEditView>(R.id.detailBodyView).getView(0).getChildAt(4).setBackgroundColor(Color.parseColor("#f2f2f2"))
            }
            // Contact link: contact name first, then that contact's client name, at positions 3
            // and 4. Its clear action removes two rows.
            3 -> {
                proId = ""
                clientId = ""
                contactId = taskDetailEntity?.detail?.contact_ids.toString()
                findViewById<DetailBodyEditView>(R.id.detailBodyView).instertItem("contract_name", "联系人", taskDetailEntity?.related?.name, false, DetailBodyEditView.Type.OBJECT, 3)
                findViewById<DetailBodyEditView>(R.id.detailBodyView).getEditText("contract_name")?.setText(taskDetailEntity?.related?.name)
                findViewById<DetailBodyEditView>(R.id.detailBodyView).getRightView("contract_name")?.setImageResource(0)
                findViewById<DetailBodyEditView>(R.id.detailBodyView).instertItem("client_name", "客户名称", taskDetailEntity?.related?.clientname, false, DetailBodyEditView.Type.OBJECT, 4)
                findViewById<DetailBodyEditView>(R.id.detailBodyView).getEditText("client_name")?.setText(taskDetailEntity?.related?.clientname)
                findViewById<DetailBodyEditView>(R.id.detailBodyView).getRightView("client_name")?.setImageResource(0)
                findViewById<DetailBodyEditView>(R.id.detailBodyView).getEditText("select")?.setText("联系人")
                findViewById<DetailBodyEditView>(R.id.detailBodyView).getRightView("select")?.setOnClickListener {
                    contactId = ""
                    contactList.clear()
                    findViewById<DetailBodyEditView>(R.id.detailBodyView).getEditText("select")?.setText("")
                    findViewById<DetailBodyEditView>(R.id.detailBodyView).getRightView("select")
                            ?.setImageResource(R.mipmap.div_right)
                    findViewById<DetailBodyEditView>(R.id.detailBodyView).removeView(3)
                    findViewById<DetailBodyEditView>(R.id.detailBodyView).removeView(3)
                    findViewById<DetailBodyEditView>(R.id.detailBodyView).getChildAt(0).setBackgroundColor(Color.parseColor("#ffffff"))
                    it.setOnClickListener(null)
                }
                findViewById<DetailBodyEditView>(R.id.detailBodyView).getView(0).getChildAt(3).setBackgroundColor(Color.parseColor("#f2f2f2"))
                findViewById<DetailBodyEditView>(R.id.detailBodyView).getView(0).getChildAt(4).setBackgroundColor(Color.parseColor("#f2f2f2"))
            }
        }

        // Row taps arrive with the row's FieldDescEntity as the view tag, and its field name picks
        // the action. Any other row, including the inserted relation rows, does nothing here.
        findViewById<DetailBodyEditView>(R.id.detailBodyView).hideMoreButton()
        findViewById<DetailBodyEditView>(R.id.detailBodyView).setOnClickListener {
            val entity = (it.tag as FieldDescEntity)
            when (entity.filedName) {
                "end_time" -> {
                    showDatePicker(entity.filedName!!)
                }
                "task_userName" -> {
                    // The bundle goes out empty. The chosen member comes back in onActivityResult
                    // under ASSIGN_USER_CODE.
                    val intent = Intent()
                    val bundle = Bundle()
                    intent.putExtras(bundle)
                    intent.setClass(this, SingleSelectMemberActivity::class.java)
                    startActivityForResult(intent, ASSIGN_USER_CODE)
                }
                "select" -> {
                    showBottomAction()
                }
            }
        }
    }

    /**
     * Reads the task id and the detail entity from the extras. Without extras both stay null. With
     * extras, the value under TASK_DETAIL_ENTITY is cast straight to TaskDetailEntity.
     */
    fun getData() {
        val bundle = intent.extras
        if (bundle != null) {
            taskId = bundle.getString(Constants.TASK_ID)
            taskDetailEntity = bundle.getSerializable(Constants.TASK_DETAIL_ENTITY) as TaskDetailEntity
        }
    }

    /**
     * Rebuilds the dialog on every call: clear() runs first so repeated opens don't stack items.
     * Each item opens the matching picker with the current list as preselection and a request code
     * that onActivityResult switches on. The dialog is then dismissed.
     */
    private fun showBottomAction() {
        bottomList["client"] = "客户"
        bottomList["project"] = "项目"
        bottomList["username"] = "联系人"
        bottomDialog.clear()
        for ((dataKey, dataName) in bottomList) {
            bottomDialog.addItem(dataName ?: "") {
                when (dataKey) {
                    "client" -> {
                        val intent = Intent()
                        val bundle = Bundle()
                        bundle.putSerializable(Constants.SELECT_DATA_KEY, clientList)
                        intent.putExtras(bundle)
                        intent.setClass(this, ScheduleSelectedClientActivity::class.java)
                        startActivityForResult(intent, SELECT_CLIENE)
                        // Zero animation resources turn off the transition into the picker.
                        overridePendingTransition(0, 0)
                    }
                    "project" -> {
                        val intent = Intent()
                        val bundle = Bundle()
                        bundle.putSerializable(Constants.SELECT_DATA_KEY, projectList)
                        intent.putExtras(bundle)
                        intent.setClass(this, SelectProjectActivity::class.java)
                        startActivityForResult(intent, SELECT_PROJECT)
                        overridePendingTransition(0, 0)
                    }
                    "username" -> {
                        val intent = Intent()
                        val bundle = Bundle()
                        bundle.putSerializable(Constants.SELECT_DATA_KEY, contactList)
                        intent.putExtras(bundle)
                        intent.setClass(this, ScheduleSelectedContactActivity::class.java)
                        startActivityForResult(intent, SELECT_USERER)
                        overridePendingTransition(0, 0)
                    }
                }
                bottomDialog.dismiss()
            }
        }
        bottomDialog.show()
    }

    /**
     * Opens a wheel dialog seeded from the current deadline, then writes the picked time back to
     * the row and to endTimesp.
     */
    private fun showDatePicker(strTime: String) {
        if (isShowDataPicker) {
            return
        }
        isShowDataPicker = true
        var timeStr = findViewById<DetailBodyEditView>(R.id.detailBodyView).getValue(strTime)
        // In edit mode the stored seconds replace the row value, so endTimesp must not be null at
        // this point.
        if (taskId != null) {
            timeStr = endTimesp!!
        }
        // Empty text means no deadline and 0 ms. Otherwise the value is seconds times 1000, so 90
        // gives 90,000 ms.
        val time =
                if (TextUtils.isEmpty(timeStr.toString())) {
                    0L
                } else {
                    timeStr.toString().toLong() * 1000
                }
        // With no deadline, the wheel starts at the next whole hour: a current time of 14:37
        // becomes 15:00. At 23:xx, Date's lenient setter rolls over to the next day.
        val date = if (time > 0) {
            Date(time)
        } else {
            Date().apply {
                minutes = 0
                seconds = 0
                hours += 1
            }
        }
        // The deprecated Date getters are passed unchanged: getYear counts from 1900 and getMonth
        // counts from 0.
        WheelDialog.Builder(this)
                .setCurYear(date.year)
                .setCurMonth(date.month)
                .setCurDay(date.date)
                .setCurHour(date.hours)
                .setCurMin(date.minutes)
                .setNegativeButton(getString(R.string.answer_cancel))
                .setPositiveButton(getString(R.string.answer_true))
                .setWheelDateBackListener { year, month, day, hour, minute ->
                    Calendar.getInstance().run {
                        set(Calendar.YEAR, year)
                        set(Calendar.MONTH, month - 1)
                        set(Calendar.DAY_OF_MONTH, day)
                        set(Calendar.HOUR_OF_DAY, hour)
                        set(Calendar.MINUTE, minute)
                        set(Calendar.SECOND, 0)
                        // The callback's month is lowered by one for Calendar, so a month of 3 is
                        // stored as Calendar.MONTH 2, and seconds are zeroed. Integer division
                        // then drops the milliseconds Calendar.getInstance carried over, so 90,450
                        // ms is stored as 90.
                        findViewById<DetailBodyEditView>(R.id.detailBodyView).setValue(strTime, DateUtils.formatTime(timeInMillis), (timeInMillis / 1000).toString())
                        isShowDataPicker = false
                        // The only caller passes end_time as strTime, so this call writes the same
                        // row with the same display text and seconds as the call above.
                        findViewById<DetailBodyEditView>(R.id.detailBodyView).setValue("end_time", DateUtils.formatTime(timeInMillis), (timeInMillis / 1000).toString())
                        // Int holds epoch seconds up to 2,147,483,647; any larger value would wrap
                        // in this conversion.
                        endTimesp = (timeInMillis / 1000).toInt()
                    }
                }
                .create {
                    // Runs from the create callback and frees the guard, so the picker can be
                    // opened again even when no time was picked.
                    isShowDataPicker = false
                }
                .show()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled pickers return early, so the current relation, assignee and ids stay as they
        // were.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            SELECT_PROJECT -> {
                // A relation already shown is cleared first by its own clear action, so its rows
                // go before the picked one's are inserted in their place.
                findViewById<DetailBodyEditView>(R.id.detailBodyView).getRightView("select")?.callOnClick()
                // A project pick arrives as a single ProjectListSub under DATA_KEY. The list
                // results below arrive under SELECT_DATA_KEY.
                val bundle = data?.extras
                val proSub = bundle?.get(Constants.DATA_KEY) as ProjectListSub
                projectList.clear()
                projectList.add(proSub)
                proId = proSub.id.toString()
                addProjectView(proSub.name.toString(), proSub.client_name.toString(), proSub.contactname.toString())
                // The other two ids are blanked, so the save map names only the project.
                clientId = ""
                contactId = ""
            }
            // A contact pick comes back as a list, and only its first entry becomes the link. An
            // empty list leaves the relation cleared and adds no rows.
            SELECT_USERER -> {
                findViewById<DetailBodyEditView>(R.id.detailBodyView).getRightView("select")?.callOnClick()
                val bundle = data?.extras
                val contactSub = bundle?.get(Constants.SELECT_DATA_KEY) as ArrayList<ContactItemBean>
                contactList.clear()

                if (contactSub.isEmpty() || contactSub.size <= 0) {
                    contactId = ""
                } else {
                    contactList.addAll(contactSub)
                    contactId = contactList[0].id.toString()
                    addContractView(contactSub[0].name.toString(), contactSub[0].client_name.toString())
                }
                proId = ""
                clientId = ""
            }
            // A client pick follows the contact case: the first client becomes the link, and an
            // empty list leaves the relation cleared.
            SELECT_CLIENE -> {
                findViewById<DetailBodyEditView>(R.id.detailBodyView).getRightView("select")?.callOnClick()
                val bundle = data?.extras
                val clientSub = bundle?.get(Constants.SELECT_DATA_KEY) as ArrayList<ClientItem>
                clientList.clear()
                if (clientSub.isEmpty() || clientSub.size <= 0) {
                    clientId = ""
                } else {
                    clientList.addAll(clientSub)
                    clientId = clientList[0].id.toString()
                    addClineNameView(clientList[0].name.toString(), clientList[0].trade_name.toString())
                }
                proId = ""
                contactId = ""
            }
            // The first member becomes the assignee. An empty list keeps the previous assignee id
            // and row text.
            ASSIGN_USER_CODE -> {
                val bundle = data?.extras
                val memberList = bundle?.get(Constants.SELECT_DATA_KEY) as ArrayList<Member>
                if (memberList.isNotEmpty()) {
                    val item = memberList[0]
                    taskUserId = item.id.toString()
                    findViewById<DetailBodyEditView>(R.id.detailBodyView).getEditText("task_userName")?.setText(item.name.toString())
                }
            }
        }
    }

    /**
     * Shows a client link. It arms the select row's two-row clear action, labels the row as a
     * client and inserts read-only grey rows for client name and industry at positions 3 and 4.
     * Its only caller fires the previous clear action first, so positions 3 onward hold no
     * relation rows when the inserts run.
     */
    fun addClineNameView(clineName: String, trandName: String) {
        findViewById<DetailBodyEditView>(R.id.detailBodyView).getRightView("select")?.setImageResource(R.mipmap.search_delete_ico)
        findViewById<DetailBodyEditView>(R.id.detailBodyView).getRightView("select")?.setOnClickListener {
            clientId = ""
            clientList.clear()
            findViewById<DetailBodyEditView>(R.id.detailBodyView).getEditText("select")?.setText("")
            findViewById<DetailBodyEditView>(R.id.detailBodyView).getRightView("select")
                    ?.setImageResource(R.mipmap.div_right)
            findViewById<DetailBodyEditView>(R.id.detailBodyView).removeView(3)
            findViewById<DetailBodyEditView>(R.id.detailBodyView).removeView(3)
            findViewById<DetailBodyEditView>(R.id.detailBodyView).getChildAt(0).setBackgroundColor(Color.parseColor("#ffffff"))
            it.setOnClickListener(null)

        }
        findViewById<DetailBodyEditView>(R.id.detailBodyView).getEditText("select")?.setText("客户")
        findViewById<DetailBodyEditView>(R.id.detailBodyView).instertItem("client_name", "客户名称", clineName, false, DetailBodyEditView.Type.OBJECT, 3)
        findViewById<DetailBodyEditView>(R.id.detailBodyView).getEditText("client_name")?.setText(clineName)
        findViewById<DetailBodyEditView>(R.id.detailBodyView).getRightView("client_name")?.setImageResource(0)
        findViewById<DetailBodyEditView>(R.id.detailBodyView).instertItem("trand_name", "所属行业", trandName, false, DetailBodyEditView.Type.OBJECT, 4)
        findViewById<DetailBodyEditView>(R.id.detailBodyView).getEditText("trand_name")?.setText(trandName)
        findViewById<DetailBodyEditView>(R.id.detailBodyView).getRightView("trand_name")?.setImageResource(0)
        findViewById<DetailBodyEditView>(R.id.detailBodyView).getView(0).getChildAt(3).setBackgroundColor(Color.parseColor("#f2f2f2"))
        findViewById<DetailBodyEditView>(R.id.detailBodyView).getView(0).getChildAt(4).setBackgroundColor(Color.parseColor("#f2f2f2"))
    }

    /**
     * Shows a project link with three read-only grey rows at positions 3 to 5: project, client and
     * contact. Its clear action therefore removes position 3 three times, where the client and
     * contact links remove it twice.
     */
    fun addProjectView(proName: String, clineName: String, contractName: String) {

        findViewById<DetailBodyEditView>(R.id.detailBodyView).getRightView("select")?.setImageResource(R.mipmap.search_delete_ico)
        findViewById<DetailBodyEditView>(R.id.detailBodyView).getRightView("select")?.setOnClickListener {
            proId = ""
            projectList.clear()
            findViewById<DetailBodyEditView>(R.id.detailBodyView).getEditText("select")?.setText("")
            findViewById<DetailBodyEditView>(R.id.detailBodyView).getRightView("select")
                    ?.setImageResource(R.mipmap.div_right)
            findViewById<DetailBodyEditView>(R.id.detailBodyView).removeView(3)
            findViewById<DetailBodyEditView>(R.id.detailBodyView).removeView(3)
            findViewById<DetailBodyEditView>(R.id.detailBodyView).removeView(3)
            findViewById<DetailBodyEditView>(R.id.detailBodyView).getChildAt(0).setBackgroundColor(Color.parseColor("#ffffff"))
            it.setOnClickListener(null)
        }
        findViewById<DetailBodyEditView>(R.id.detailBodyView).getEditText("select")?.setText("项目")
        findViewById<DetailBodyEditView>(R.id.detailBodyView).instertItem("pro_name", "项目名称", proName, false, DetailBodyEditView.Type.OBJECT, 3)
        findViewById<DetailBodyEditView>(R.id.detailBodyView).getEditText("pro_name")?.setText(proName)
        findViewById<DetailBodyEditView>(R.id.detailBodyView).getRightView("pro_name")?.setImageResource(0)
        findViewById<DetailBodyEditView>(R.id.detailBodyView).instertItem("client_name", "客户名称", clineName, false, DetailBodyEditView.Type.OBJECT, 4)
        findViewById<DetailBodyEditView>(R.id.detailBodyView).getEditText("client_name")?.setText(clineName)
        findViewById<DetailBodyEditView>(R.id.detailBodyView).getRightView("client_name")?.setImageResource(0)
        findViewById<DetailBodyEditView>(R.id.detailBodyView).instertItem("contract_name", "联系人", contractName, false, DetailBodyEditView.Type.OBJECT, 5)
        findViewById<DetailBodyEditView>(R.id.detailBodyView).getEditText("contract_name")?.setText(contractName)
        findViewById<DetailBodyEditView>(R.id.detailBodyView).getRightView("contract_name")?.setImageResource(0)
        findViewById<DetailBodyEditView>(R.id.detailBodyView).getView(0).getChildAt(3).setBackgroundColor(Color.parseColor("#f2f2f2"))
        findViewById<DetailBodyEditView>(R.id.detailBodyView).getView(0).getChildAt(4).setBackgroundColor(Color.parseColor("#f2f2f2"))
        findViewById<DetailBodyEditView>(R.id.detailBodyView).getView(0).getChildAt(5).setBackgroundColor(Color.parseColor("#f2f2f2"))
    }

    /**
     * Shows a contact link: the contact name at position 3 and the client name at position 4. Its
     * clear action removes two rows and blanks contactId and contactList.
     */
    fun addContractView(contractName: String, clineName: String) {
        findViewById<DetailBodyEditView>(R.id.detailBodyView).getRightView("select")?.setImageResource(R.mipmap.search_delete_ico)
        findViewById<DetailBodyEditView>(R.id.detailBodyView).getRightView("select")?.setOnClickListener {
            contactId = ""
            contactList.clear()
            findViewById<DetailBodyEditView>(R.id.detailBodyView).getEditText("select")?.setText("")
            findViewById<DetailBodyEditView>(R.id.detailBodyView).getRightView("select")
                    ?.setImageResource(R.mipmap.div_right)
            findViewById<DetailBodyEditView>(R.id.detailBodyView).removeView(3)
            findViewById<DetailBodyEditView>(R.id.detailBodyView).removeView(3)
            findViewById<DetailBodyEditView>(R.id.detailBodyView).getChildAt(0).setBackgroundColor(Color.parseColor("#ffffff"))
            it.setOnClickListener(null)
        }
        findViewById<DetailBodyEditView>(R.id.detailBodyView).getEditText("select")?.setText("联系人")
        findViewById<DetailBodyEditView>(R.id.detailBodyView).instertItem("contract_name", "联系人", contractName, false, DetailBodyEditView.Type.OBJECT, 3)
        findViewById<DetailBodyEditView>(R.id.detailBodyView).getEditText("contract_name")?.setText(contractName)
        findViewById<DetailBodyEditView>(R.id.detailBodyView).getRightView("contract_name")?.setImageResource(0)
        findViewById<DetailBodyEditView>(R.id.detailBodyView).instertItem("client_name", "客户名称", clineName, false, DetailBodyEditView.Type.OBJECT, 4)
        findViewById<DetailBodyEditView>(R.id.detailBodyView).getEditText("client_name")?.setText(clineName)
        findViewById<DetailBodyEditView>(R.id.detailBodyView).getRightView("client_name")?.setImageResource(0)
        findViewById<DetailBodyEditView>(R.id.detailBodyView).getView(0).getChildAt(3).setBackgroundColor(Color.parseColor("#f2f2f2"))
        findViewById<DetailBodyEditView>(R.id.detailBodyView).getView(0).getChildAt(4).setBackgroundColor(Color.parseColor("#f2f2f2"))
    }
    /**
     * Request codes for startActivityForResult. Each picker has its own code so onActivityResult
     * can tell the results apart.
     */
    companion object {
        const val SELECT_PROJECT = 0x3
        const val SELECT_USERER = 0x4
        const val SELECT_CLIENE = 0x5
        const val ASSIGN_USER_CODE = 0x6
    }
}
