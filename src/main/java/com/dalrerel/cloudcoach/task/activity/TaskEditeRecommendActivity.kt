/*
 * Shows a form for creating a task from a recommendation passed in the launching intent, prefills
 * its event text and any project or client relation, and submits the form through
 * TaskCreatViewModel. initView has to add the rows in a fixed order, because relation rows are
 * inserted at indices 3 to 5, right under the "select" row, and are later removed by index. The
 * relation lives in shared fields: proId, clientId, contactId, the pick lists, the names and
 * selectRelation_type. The prefill, the add*View methods, their clear handlers and
 * onActivityResult all rewrite these fields. Each relation result first fires the current clear
 * handler, so the old rows are gone before the new ones arrive. On success loadComplete closes the
 * screen and posts an event carrying the created task's id and relation.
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
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.contact.model.ContactItemBean
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.project.activity.SelectProjectActivity
import com.dalrerel.cloudcoach.project.model.ProjectListSub
import com.dalrerel.cloudcoach.recommend.model.RecommendItemModel
import com.dalrerel.cloudcoach.schedule.activity.ScheduleSelectedClientActivity
import com.dalrerel.cloudcoach.schedule.activity.ScheduleSelectedContactActivity
import com.dalrerel.cloudcoach.task.model.TaskCreatBackEntity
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

/**
 * Implements LoadItemView for TaskCreatBackEntity and passes itself to the view model, so
 * loadComplete and loadFail are the two ends of a save.
 */
class TaskEditeRecommendActivity : BaseActivity(), LoadItemView<TaskCreatBackEntity> {

    /**
     * Built lazily, on the first valid save, with this activity passed in as its view.
     */
    private val taskCreatViewModel by lazy { TaskCreatViewModel(this) }

    /**
     * 底部选择窗口
     */
    private val bottomDialog: CommBottomDialog by lazy {
        CommBottomDialog(
            this
        )
    }

    /**
     * Maps option keys to labels for the relation sheet. showBottomAction puts the same three keys
     * on every open, so the map never holds more than three entries. Because it is a HashMap, the
     * order it iterates in, and so the order of the sheet, is not the order the keys were put.
     */
    var bottomList = HashMap<String, String>()
    /**
     * Chosen deadline in epoch seconds. 0 means no deadline yet, which both the save check and the
     * default-date branch of showDatePicker rely on.
     */
    var endTimesp: Int? = 0
    override fun getLayoutId(): Int {
        return R.layout.ch_task_creat_activity
    }

    /**
     * Filled by getData from the launch extras. Its relation_type selects the prefill branch in
     * initView.
     */
    private var recommendModel: RecommendItemModel.ListModel? = null

    /**
     * Read by getData and sent as msg_id with every save.
     */
    var msg_ID: String? = null

    /**
     * Blocks a second date wheel while one is open. The confirm callback and the create callback
     * both clear it.
     */
    private var isShowDataPicker: Boolean = false

