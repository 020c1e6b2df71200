/*
 * Builds and submits a new-task form: a DetailBodyEditView holds rows for name, content, an
 * optional relation, deadline, assignee and note. The save button checks the required values and
 * hands a key-value map to TaskCreatViewModel.addTask. Relation, deadline and assignee come from
 * pickers. The project, contact and assignee pickers answer through onActivityResult, the client
 * picker through the OnSelectClient event, and the deadline through a wheel dialog. Those results
 * land in plain fields (proId, clientId, contactId, taskUserId, endTimesp), which the save handler
 * reads in place of the form rows. Picking one relation kind blanks the other two ids, and the
 * add*View methods insert read-only detail rows right under the "select" row, shifting the later
 * rows down.
 */
package com.dalrerel.cloudcoach.task.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.activity.SelectedClientListActivity
import com.dalrerel.cloudcoach.client.model.ClientItem
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.activity.SingleSelectMemberActivity
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.model.Member
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.UpdateView
import com.dalrerel.cloudcoach.contact.activity.SelectContactActivity
import com.dalrerel.cloudcoach.contact.model.ContactItemBean
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.project.activity.SelectProjectActivity
import com.dalrerel.cloudcoach.project.model.ProjectListSub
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
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TaskCreatActivity : BaseActivity(), UpdateView {
    companion object {
        /**
         * Request codes passed to startActivityForResult and matched in onActivityResult.
         * SELECT_CLIENE is only matched there, since the client picker here is launched through
         * ActivityUtils without a request code.
         */
        const val SELECT_PROJECT = 3
        const val SELECT_USERER = 4
        const val SELECT_CLIENE = 5
        const val ASSIGN_USER_CODE = 6
    }

    var selectExpertName: String ?= null
    var haveExpert: String?= null
    var taskId: String ?= null

    /**
     * Created on first use with this activity as its view; the UpdateView callbacks below close
     * the screen on success or toast the message on failure.
     */
    private val taskCreatViewModel: TaskCreatViewModel by lazy {
        TaskCreatViewModel(this as BaseView)
    }
    /**
     * One dialog instance serves every opening of the relation menu, which is why showBottomAction
     * clears it before adding entries.
     */
    private val bottomDialog by lazy {
        CommBottomDialog(this)
    }

    /**
     * Menu keys mapped to labels. As a HashMap it iterates in hash order, so the dialog's entry
     * order need not follow the put order in showBottomAction.
     */
    var bottomList: HashMap<String, String> = HashMap()
    /**
     * Chosen deadline in epoch seconds; 0 or null means none was picked and blocks saving. Only
     * the wheel dialog callback sets it.
     */
    var endTimesp:Int ?= 0
    /**
     * Filled from the TASK_CONTENT extra; getString yields null when the key is missing, and null
     * also passes the non-empty check in initView.
     */
    var taskContent: String ?= ""

    /**
     * Request payload reused across save taps; each tap overwrites the same eight keys before
     * calling addTask.
     */
    var selectMap = HashMap<String,Any?>()


    /**
     * Latest picker choices; projectList and contactList go back to their pickers under
     * SELECT_DATA_KEY when those pickers are opened.
     */
    val clientList = ArrayList<ClientItem>()
    val projectList = ArrayList<ProjectListSub>()
    val contactList = ArrayList<ContactItemBean>()

    /**
     * Ids of the chosen relation, "" meaning none. Each picker result blanks the other two, so at
     * most one is non-empty when saving.
     */
    var proId: String ?= ""
    var clientId: String ?= ""
    var contactId: String ?= ""
    /**
     * Assignee id; "" blocks saving. It is set only from the ASSIGN_USER_CODE result.
     */
    var taskUserId: String ?= ""

    override fun getLayoutId(): Int {
        return R.layout.ch_task_creat_activity
    }

    /**
     * Called when the add request succeeds; closing the activity is the only follow-up.
     */
    override fun onUpdateSuccess(t: Any?) {
        finish()
    }

    override fun onUpdateFail(t: String?) {
        ToastUtil.showShortToast(t)
    }

    var selectExpertId: String ?= null

    /**
     * Wires the title-bar buttons and reads the extras, then adds the form rows in a fixed order:
     * taskName 0, sjTitle 1, select 2, end_time 3, task_userName 4, note 5. The add*View methods
     * insert at index 3 and their clear actions remove at index 3, so they rely on this order.
     */
    override fun initView(savedInstanceState: Bundle?) {

        findViewById<ClickImageView>(R.id.backButton).visibility = View.VISIBLE
        findViewById<ClickImageView>(R.id.backButton).setOnClickListener {
            this@TaskCreatActivity.finish()
        }

        findViewById<NormalTextView>(R.id.rightButton).visibility = View.VISIBLE
        findViewById<NormalTextView>(R.id.rightButton).text = "保存"
        findViewById<NormalTextView>(R.id.rightButton).setCompoundDrawables(null,null,null,null)
        // Checks run in order and stop at the first missing value with a dialog: name, content,
        // deadline, assignee. The relation and the note are optional and are sent as "" or
        // whatever the row holds.
        findViewById<NormalTextView>(R.id.rightButton).setOnClickListener {
            findViewById<DetailBodyEditView>(R.id.detailBodyView).checkMustFill()
            var name = findViewById<DetailBodyEditView>(R.id.detailBodyView).getValue("taskName")
            var desc = findViewById<DetailBodyEditView>(R.id.detailBodyView).getValue("sjTitle")

            if (name == ""){
                AppManager.showCommDialogMessage(this,"请输入任务名称")
                return@setOnClickListener
            }
            if (desc == ""){
                AppManager.showCommDialogMessage(this,"请输入事件内容")
                return@setOnClickListener
            }
            // no deadline picked yet
            if (endTimesp == null || endTimesp == 0){
                AppManager.showCommDialogMessage(this,"请选择截止时间")
                return@setOnClickListener
            }
            if (taskUserId == ""){
                AppManager.showCommDialogMessage(this,"请选择指派人")
                return@setOnClickListener
            }

            // Null ids become "" so every key is present in the request; end_time goes as seconds,
            // e.g. "1700000000".
            selectMap["title"] = findViewById<DetailBodyEditView>(R.id.detailBodyView).getValue("taskName")
            selectMap["more"] = findViewById<DetailBodyEditView>(R.id.detailBodyView).getValue("sjTitle")
            selectMap["end_time"] = endTimesp.toString()
            selectMap["pro_id"] = proId ?: ""
            selectMap["client_id"] = clientId ?: ""
            selectMap["contact_ids"] = contactId ?: ""
            selectMap["task_userid"] = taskUserId ?: ""
            selectMap["note"] = findViewById<DetailBodyEditView>(R.id.detailBodyView).getValue("note")

            taskCreatViewModel.addTask(selectMap)

        }

        // Must run before the rows below, since taskContent decides whether sjTitle is prefilled.
        getData()

        findViewById<NormalTextView>(R.id.titleBar).text = "创建任务"


        findViewById<DetailBodyEditView>(R.id.detailBodyView).addItem("taskName", "任务名称", "请输入任务名称", true, DetailBodyEditView.Type.TEXT)

        // Both branches add the same row; this one also prefills it with the content passed in by
        // the caller.
        if (taskContent != "") {
            findViewById<DetailBodyEditView>(R.id.detailBodyView).addItem("sjTitle", "时间内容", "请输入事件内容", true, DetailBodyEditView.Type.TEXT)
            findViewById<DetailBodyEditView>(R.id.detailBodyView).setValue("sjTitle",taskContent)
        } else {
            findViewById<DetailBodyEditView>(R.id.detailBodyView).addItem("sjTitle", "时间内容", "请输入事件内容", true, DetailBodyEditView.Type.TEXT)
        }


        findViewById<DetailBodyEditView>(R.id.detailBodyView).addItem("select","选择关联","请选择",false, DetailBodyEditView.Type.OBJECT)
        findViewById<DetailBodyEditView>(R.id.detailBodyView).addItem("end_time", "截止时间","选择时间", true, DetailBodyEditView.Type.OBJECT)
        findViewById<DetailBodyEditView>(R.id.detailBodyView).addItem("task_userName","指派给谁","请选择",true, DetailBodyEditView.Type.OBJECT)
        findViewById<DetailBodyEditView>(R.id.detailBodyView).addItem("note", "备注","请输入备注内容",false, DetailBodyEditView.Type.TEXT)
        findViewById<DetailBodyEditView>(R.id.detailBodyView).hideMoreButton()




        // One listener serves the whole form. Each row's tag is its FieldDescEntity, and its field
        // name picks the action; taps on taskName, sjTitle and note match no branch.
        findViewById<DetailBodyEditView>(R.id.detailBodyView).setOnClickListener { it ->
            val fieldEntity = it.tag as FieldDescEntity
                when(fieldEntity.filedName){
                    "select"->{
                        // a relation can only be chosen once, and not when editing an existing task
                        if (taskId == null && clientId == "" && contactId == "" && proId == "") {
                            showBottomAction()
                        }
                    }
                    "task_userName"->{
                        // The bundle is empty; the chosen member comes back under SELECT_DATA_KEY
                        // as a list, handled in onActivityResult.
                        var intent = Intent()
                        var bundle = Bundle()
                        intent.putExtras(bundle)
                        intent.setClass(this, SingleSelectMemberActivity::class.java)
                        startActivityForResult(intent, ASSIGN_USER_CODE)
                    }
                    "end_time"->{
                        showDatePicker(fieldEntity.filedName!!)
                    }
                }

        }


    }

    /**
     * Reads TASK_ID and TASK_CONTENT from the launch extras; with no extras both keep their
     * defaults (null and ""). A non-null taskId blocks relation picking and makes the date picker
     * start from endTimesp.
     */
    fun getData() {
        intent.extras?.let {
            taskId = it.getString(Constants.TASK_ID)
            taskContent = it.getString(Constants.TASK_CONTENT)
        }
    }

    /**
     * Receives the client picker's choice on the main thread, so view changes are allowed here. It
     * matches the SELECT_CLIENE branch: set clientId, insert the client rows, blank the project
     * and contact ids.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnSelectClient(event: Event.OnSelectClientItem){
        val clientItem = event.item
        clientId = clientItem?.id.toString()
        addClineNameView(clientItem?.name.toString(),clientItem?.tradeName.toString())

        proId = ""
        contactId = ""

    }

    /**
     * Rebuilds the three-entry menu on every call; each entry launches its picker and then
     * dismisses the dialog.
     */
    private fun showBottomAction() {
        bottomList["client"] = "客户"
        bottomList["project"] = "项目"
        bottomList["username"] = "联系人"

        bottomDialog.clear()

        for (entry in bottomList.entries) {
            bottomDialog.addItem(entry.value?: "") { view ->
                when (entry.key) {
                    "client" -> {
                        // Started without a request code, so the choice returns through
                        // OnSelectClient rather than onActivityResult.
                        ActivityUtils.startActivity(SelectedClientListActivity::class.java, 0, 0)
                    }
                    "project" -> {
                        var intent = Intent()
                        var bundle = Bundle()
                        // The current project selection travels with the request under
                        // SELECT_DATA_KEY.
                        bundle.putSerializable(Constants.SELECT_DATA_KEY, projectList)
                        intent.putExtras(bundle)
                        intent.setClass(this, SelectProjectActivity::class.java)
                        startActivityForResult(intent, SELECT_PROJECT)
                        // Passing 0 for both animations opens the picker without a transition.
                        overridePendingTransition(0, 0)
                    }
                    "username" -> {

                        var intent = Intent()
                        var bundle = Bundle()
                        bundle.putSerializable(Constants.SELECT_DATA_KEY, contactList)
                        intent.putExtras(bundle)
                        intent.setClass(this, SelectContactActivity::class.java)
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
     * Stops a second wheel dialog from opening while one is showing; cleared both when a date is
     * confirmed and in the callback given to create.
     */
    private var isShowDataPicker:Boolean = false
    /**
     * Opens the wheel dialog at the stored deadline, or at the next full hour when there is none.
     * A confirmed date is written to the row as display text plus seconds, and to endTimesp.
     */
    private fun showDatePicker(filedName: String) {
        if (isShowDataPicker){
            return
        }
        isShowDataPicker = true
        // The row value holds seconds as text, converted to milliseconds below.
        var endTime = findViewById<DetailBodyEditView>(R.id.detailBodyView).getValue(filedName)
        // For an existing task the start value comes from endTimesp; the !! requires it to be
        // non-null there.
        if (taskId != null){
            endTime = endTimesp!!
        }
        // Seconds to milliseconds: "1700000000" becomes 1700000000000; an empty value gives 0,
        // which selects the default below.
        var Millis: Long = if (TextUtils.isEmpty(endTime.toString())) 0 else endTime.toString().toLong() * 1000
        // without a stored time, default to the next full hour
        var deadline = if (Millis > 0) Date(Millis) else Date().apply {
            // Date setters are lenient, so 14:37 gives 15:00 the same day and 23:20 rolls over to
            // 00:00 the next day.
            minutes = 0
            seconds = 0
            hours += 1
        }
        // These getters follow java.util.Date, where year counts from 1900 and month from 0, and
        // the values go to the wheel unchanged.
        var mWheelDialog= WheelDialog.Builder(this).setCurYear(deadline.year)
            .setCurMonth(deadline.month).setCurDay(deadline.date).setCurHour(deadline.hours)
            .setCurMin(deadline.minutes).setNegativeButton(getString(R.string.answer_cancel))
            .setPositiveButton(getString(R.string.answer_true)).setWheelDateBackListener { year, month, date, hour, min ->
                val calendar = Calendar.getInstance()
                // Calendar months start at 0, so the wheel's month is lowered by one (3 becomes
                // index 2); seconds are fixed at 0.
                calendar.set(year, month - 1, date, hour, min, 0)
                findViewById<DetailBodyEditView>(R.id.detailBodyView).setValue(filedName, DateUtils.formatTime(calendar.timeInMillis), (calendar.timeInMillis / 1000).toString())
                isShowDataPicker = false
                findViewById<DetailBodyEditView>(R.id.detailBodyView).setValue("end_time", DateUtils.formatTime(calendar.timeInMillis), (calendar.timeInMillis / 1000).toString())
                // Seconds since the epoch, truncated to Int; the save handler sends this as
                // end_time.
                endTimesp=(calendar.timeInMillis / 1000).toInt()
            }.create{dialog->
                isShowDataPicker = false
            }
        mWheelDialog.show()

    }

    /**
     * Only RESULT_OK answers are handled; any other result leaves every id and row unchanged. Each
     * relation branch sets its own id and blanks the other two.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != RESULT_OK) return
        when (requestCode){
            SELECT_PROJECT->{

                // The cast to a non-null ProjectListSub needs the result to carry DATA_KEY.
                val project = data?.extras?.get(Constants.DATA_KEY) as ProjectListSub
                // The list holds only the latest project.
                projectList.clear()
                projectList.add(project)
                proId = project!!.id.toString()
                addProjectView(project.name.toString(),project.client_name.toString(),project.contactname.toString())

                clientId = ""
                contactId = ""

            }

            SELECT_CLIENE->{
                val list = data?.extras?.get(Constants.SELECT_DATA_KEY) as ArrayList<ClientItem>

                clientList.clear()
                // An empty list blanks clientId and adds no rows.
                if (list.isNotEmpty()&&list.size>0){
                    clientList.addAll(list)
                    clientId = list[0]!!.id.toString()
                    addClineNameView(clientList[0].name.toString(),clientList[0].trade_name.toString())
                }else{
                    clientId = ""
                }
                proId = ""
                contactId = ""

            }

            SELECT_USERER-> {
                val list = data?.extras?.get(Constants.SELECT_DATA_KEY) as ArrayList<ContactItemBean>
                contactList.clear()

                // Only the first contact sets contactId and fills the detail rows, though the
                // whole list is kept.
                if (list.isNotEmpty()&&list.size>0){
                    contactList.addAll(list)
                    contactId = list[0]!!.id.toString()
                    addContractView(list[0].name.toString(),list[0].client_name.toString())
                }else{
                    contactId = ""
                }

                proId = ""
                clientId = ""
            }
            ASSIGN_USER_CODE->{
                // Only the first member is used; an empty list leaves the previous assignee in
                // place.
                val list = data?.extras?.get(Constants.SELECT_DATA_KEY) as ArrayList<Member>
                if (list.isNotEmpty()){
                    var item = list[0]
                    taskUserId = item.id.toString()
                    // Writes the name straight into the row's text field; the id lives only in
                    // taskUserId.
                    val editView = findViewById<DetailBodyEditView>(R.id.detailBodyView).getEditText("task_userName")
                    editView?.setText(item.name.toString())
                }

            }

        }
    }

    /**
     * Turns the select row's arrow into a delete icon and inserts two read-only rows, client name
     * and trade, at indices 3 and 4, pushing the deadline row to 5. The delete action undoes this.
     */
    fun addClineNameView(clineName:String,trandName:String){

        findViewById<DetailBodyEditView>(R.id.detailBodyView).getRightView("select")?.setImageResource(R.mipmap.search_delete_ico)
        findViewById<DetailBodyEditView>(R.id.detailBodyView).getRightView("select")?.setOnClickListener {
            clientId = ""
            clientList.clear()
            var editText = findViewById<DetailBodyEditView>(R.id.detailBodyView).getEditText("select")
            editText?.setText("")
            findViewById<DetailBodyEditView>(R.id.detailBodyView).getRightView("select")?.setImageResource(R.mipmap.div_right)
            // Removing index 3 twice drops both inserted rows, because each removal shifts the
            // next row up: client_name goes first, then trand_name, which has moved to 3.
            findViewById<DetailBodyEditView>(R.id.detailBodyView).removeView(3)
            findViewById<DetailBodyEditView>(R.id.detailBodyView).removeView(3)
            findViewById<DetailBodyEditView>(R.id.detailBodyView).getChildAt(0).setBackgroundColor((Color.parseColor("#ffffff")))
            // Run once: a second tap would remove the rows below (deadline, assignee, note).
            it.setOnClickListener(null)
        }

        // The select row shows the relation kind as its text.
        findViewById<DetailBodyEditView>(R.id.detailBodyView).getEditText("select")?.setText("客户")

        findViewById<DetailBodyEditView>(R.id.detailBodyView).instertItem("client_name", "客户名称", clineName, false, DetailBodyEditView.Type.OBJECT, 3)
        findViewById<DetailBodyEditView>(R.id.detailBodyView).getEditText("client_name")?.setText(clineName)
        // Resource 0 clears the row's right-hand arrow.
        findViewById<DetailBodyEditView>(R.id.detailBodyView).getRightView("client_name")?.setImageResource(0)


        findViewById<DetailBodyEditView>(R.id.detailBodyView).instertItem("trand_name", "所属行业", trandName, false, DetailBodyEditView.Type.OBJECT, 4)
        findViewById<DetailBodyEditView>(R.id.detailBodyView).getEditText("trand_name")?.setText(trandName)
        findViewById<DetailBodyEditView>(R.id.detailBodyView).getRightView("trand_name")?.setImageResource(0)



        // Gray backgrounds mark the inserted rows as relation details.
        findViewById<DetailBodyEditView>(R.id.detailBodyView).getView(0).getChildAt(3).setBackgroundColor(Color.parseColor("#f2f2f2"))
        findViewById<DetailBodyEditView>(R.id.detailBodyView).getView(0).getChildAt(4).setBackgroundColor((Color.parseColor("#f2f2f2")))

    }

    /**
     * Same pattern as addClineNameView with three rows: project, client and contact names at 3, 4
     * and 5.
     */
    fun addProjectView(proName:String,clineName:String,contractName:String){

        findViewById<DetailBodyEditView>(R.id.detailBodyView).getRightView("select")?.setImageResource(R.mipmap.search_delete_ico)
        findViewById<DetailBodyEditView>(R.id.detailBodyView).getRightView("select")?.setOnClickListener {
            proId = ""
            projectList.clear()

            var editText = findViewById<DetailBodyEditView>(R.id.detailBodyView).getEditText("select")
            editText?.setText("")
            findViewById<DetailBodyEditView>(R.id.detailBodyView).getRightView("select")?.setImageResource(R.mipmap.div_right)
            // Three removals at index 3, one for each inserted row.
            findViewById<DetailBodyEditView>(R.id.detailBodyView).removeView(3)
            findViewById<DetailBodyEditView>(R.id.detailBodyView).removeView(3)
            findViewById<DetailBodyEditView>(R.id.detailBodyView).removeView(3)
            findViewById<DetailBodyEditView>(R.id.detailBodyView).getChildAt(0).setBackgroundColor((Color.parseColor("#ffffff")))
            // Run once: a second tap would remove the rows below (deadline, assignee, note).
            it.setOnClickListener(null)
        }

        findViewById<DetailBodyEditView>(R.id.detailBodyView).getEditText("select")?.setText("项目")

        // The project, client and contact rows go directly under "select", at indices 3 to 5; the
        // clear action above removes all three.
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
        findViewById<DetailBodyEditView>(R.id.detailBodyView).getView(0).getChildAt(4).setBackgroundColor((Color.parseColor("#f2f2f2")))
        findViewById<DetailBodyEditView>(R.id.detailBodyView).getView(0).getChildAt(5).setBackgroundColor((Color.parseColor("#f2f2f2")))

    }

    /**
     * Same pattern with two rows, contact then client name, at 3 and 4; its clear action removes
     * two rows at index 3.
     */
    fun addContractView(contractName:String,clineName:String){

        findViewById<DetailBodyEditView>(R.id.detailBodyView).getRightView("select")?.setImageResource(R.mipmap.search_delete_ico)
        findViewById<DetailBodyEditView>(R.id.detailBodyView).getRightView("select")?.setOnClickListener {

            contactId = ""
            contactList.clear()

            var editText = findViewById<DetailBodyEditView>(R.id.detailBodyView).getEditText("select")
            editText?.setText("")
            findViewById<DetailBodyEditView>(R.id.detailBodyView).getRightView("select")?.setImageResource(R.mipmap.div_right)
            findViewById<DetailBodyEditView>(R.id.detailBodyView).removeView(3)
            findViewById<DetailBodyEditView>(R.id.detailBodyView).removeView(3)
            findViewById<DetailBodyEditView>(R.id.detailBodyView).getChildAt(0).setBackgroundColor((Color.parseColor("#ffffff")))
            // Run once: a second tap would remove the rows below (deadline, assignee, note).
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
        findViewById<DetailBodyEditView>(R.id.detailBodyView).getView(0).getChildAt(4).setBackgroundColor((Color.parseColor("#f2f2f2")))
        findViewById<DetailBodyEditView>(R.id.detailBodyView).getView(0).getChildAt(5).setBackgroundColor((Color.parseColor("#f2f2f2")))

    }




}