    /**
     * Wires the title bar, reads the launch extras and adds the form rows at positions 0 to 5:
     * taskName, sjTitle, select, end_time, task_userName, note. It then presets a relation from
     * the recommendation and installs one shared click handler for the rows.
     */
    override fun initView(savedInstanceState: Bundle?) {



        findViewById<ClickImageView>(R.id.backButton).visibility = View.VISIBLE
        // Closes without saving and reports the abandoned flow with OnCreatTaskFinishBack.
        findViewById<ClickImageView>(R.id.backButton).setOnClickListener {
            finish()
            EventBus.getDefault().post(Event.OnCreatTaskFinishBack())
        }


        findViewById<NormalTextView>(R.id.rightButton).visibility = View.VISIBLE
        findViewById<NormalTextView>(R.id.rightButton).text = "保存"
        // Passing null for all four compound drawables strips any icon the shared title layout
        // puts on this button, leaving only the save text.
        findViewById<NormalTextView>(R.id.rightButton).setCompoundDrawables(null, null, null, null)


        // Checks the required inputs in this order: name, event text, deadline, assignee. A dialog
        // names the first missing one and nothing is sent. Example: with a name and text but
        // endTimesp still 0, the deadline prompt shows and the assignee is not checked at all.
        findViewById<NormalTextView>(R.id.rightButton).setOnClickListener {
            var taskName =
                findViewById<DetailBodyEditView>(R.id.detailBodyView).getValue("taskName")
            var taskTimeNote =
                findViewById<DetailBodyEditView>(R.id.detailBodyView).getValue("sjTitle")
            if (taskName == "") {
                AppManager.showCommDialogMessage(this, "请输入任务名称")
                return@setOnClickListener
            }
            if (taskTimeNote == "") {
                AppManager.showCommDialogMessage(this, "请输入事件内容")
                return@setOnClickListener
            }
            if (endTimesp == null || endTimesp == 0) {
                AppManager.showCommDialogMessage(this, "请选择截止时间")
                return@setOnClickListener
            }
            if (taskUserId == "") {
                AppManager.showCommDialogMessage(this, "请选择指派人")
                return@setOnClickListener
            }
            // Relation ids go out as they stand. After any picker result only one of pro_id,
            // client_id or contact_ids is non-empty, because onActivityResult blanks the other
            // two. A project prefill sends both pro_id and client_id. Null ids become "" through
            // the elvis fallback.
            selectMap["title"] = findViewById<DetailBodyEditView>(R.id.detailBodyView).getValue("taskName")
            selectMap["more"] = findViewById<DetailBodyEditView>(R.id.detailBodyView).getValue("sjTitle")
            selectMap["end_time"] = "$endTimesp"
            selectMap["pro_id"] = proId ?: ""
            selectMap["client_id"] = clientId ?: ""
            selectMap["contact_ids"] = contactId ?: ""
            selectMap["task_userid"] = taskUserId ?: ""
            selectMap["note"] = findViewById<DetailBodyEditView>(R.id.detailBodyView).getValue("note")
            selectMap["msg_id"] = "$msg_ID"
            // Nothing else happens here; the screen stays open until loadComplete finishes it or
            // loadFail shows the error.
            taskCreatViewModel.recommendAddTask(selectMap)
        }

        // Must run before relation_type is read below, since it is what fills recommendModel.
        getData()

        findViewById<NormalTextView>(R.id.titleBar).text = "创建任务"

        // Null when no model was passed. In that case no branch of the when below matches and no
        // relation is preset.
        var relation_type = recommendModel?.relation_type

        // The order of these addItem calls fixes the positions the relation code depends on.
        // "select" is third (index 2), so rows inserted at 3, 4 and 5 sit directly under it and
        // push end_time, task_userName and note down.
        findViewById<DetailBodyEditView>(R.id.detailBodyView).addItem(
            "taskName",
            "任务名称",
            "请输入任务名称",
            true,
            DetailBodyEditView.Type.TEXT
        )
        findViewById<DetailBodyEditView>(R.id.detailBodyView).addItem(
            "sjTitle",
            "时间内容",
            "请输入事件内容",
            true,
            DetailBodyEditView.Type.TEXT
        )
        // Optional OBJECT row. A tap on it reaches the shared click handler below, which opens the
        // relation sheet.
        findViewById<DetailBodyEditView>(R.id.detailBodyView).addItem(
            "select", "选择关联", "请选择", false,
            DetailBodyEditView.Type.OBJECT
        )
        findViewById<DetailBodyEditView>(R.id.detailBodyView).addItem(
            "end_time",
            "截止时间",
            "选择时间",
            true,
            DetailBodyEditView.Type.OBJECT
        )
        findViewById<DetailBodyEditView>(R.id.detailBodyView).addItem(
            "task_userName",
            "指派给谁",
            "请选择",
            true,
            DetailBodyEditView.Type.OBJECT
        )
        findViewById<DetailBodyEditView>(R.id.detailBodyView).addItem(
            "note",
            "备注",
            "请输入备注内容",
            false,
            DetailBodyEditView.Type.TEXT
        )


        // The event text starts out as the recommendation's original content, so the save check on
        // sjTitle normally passes without typing.
        findViewById<DetailBodyEditView>(R.id.detailBodyView).getEditText("sjTitle")
            ?.setText(recommendModel?.origin_content.toString())

        // The delete icon is shown from the start because the branches below may preset a
        // relation; its click handler is what clears that relation again, and then drops itself
        // so that a second tap removes none of the rows below.
        findViewById<DetailBodyEditView>(R.id.detailBodyView).getRightView("select")
            ?.setImageResource(R.mipmap.search_delete_ico)

        // relation_type "1" or "4" presets a project with its client, and "2" presets a client.
        // Any other value leaves the form without a relation.
        when (relation_type) {
            "1", "4" -> {
                // The ids are copied into the shared fields that the save request reads. contactId
                // stays empty for a project relation.
                selectRelation_type = "1"
                proId = recommendModel?.proid.toString()
                clientId = recommendModel?.client_id.toString()
                contactId = ""
                cline_name = recommendModel?.clientname
                pro_name = recommendModel?.name

                // Inserted rows only display data. setImageResource(0) removes their right icon,
                // and the shared click handler has no case for their field names, so tapping them
                // does nothing.
                findViewById<DetailBodyEditView>(R.id.detailBodyView).instertItem(
                    "pro_name",
                    "项目名称",
                    recommendModel?.name, false, DetailBodyEditView.Type.OBJECT, 3
                )
                findViewById<DetailBodyEditView>(R.id.detailBodyView).getEditText("pro_name")
                    ?.setText(recommendModel?.name)
                findViewById<DetailBodyEditView>(R.id.detailBodyView).getRightView("pro_name")
                    ?.setImageResource(0)

                findViewById<DetailBodyEditView>(R.id.detailBodyView).instertItem(
                    "client_name",
                    "客户名称",
                    recommendModel?.clientname, false, DetailBodyEditView.Type.OBJECT, 4
                )
                findViewById<DetailBodyEditView>(R.id.detailBodyView).getEditText("client_name")
                    ?.setText(recommendModel?.clientname)
                findViewById<DetailBodyEditView>(R.id.detailBodyView).getRightView("client_name")
                    ?.setImageResource(0)


                // The contact row is added even though it is empty, so the project layout always
                // has the three rows that the clear handler's three removeView(3) calls count on.
                findViewById<DetailBodyEditView>(R.id.detailBodyView).instertItem(
                    "contract_name",
                    "联系人",
                    "", false, DetailBodyEditView.Type.OBJECT, 5
                )
                findViewById<DetailBodyEditView>(R.id.detailBodyView).getEditText("contract_name")
                    ?.setText("")
                findViewById<DetailBodyEditView>(R.id.detailBodyView).getRightView("contract_name")
                    ?.setImageResource(0)

                findViewById<DetailBodyEditView>(R.id.detailBodyView).getEditText("select")
                    ?.setText("项目")
                // Tapping the delete icon on "select" drops the preset project with its client. It
                // resets the row to the plain arrow and removes the rows inserted under it.
                findViewById<DetailBodyEditView>(R.id.detailBodyView).getRightView("select")
                    ?.setOnClickListener {
                        selectRelation_type = ""
                        proId = ""
                        clientId = ""
                        projectList.clear()
                        cline_name = ""
                        pro_name = ""
                        findViewById<DetailBodyEditView>(R.id.detailBodyView).getEditText("select")
                            ?.setText("")
                        findViewById<DetailBodyEditView>(R.id.detailBodyView).getRightView("select")
                            ?.setImageResource(R.mipmap.div_right)
                        // Each removal shifts the next row up to index 3, so three calls at the
                        // same index take away the project, client and contact rows in turn.
                        findViewById<DetailBodyEditView>(R.id.detailBodyView).removeView(3)
                        findViewById<DetailBodyEditView>(R.id.detailBodyView).removeView(3)
                        findViewById<DetailBodyEditView>(R.id.detailBodyView).removeView(3)

                        findViewById<DetailBodyEditView>(R.id.detailBodyView).getChildAt(0)
                            .setBackgroundColor(Color.parseColor("#ffffff"))
                        // With the listener gone, a later callOnClick from onActivityResult does
                        // nothing until a new relation installs its own handler.
                        it.setOnClickListener(null)

                    }


                // The grey #f2f2f2 background marks the inserted rows. They are addressed by their
                // index inside getView(0), which must match the insert positions 3 to 5.
                findViewById<DetailBodyEditView>(R.id.detailBodyView).getView(0).getChildAt(3)
                    .setBackgroundColor(Color.parseColor("#f2f2f2"))
                findViewById<DetailBodyEditView>(R.id.detailBodyView).getView(0).getChildAt(4)
                    .setBackgroundColor(Color.parseColor("#f2f2f2"))
                findViewById<DetailBodyEditView>(R.id.detailBodyView).getView(0).getChildAt(5)
                    .setBackgroundColor(Color.parseColor("#f2f2f2"))

            }
            "2" -> {
                // Client prefill: only clientId is set, and the two inserted rows hold the client
                // name and its industry.
                selectRelation_type = "2"
                proId = ""
                clientId = recommendModel?.client_id.toString()
                contactId = ""
                cline_name = recommendModel?.clientname
                pro_name = ""

                findViewById<DetailBodyEditView>(R.id.detailBodyView).instertItem(
                    "client_name",
                    "客户名称",
                    recommendModel?.clientname, false, DetailBodyEditView.Type.OBJECT, 3
                )
                findViewById<DetailBodyEditView>(R.id.detailBodyView).getEditText("client_name")
                    ?.setText(recommendModel?.clientname)
                findViewById<DetailBodyEditView>(R.id.detailBodyView).getRightView("client_name")
                    ?.setImageResource(0)

                findViewById<DetailBodyEditView>(R.id.detailBodyView).instertItem(
                    "trand_name",
                    "所属行业",
                    recommendModel?.trade_name, false, DetailBodyEditView.Type.OBJECT, 4
                )
                findViewById<DetailBodyEditView>(R.id.detailBodyView).getEditText("trand_name")
                    ?.setText(recommendModel?.trade_name)
                findViewById<DetailBodyEditView>(R.id.detailBodyView).getRightView("trand_name")
                    ?.setImageResource(0)


                findViewById<DetailBodyEditView>(R.id.detailBodyView).getEditText("select")
                    ?.setText("客户")
                // Undoes the client prefill. It clears clientId, the client list and both names,
                // then removes the two rows at index 3.
                findViewById<DetailBodyEditView>(R.id.detailBodyView).getRightView("select")
                    ?.setOnClickListener {
                        clientId = ""
                        clientList.clear()
                        cline_name = ""
                        pro_name = ""
                        findViewById<DetailBodyEditView>(R.id.detailBodyView).getEditText("select")
                            ?.setText("")
                        findViewById<DetailBodyEditView>(R.id.detailBodyView).getRightView("select")
                            ?.setImageResource(R.mipmap.div_right)
                        findViewById<DetailBodyEditView>(R.id.detailBodyView).removeView(3)
                        findViewById<DetailBodyEditView>(R.id.detailBodyView).removeView(3)

                        findViewById<DetailBodyEditView>(R.id.detailBodyView).getChildAt(0)
                            .setBackgroundColor(Color.parseColor("#ffffff"))
                        it.setOnClickListener(null)

                    }
                findViewById<DetailBodyEditView>(R.id.detailBodyView).getView(0).getChildAt(3)
                    .setBackgroundColor(Color.parseColor("#f2f2f2"))
                findViewById<DetailBodyEditView>(R.id.detailBodyView).getView(0).getChildAt(4)
                    .setBackgroundColor(Color.parseColor("#f2f2f2"))

            }
        }

        findViewById<DetailBodyEditView>(R.id.detailBodyView).hideMoreButton()

        // One listener serves every row. Each row's tag is its FieldDescEntity, and only select,
        // end_time and task_userName react to a tap.
        findViewById<DetailBodyEditView>(R.id.detailBodyView).setOnClickListener { v: View? ->
            val model: FieldDescEntity = v?.tag as FieldDescEntity
            when (model.filedName) {
                "select" -> {
                    showBottomAction()
                }
                "end_time" -> {
                    // This branch matched on "end_time", so filedName is non-null here and is that
                    // exact string.
                    showDatePicker(model.filedName!!)
                }
                "task_userName" -> {
                    // Starts the member picker with an empty bundle. Its pick comes back under
                    // ASSIGN_USER_CODE.
                    val intent = Intent()
                    intent.putExtras(Bundle())
                    intent.setClass(this, SingleSelectMemberActivity :: class.java)
                    startActivityForResult(intent, ASSIGN_USER_CODE)
                }
                else -> {}
            }
        }
    }

    var selectExpertId: String? = null
    var selectExpertName: String? = null
    /**
     * Request body for recommendAddTask. The map is reused across saves, and every key is written
     * again on each save that passes the checks.
     */
    var selectMap = HashMap<String, Any?>()
    /**
     * The current picks, handed back to the pickers under SELECT_DATA_KEY. Only the first entry of
     * each becomes the relation.
     */
    val clientList = arrayListOf<ClientItem>()
    val projectList = arrayListOf<ProjectListSub>()
    val contactList = arrayListOf<ContactItemBean>()
    /**
     * Relation ids sent on save; "" means there is no relation of that kind.
     */
    var proId: String? = ""
    var clientId: String? = ""
    var contactId: String? = ""
    /**
     * Set from the member picker. While it is empty, the save check stops at the assignee prompt.
     */
    var taskUserId: String? = ""
    /**
     * Display names that loadComplete copies into the success event.
     */
    var cline_name: String? = ""
    var pro_name: String? = ""
    /**
     * Reads the message id and the recommendation from the launch extras. With no extras both stay
     * null.
     */
    fun getData() {
        var bundle = intent.extras
        if (bundle != null) {
            msg_ID = bundle.getString(Constants.MSG_ID)
            recommendModel = bundle.getSerializable(Constants.RECOMMEND_MODEL) as RecommendItemModel.ListModel
        }
    }

    /**
     * Rebuilds the relation sheet on every open. clear() drops the items from earlier opens so
     * options are not added twice. Each option then starts its picker for a result and dismisses
     * the sheet.
     */
    private fun showBottomAction() {
        bottomList["client"] = "客户"
        bottomList["project"] = "项目"
        bottomList["username"] = "联系人"
        bottomDialog.clear()
        for (item: MutableMap.MutableEntry<String, String> in bottomList.entries) {
            val show_name = item.value
            val type = item.key
            bottomDialog.addItem(
                show_name
            ) {
                when (type) {
                    "client" -> {
                        val intent = Intent()
                        val bundle = Bundle()
                        // The current client list goes to the picker under SELECT_DATA_KEY.
                        bundle.putSerializable(Constants.SELECT_DATA_KEY, clientList)
                        intent.putExtras(bundle)
                        intent.setClass(this, ScheduleSelectedClientActivity::class.java)
                        this.startActivityForResult(intent, SELECT_CLIENE)
                        // overridePendingTransition(0, 0) turns off the switch animation into the
                        // picker.
                        overridePendingTransition(0, 0)
                    }
                    "project" -> {
                        val intent = Intent()
                        val bundle = Bundle()
                        bundle.putSerializable(Constants.SELECT_DATA_KEY, projectList)
                        intent.putExtras(bundle)
                        intent.setClass(this, SelectProjectActivity::class.java)
                        this.startActivityForResult(intent, SELECT_PROJECT)
                        overridePendingTransition(0, 0)
                    }
                    "username" -> {
                        val intent = Intent()
                        val bundle = Bundle()
                        bundle.putSerializable(Constants.SELECT_DATA_KEY, contactList)
                        intent.putExtras(bundle)
                        intent.setClass(this, ScheduleSelectedContactActivity::class.java)
                        this.startActivityForResult(intent, SELECT_USERER)
                        overridePendingTransition(0, 0)
                    }
                }
                bottomDialog.dismiss()
            }
        }
        bottomDialog.show()
    }


    /**
     * Opens a date-time wheel for the deadline. It starts from the saved endTimesp, or from the
     * next whole hour when there is none. On confirm it writes the shown text and the seconds
     * value into the end_time row and into endTimesp.
     */
    private fun showDatePicker(filedName: String) {
        if (isShowDataPicker)
            return
        isShowDataPicker = true
        findViewById<DetailBodyEditView>(R.id.detailBodyView).getValue(filedName)
        getTaskId()
        // endTimesp is in seconds, so it is scaled by 1000 to milliseconds. Its string form is
        // never empty, so a 0 value gives time 0 and falls into the default branch below.
        val time = if (TextUtils.isEmpty(endTimesp!!.toString())) 0L else endTimesp.toString()
            .toLong() * 1000
        // The default start is the next whole hour. At 14:37 the minutes and seconds drop to 0 and
        // the hour becomes 15, so the wheel opens at 15:00.
        val date = if (time > 0) Date(time) else {
            val d = Date()
            d.minutes = 0
            d.seconds = 0
            d.hours = d.hours + 1
            d
        }
        WheelDialog.Builder(this)
            .setCurYear(date.year)
            .setCurMonth(date.month)
            .setCurDay(date.date)
            .setCurHour(date.hours)
            .setCurMin(date.minutes)
            .setNegativeButton(getString(R.string.answer_cancel))
            .setPositiveButton(getString(R.string.answer_true))
            .setWheelDateBackListener { year, month, day, hour, mins ->
                val time = Calendar.getInstance()
                // The code treats the callback's month as counting from 1, hence month - 1 for
                // Calendar's 0-based months. Calendar.set keeps the current milliseconds, and the
                // division by 1000 below drops them.
                time.set(year, month - 1, day, hour, mins, 0)
                // The only caller passes "end_time", so this setValue and the next one write the
                // same row, each with the formatted text and the epoch seconds.
                findViewById<DetailBodyEditView>(R.id.detailBodyView).setValue(
                    filedName,
                    DateUtils.formatTime(time.timeInMillis),
                    "${time.timeInMillis / 1000}",
                )
                // Clearing the guard lets the picker open again on the next tap.
                isShowDataPicker = false
                findViewById<DetailBodyEditView>(R.id.detailBodyView).setValue(
                    "end_time",
                    DateUtils.formatTime(time.timeInMillis),
                    "${time.timeInMillis / 1000}"
                )
                // Stored as Int seconds, which the save check and the end_time request field both
                // read.
                endTimesp = (time.timeInMillis / 1000).toInt()
            }
            .create {
                // The create callback also clears the guard, so the picker can reopen after the
                // dialog closes through that path.
                isShowDataPicker = false
            }.show()
    }

    /**
     * Routes the three relation pickers and the member picker by request code. Any result other
     * than RESULT_OK changes nothing.
     */
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            SELECT_PROJECT -> {
                // A relation already shown is cleared first by its own clear action, so its rows
                // go before the picked one's are inserted in their place.
                findViewById<DetailBodyEditView>(R.id.detailBodyView).getRightView("select")?.callOnClick()
                // The project picker returns a single ProjectListSub under DATA_KEY. The client
                // and contact pickers return lists under SELECT_DATA_KEY.
                val bean = data?.extras?.get(Constants.DATA_KEY) as ProjectListSub
                projectList.clear()
                projectList.add(bean)
                proId = bean.id.toString()
                addProjectView(bean.name.toString(),bean.client_name.toString(),bean.contactname.toString())
                // Blanked after addProjectView, so a save after a project pick sends only pro_id.
                clientId = ""
                contactId = ""
            }
            SELECT_CLIENE -> {
                findViewById<DetailBodyEditView>(R.id.detailBodyView).getRightView("select")?.callOnClick()
                var clientListSub = data?.extras?.get(Constants.SELECT_DATA_KEY) as ArrayList<ClientItem>
                clientList.clear()
                // Only the first picked client becomes the relation. An empty pick leaves clientId
                // empty and adds no rows.
                if (clientListSub.isNotEmpty() && clientListSub.size > 0) {
                    clientList.addAll(clientListSub)
                    clientId = clientListSub[0].id.toString()
                    addClineNameView(clientList[0].name.toString(),clientList[0].trade_name.toString())
                } else {
                    clientId = ""
                }
                // Project and contact ids are blanked, so a save after a client pick sends only
                // client_id.
                proId = ""
                contactId = ""
            }
            SELECT_USERER -> {
                findViewById<DetailBodyEditView>(R.id.detailBodyView).getRightView("select")?.callOnClick()
                var contactListSub = data?.extras?.get(Constants.SELECT_DATA_KEY) as ArrayList<ContactItemBean>
                contactList.clear()
                // Only the first contact is used, and its client name fills the second inserted
                // row.
                if (contactListSub.isNotEmpty() && contactListSub.size > 0) {
                    contactList.addAll(contactListSub)
                    contactId = contactListSub[0].id.toString()
                    addContractView(contactListSub[0].name.toString(),contactListSub[0].client_name.toString())
                } else {
                    contactId = ""
                }

                // After a contact pick, only contact_ids carries a relation on save.
                proId = ""
                clientId = ""
            }
            ASSIGN_USER_CODE -> {
                // Only the first member is taken. An empty list leaves the assignee and its row
                // text unchanged.
                val mList: ArrayList<Member>? = data?.extras?.get(Constants.SELECT_DATA_KEY) as ArrayList<Member>
                run {
                    if (mList?.isNotEmpty() == true) {
                        val member = mList[0]
                        // This id is what the save check and task_userid use; the row text is only
                        // for display.
                        taskUserId = member.id.toString()
                        findViewById<DetailBodyEditView>(R.id.detailBodyView).getEditText("task_userName")
                            ?.setText(member.name.toString())
                    }
                }
            }
        }
    }


    /**
     * Builds the payload for OnCreatTaskSuccessBack from the reply and the relation fields, then
     * closes the screen. A project relation carries task, project and client names and ids. A
     * client relation carries the client ones with an empty pro_name. Any other type carries only
     * task_id.
     */
    override fun loadComplete(t: TaskCreatBackEntity?) {
        val logMap: HashMap<String, Any> = HashMap()
        if (selectRelation_type == "1") {
            logMap["relation_type"] = "1"
            logMap["task_id"] = t?.id.toString()
            logMap["more"] = t?.content.toString()
            logMap["pro_name"] = pro_name.toString()
            // pro_id comes from the reply, but client_id comes from clientId. That field is empty
            // after a project pick in onActivityResult, yet holds the recommendation's client for
            // a prefilled project.
            logMap["pro_id"] = t?.pro_id.toString()
            logMap["client_name"] = cline_name.toString()
            logMap["client_id"] = clientId.toString()
        }else if(selectRelation_type == "2"){
            logMap["relation_type"] = "2"
            logMap["task_id"] = t?.id.toString()
            logMap["more"] = t?.content.toString()
            logMap["client_name"] = cline_name.toString()
            logMap["client_id"] = clientId.toString()
            logMap["pro_name"] = ""
        }else{
            logMap["task_id"] = t?.id.toString()
        }




        finish()
        EventBus.getDefault().post(Event.OnCreatTaskSuccessBack(logMap))
    }

    /**
     * Shows the failure text as a short toast. The form stays open with its input for another try.
     */
    override fun loadFail(t: String?) {
        ToastUtil.showShortToast(t)
    }

    private var haveExpert: String? = null

    fun getHaveExpert(): String? {
        return haveExpert
    }

    fun setHaveExpert(haveExpert: String?) {
        this.haveExpert = haveExpert
    }


    /**
     * Request codes that onActivityResult uses to tell the pickers' results apart, so each must
     * differ from the others.
     */
    companion object {
        const val SELECT_PROJECT = 0x03
        const val SELECT_USERER = 0x04
        const val SELECT_CLIENE = 0x05
        const val ASSIGN_USER_CODE = 0x06
    }

    /**
     * "1" means a project relation and "2" a client relation. It is set by the prefill in
     * initView, by addProjectView and by addClineNameView, cleared when a project is removed, and
     * read by loadComplete.
     */
    var selectRelation_type: String? = ""

    /**
     * Shows a picked client as the relation. It sets type "2" and the names, puts the delete icon
     * and a clear handler on "select", labels "select" as a client, and inserts the name and
     * industry rows at 3 and 4. The number of removeView(3) calls in each clear handler has to
     * match the rows its method inserts; one call too many would take away end_time.
     */
    fun addClineNameView(clineName:String,trandName:String){
        selectRelation_type = "2"
        cline_name = clineName
        pro_name = ""
        findViewById<DetailBodyEditView>(R.id.detailBodyView).getRightView("select")
            ?.setImageResource(R.mipmap.search_delete_ico)
        findViewById<DetailBodyEditView>(R.id.detailBodyView).getRightView("select")
            ?.setOnClickListener {
                clientId = ""
                clientList.clear()
                cline_name = ""
                pro_name = ""
                findViewById<DetailBodyEditView>(R.id.detailBodyView).getEditText("select")
                    ?.setText("")
                findViewById<DetailBodyEditView>(R.id.detailBodyView).getRightView("select")
                    ?.setImageResource(R.mipmap.div_right)
                // Two removals at the same index match the two rows inserted below.
                findViewById<DetailBodyEditView>(R.id.detailBodyView).removeView(3)
                findViewById<DetailBodyEditView>(R.id.detailBodyView).removeView(3)

                findViewById<DetailBodyEditView>(R.id.detailBodyView).getChildAt(0)
                    .setBackgroundColor(Color.parseColor("#ffffff"))
                it.setOnClickListener(null)

            }

        findViewById<DetailBodyEditView>(R.id.detailBodyView).getEditText("select")?.setText("客户")


        findViewById<DetailBodyEditView>(R.id.detailBodyView).instertItem(
            "client_name",
            "客户名称",
            clineName, false, DetailBodyEditView.Type.OBJECT, 3
        )
        findViewById<DetailBodyEditView>(R.id.detailBodyView).getEditText("client_name")
            ?.setText(clineName)
        findViewById<DetailBodyEditView>(R.id.detailBodyView).getRightView("client_name")
            ?.setImageResource(0)

        findViewById<DetailBodyEditView>(R.id.detailBodyView).instertItem(
            "trand_name",
            "所属行业",
            trandName, false, DetailBodyEditView.Type.OBJECT, 4
        )
        findViewById<DetailBodyEditView>(R.id.detailBodyView).getEditText("trand_name")
            ?.setText(trandName)
        findViewById<DetailBodyEditView>(R.id.detailBodyView).getRightView("trand_name")
            ?.setImageResource(0)
        findViewById<DetailBodyEditView>(R.id.detailBodyView).getView(0).getChildAt(3)
            .setBackgroundColor(Color.parseColor("#f2f2f2"))
        findViewById<DetailBodyEditView>(R.id.detailBodyView).getView(0).getChildAt(4)
            .setBackgroundColor(Color.parseColor("#f2f2f2"))

    }

    /**
     * Shows a picked project as the relation. It sets type "1", inserts grey rows at 3 to 5 for
     * the project, client and contact names, and installs a clear handler that removes all three.
     */
    fun addProjectView(proName:String,clineName:String,contractName:String){
        selectRelation_type = "1"
        cline_name = clineName
        pro_name = proName
        findViewById<DetailBodyEditView>(R.id.detailBodyView).getRightView("select")
            ?.setImageResource(R.mipmap.search_delete_ico)
        findViewById<DetailBodyEditView>(R.id.detailBodyView).getRightView("select")
            ?.setOnClickListener {
                // Of the three add*View clear handlers, only this one resets selectRelation_type.
                selectRelation_type = ""
                proId = ""
                projectList.clear()
                cline_name = ""
                pro_name = ""
                findViewById<DetailBodyEditView>(R.id.detailBodyView).getEditText("select")
                    ?.setText("")
                findViewById<DetailBodyEditView>(R.id.detailBodyView).getRightView("select")
                    ?.setImageResource(R.mipmap.div_right)
                findViewById<DetailBodyEditView>(R.id.detailBodyView).removeView(3)
                findViewById<DetailBodyEditView>(R.id.detailBodyView).removeView(3)
                findViewById<DetailBodyEditView>(R.id.detailBodyView).removeView(3)

                findViewById<DetailBodyEditView>(R.id.detailBodyView).getChildAt(0)
                    .setBackgroundColor(Color.parseColor("#ffffff"))
                it.setOnClickListener(null)

            }

        findViewById<DetailBodyEditView>(R.id.detailBodyView).getEditText("select")?.setText("项目")


        findViewById<DetailBodyEditView>(R.id.detailBodyView).instertItem(
            "pro_name",
            "项目名称",
            proName, false, DetailBodyEditView.Type.OBJECT, 3
        )
        findViewById<DetailBodyEditView>(R.id.detailBodyView).getEditText("pro_name")
            ?.setText(proName)
        findViewById<DetailBodyEditView>(R.id.detailBodyView).getRightView("pro_name")
            ?.setImageResource(0)

        findViewById<DetailBodyEditView>(R.id.detailBodyView).instertItem(
            "client_name",
            "客户名称",
            clineName, false, DetailBodyEditView.Type.OBJECT, 4
        )
        findViewById<DetailBodyEditView>(R.id.detailBodyView).getEditText("client_name")
            ?.setText(clineName)
        findViewById<DetailBodyEditView>(R.id.detailBodyView).getRightView("client_name")
            ?.setImageResource(0)

        findViewById<DetailBodyEditView>(R.id.detailBodyView).instertItem(
            "contract_name",
            "联系人",
            contractName, false, DetailBodyEditView.Type.OBJECT, 5
        )
        findViewById<DetailBodyEditView>(R.id.detailBodyView).getEditText("contract_name")
            ?.setText(contractName)
        findViewById<DetailBodyEditView>(R.id.detailBodyView).getRightView("contract_name")
            ?.setImageResource(0)

        findViewById<DetailBodyEditView>(R.id.detailBodyView).getView(0).getChildAt(3)
            .setBackgroundColor(Color.parseColor("#f2f2f2"))
        findViewById<DetailBodyEditView>(R.id.detailBodyView).getView(0).getChildAt(4)
            .setBackgroundColor(Color.parseColor("#f2f2f2"))
        findViewById<DetailBodyEditView>(R.id.detailBodyView).getView(0).getChildAt(5)
            .setBackgroundColor(Color.parseColor("#f2f2f2"))
    }


    /**
     * Shows a picked contact, with its client's name, in rows 3 and 4. It does not touch
     * selectRelation_type. Its clear handler removes the two rows and resets only contactId and
     * the contact list.
     */
    fun addContractView(contractName:String,clineName:String){
        // The names the success event reads are blanked, since a contact relation does not fill
        // them.
        cline_name = ""
        pro_name = ""
        findViewById<DetailBodyEditView>(R.id.detailBodyView).getRightView("select")
            ?.setImageResource(R.mipmap.search_delete_ico)
        findViewById<DetailBodyEditView>(R.id.detailBodyView).getRightView("select")
            ?.setOnClickListener {
                contactId = ""
                contactList.clear()
                findViewById<DetailBodyEditView>(R.id.detailBodyView).getEditText("select")
                    ?.setText("")
                findViewById<DetailBodyEditView>(R.id.detailBodyView).getRightView("select")
                    ?.setImageResource(R.mipmap.div_right)
                findViewById<DetailBodyEditView>(R.id.detailBodyView).removeView(3)
                findViewById<DetailBodyEditView>(R.id.detailBodyView).removeView(3)

                findViewById<DetailBodyEditView>(R.id.detailBodyView).getChildAt(0)
                    .setBackgroundColor(Color.parseColor("#ffffff"))
                it.setOnClickListener(null)

            }
        findViewById<DetailBodyEditView>(R.id.detailBodyView).getEditText("select")?.setText("联系人")

        findViewById<DetailBodyEditView>(R.id.detailBodyView).instertItem(
            "contract_name",
            "联系人",
            contractName, false, DetailBodyEditView.Type.OBJECT, 3
        )
        findViewById<DetailBodyEditView>(R.id.detailBodyView).getEditText("contract_name")
            ?.setText(contractName)
        findViewById<DetailBodyEditView>(R.id.detailBodyView).getRightView("contract_name")
            ?.setImageResource(0)

        findViewById<DetailBodyEditView>(R.id.detailBodyView).instertItem(
            "client_name",
            "客户名称",
            clineName, false, DetailBodyEditView.Type.OBJECT, 4
        )
        findViewById<DetailBodyEditView>(R.id.detailBodyView).getEditText("client_name")
            ?.setText(clineName)
        findViewById<DetailBodyEditView>(R.id.detailBodyView).getRightView("client_name")
            ?.setImageResource(0)
        findViewById<DetailBodyEditView>(R.id.detailBodyView).getView(0).getChildAt(3)
            .setBackgroundColor(Color.parseColor("#f2f2f2"))
        findViewById<DetailBodyEditView>(R.id.detailBodyView).getView(0).getChildAt(4)
            .setBackgroundColor(Color.parseColor("#f2f2f2"))
    }

}
