/*
 * Builds and submits a form that applies for a resource tied to one client, schedule, project or
 * visit, either as a new record or as an edit of an existing one when a resource id arrives in the
 * intent. initView wires the controls and asks the view model for two things: the relation kinds
 * for the chooser, and a flag saying whether an expert must be picked. The flag's arrival builds
 * the empty create form or triggers the detail load that builds the edit form. The event
 * subscribers and the expert result then insert or remove rows by index, keeping ids and
 * second-based times in fields. The submit button checks these fields and sends them as a map.
 */
package com.dalrerel.cloudcoach.res.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.activity.ClientListActivity
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.AddView
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.comm.view.LoadListView
import com.dalrerel.cloudcoach.comm.view.UpdateView
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.project.activity.ProjectListActivity
import com.dalrerel.cloudcoach.res.entity.ResourceCreatEditeEntity
import com.dalrerel.cloudcoach.res.entity.ResourceSelectExpertEntity
import com.dalrerel.cloudcoach.res.entity.ResourceShowEntity
import com.dalrerel.cloudcoach.res.viewmodel.ResourceCreatViewModel
import com.dalrerel.cloudcoach.schedule.activity.ScheduleListActivity
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.utils.DateUtils
import com.dalrerel.cloudcoach.visit.activity.VisitListActivity
import com.dalrerel.cloudcoach.visit.widget.wheel.WheelDialog
import com.dalrerel.cloudcoach.widget.ToastUtil
import com.dalrerel.cloudcoach.widget.autolayoutview.DetailBodyEditView
import com.dalrerel.cloudcoach.widget.autolayoutview.FieldDescEntity
import com.dalrerel.cloudcoach.widget.bottompopwindow.CommBottomDialog
import kotlinx.android.synthetic.main.ch_resource_creat_activity.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.Calendar
import java.util.Date

/**
 * Each view interface receives one kind of view-model result. LoadListView gets the relation
 * kinds, AddView gets the expert flag, LoadItemView gets the record being edited, and UpdateView
 * gets the outcome of an edit.
 */
class ResourceCreatActivity : BaseActivity(), LoadListView<Any>, AddView, LoadItemView<ResourceCreatEditeEntity>,
    UpdateView {
    /**
     * Built lazily with this activity, which is the target for every callback below; the first use
     * is in initView.
     */
    private val resourceCreatViewModel by lazy { ResourceCreatViewModel(this) }
    /**
     * One dialog instance is reused: showBottomAction clears it and refills it on each open.
     */
    private val bottomDialog by lazy { CommBottomDialog(this) }

    /**
     * Set only by getData; non-null switches the screen to edit mode, which loads the detail,
     * locks the relation row and sends an edit instead of an add.
     */
    var resourceId: String? = null
    /**
     * Kept as received from onAddSuccess; only the exact string "1" adds the expert row and makes
     * an expert mandatory on submit.
     */
    var haveExpert: String? = null
    /**
     * Relation key to display name, filled by loadComplete(list); the keys that showBottomAction
     * reacts to are "client", "schedule", "project" and "visit".
     */
    var bottomList = HashMap<String, String>()
    /**
     * Null means no expert is chosen. A non-null value also stops the expert row from reopening
     * the picker until the row's delete icon clears it.
     */
    var selectExpertId: String? = null
    var selectExpertName: String? = null

    /**
     * The relation ids personId, scheduleId, projectId and visitId are set by the subscribers or
     * by addEditeSubView and nulled by the clear icons. The select row will not reopen the chooser
     * while any of them is set.
     */
    var personId: String? = null
    var personName: String? = null
    var trandName: String? = null
    var projectName: String? = null
    var projectId: String? = null
    var scheduleId: String? = null
    /**
     * Start and end are epoch seconds as Int; 0 means not chosen, and both submit and the expert
     * picker check for it.
     */
    var startTimesp: Int? = 0
    var endTimesp: Int? = 0
    var visitId: String? = null
    /**
     * A field rather than a local, so its entries stay between taps, but every submit rewrites the
     * keys its branch uses.
     */
    var selectMap = HashMap<String, Any>()

    /**
     * Stops a second date wheel from opening while one is showing; it is reset by the confirm
     * callback and by the dismiss hook.
     */
    private var isShowDataPicker = false

    /**
     * Reached after editeResource; a successful edit closes the screen.
     */
    override fun onUpdateSuccess(t: Any?) {
        finish()
    }

    override fun onUpdateFail(t: String?) {
        ToastUtil.showShortToast(t)
    }

    companion object {
        /**
         * Request code that onActivityResult matches to take the chosen expert.
         */
        const val SELECT_EXPERT = 2
    }


    /**
     * The items are read as ResourceShowEntity, and each key and name is stored as a string, so a
     * null key becomes the key "null". A null list leaves the map unchanged.
     */
    override fun loadComplete(list: MutableList<*>?) {
        if (list != null) {
            list as MutableList<ResourceShowEntity>
            list.forEach {
                bottomList[it.key.toString()] = it.name.toString()
            }
        }
    }


    /**
     * The result of loadHaveExpertData is stored as its string form. The form rows are built only
     * after this, because both builders read haveExpert to decide on the expert row.
     */
    override fun onAddSuccess(t: Any?) {
        haveExpert = t.toString()
        if (resourceId != null) {
            resourceCreatViewModel.loadResourceDetail(resourceId)
        } else {
            addSubView()
        }

    }


    /**
     * Builds the edit form from the loaded record, then converts the record's time strings to
     * cached seconds, which showDatePicker and submit use in edit mode.
     */
    override fun loadComplete(t: ResourceCreatEditeEntity?) {
        addEditeSubView(t)
        // The value comes from DateUtils.timeResoutTimesp and is narrowed to Int; if that returns
        // null, the field becomes null, and the submit check for 0 then does not fire.
        startTimesp = DateUtils.timeResoutTimesp(t?.start_time_str.toString())?.toInt()
        endTimesp = DateUtils.timeResoutTimesp(t?.end_time_str.toString())?.toInt()

    }

    override fun getLayoutId(): Int {
        return R.layout.ch_resource_creat_activity
    }

    override fun loadFail(t: String?) {

    }

    override fun onAddFail(t: String?) {

    }

    /**
     * Must run before the expert flag is handled, because onAddSuccess chooses between create and
     * edit by resourceId.
     */
    fun getData() {
        if (intent.extras != null) {
            resourceId = intent.extras!!.getString(Constants.RESOURCE_ID)
        }
    }

    /**
     * Create-mode layout. The rows are, in order, select, start, end, the optional expert row, and
     * note. The subscribers' index arithmetic assumes select stays at position 0.
     */
    private fun addSubView() {
        // With the flag set, expert_id sits at index 3 and note at 4; otherwise note is at 3.
        if (haveExpert == "1") {
            detailBodyView.addItem(
                "select",
                "选择关联",
                "请选择",
                true,
                DetailBodyEditView.Type.OBJECT
            )
            detailBodyView.addItem(
                "start_time_str",
                "开始时间",
                "请选择",
                true,
                DetailBodyEditView.Type.OBJECT
            )
            detailBodyView.addItem(
                "end_time_str",
                "结束时间",
                "请选择",
                true,
                DetailBodyEditView.Type.OBJECT
            )
            detailBodyView.addItem(
                "expert_id",
                "选择专家",
                "请选择",
                true,
                DetailBodyEditView.Type.OBJECT
            )
            detailBodyView.addItem(
                "note",
                "申请说明",
                "请输入备注内容",
                false,
                DetailBodyEditView.Type.TEXT
            )
        } else {
            detailBodyView.addItem(
                "select",
                "选择关联",
                "请选择",
                true,
                DetailBodyEditView.Type.OBJECT
            )
            detailBodyView.addItem(
                "start_time_str",
                "开始时间",
                "请选择",
                true,
                DetailBodyEditView.Type.OBJECT
            )
            detailBodyView.addItem(
                "end_time_str",
                "结束时间",
                "请选择",
                true,
                DetailBodyEditView.Type.OBJECT
            )
            detailBodyView.addItem(
                "note",
                "申请说明",
                "请输入备注内容",
                false,
                DetailBodyEditView.Type.TEXT
            )
        }
    }

    /**
     * Builds the edit layout. The relation rows come first and are read-only-looking, followed by
     * the time, expert and note rows, and the values are filled in last from the record.
     */
    private fun addEditeSubView(data: ResourceCreatEditeEntity?) {
        // A JSON round trip turns the entity into a map whose keys are its serialized field names;
        // setValue at the end fills every row whose name matches one of those keys.
        val map = JSONExtension.parseMap(JSONExtension.toJSONString(data))
        // The relation's id is copied into its field so the project checks in submit and in the
        // expert picker behave as in create mode. An unknown or null relation adds no relation
        // rows.
        when(data?.relation_str){
            "client" -> {
                personId = data?.client_id
                map.put("select", "客户")
                detailBodyView.addItem(
                    "select",
                    "选择关联",
                    "",
                    true,
                    DetailBodyEditView.Type.OBJECT
                )
                detailBodyView.addItem(
                    "client_name",
                    "客户名称",
                    "",
                    false,
                    DetailBodyEditView.Type.OBJECT
                )
                detailBodyView.addItem(
                    "trand_name",
                    "所属行业",
                    "",
                    false,
                    DetailBodyEditView.Type.OBJECT
                )
                // Image 0 removes the row's right-hand arrow, so these rows no longer look
                // selectable.
                detailBodyView.getRightView("select")?.setImageResource(0)
                detailBodyView.getRightView("client_name")?.setImageResource(0)
                detailBodyView.getRightView("trand_name")?.setImageResource(0)
                // Rows 1..n of the first child view get the grey background that marks them as
                // display-only; the indices match the order in which the rows were just added.
                detailBodyView.getView(0).getChildAt(1).setBackgroundColor(Color.parseColor("#f2f2f2"))
                detailBodyView.getView(0).getChildAt(2).setBackgroundColor(Color.parseColor("#f2f2f2"))
            }
            "schedule" -> {
                scheduleId = data?.schedule_id
                map.put("select", "日程")
                detailBodyView.addItem("select", "选择关联", "", true, DetailBodyEditView.Type.OBJECT)
                detailBodyView.addItem("schedule_name", "拜访对象", "", false, DetailBodyEditView.Type.OBJECT)
                detailBodyView.addItem("client_name", "客户名称", "", false, DetailBodyEditView.Type.OBJECT)
                detailBodyView.addItem("pro_name", "项目名称", "", false, DetailBodyEditView.Type.OBJECT)
                detailBodyView.addItem("contact_name", "联系人", "", false, DetailBodyEditView.Type.OBJECT)
                detailBodyView.getRightView("select")?.setImageResource(0)
                detailBodyView.getRightView("schedule_name")?.setImageResource(0)
                detailBodyView.getRightView("client_name")?.setImageResource(0)
                detailBodyView.getRightView("pro_name")?.setImageResource(0)
                detailBodyView.getRightView("contact_name")?.setImageResource(0)

                detailBodyView.getView(0).getChildAt(1).setBackgroundColor(Color.parseColor("#f2f2f2"))
                detailBodyView.getView(0).getChildAt(2).setBackgroundColor(Color.parseColor("#f2f2f2"))
                detailBodyView.getView(0).getChildAt(3).setBackgroundColor(Color.parseColor("#f2f2f2"))
                detailBodyView.getView(0).getChildAt(4).setBackgroundColor(Color.parseColor("#f2f2f2"))
            }
            "project" -> {
                projectId = data?.pro_id
                map.put("select", "项目")
                detailBodyView.addItem("select", "选择关联", "", true, DetailBodyEditView.Type.OBJECT)
                detailBodyView.addItem("pro_name", "项目名称", "", false, DetailBodyEditView.Type.OBJECT)
                detailBodyView.addItem("client_name", "客户名称", "", false, DetailBodyEditView.Type.OBJECT)
                detailBodyView.addItem("trand_name", "所属行业", "", false, DetailBodyEditView.Type.OBJECT)
                detailBodyView.getRightView("select")?.setImageResource(0)
                detailBodyView.getRightView("pro_name")?.setImageResource(0)
                detailBodyView.getRightView("client_name")?.setImageResource(0)
                detailBodyView.getRightView("trand_name")?.setImageResource(0)
                detailBodyView.getView(0).getChildAt(1).setBackgroundColor(Color.parseColor("#f2f2f2"))
                detailBodyView.getView(0).getChildAt(2).setBackgroundColor(Color.parseColor("#f2f2f2"))
                detailBodyView.getView(0).getChildAt(3).setBackgroundColor(Color.parseColor("#f2f2f2"))
            }
            "visit" -> {
                visitId = data?.visit_id
                map.put("select", "拜访")
                detailBodyView.addItem("select", "选择关联", "", true, DetailBodyEditView.Type.OBJECT)
                detailBodyView.addItem("pro_name", "项目名称", "", false, DetailBodyEditView.Type.OBJECT)
                detailBodyView.addItem("client_name", "客户名称", "", false, DetailBodyEditView.Type.OBJECT)
                detailBodyView.addItem("visit_users", "拜访对象", "", false, DetailBodyEditView.Type.OBJECT)
                detailBodyView.addItem("action_type", "行动类型", "", false, DetailBodyEditView.Type.OBJECT)
                detailBodyView.addItem("visit_data", "拜访时间", "", false, DetailBodyEditView.Type.OBJECT)
                detailBodyView.getRightView("select")?.setImageResource(0)
                detailBodyView.getRightView("pro_name")?.setImageResource(0)
                detailBodyView.getRightView("client_name")?.setImageResource(0)
                detailBodyView.getRightView("visit_users")?.setImageResource(0)
                detailBodyView.getRightView("action_type")?.setImageResource(0)
                detailBodyView.getRightView("visit_data")?.setImageResource(0)
                detailBodyView.getView(0).getChildAt(1).setBackgroundColor(Color.parseColor("#f2f2f2"))
                detailBodyView.getView(0).getChildAt(2).setBackgroundColor(Color.parseColor("#f2f2f2"))
                detailBodyView.getView(0).getChildAt(3).setBackgroundColor(Color.parseColor("#f2f2f2"))
                detailBodyView.getView(0).getChildAt(4).setBackgroundColor(Color.parseColor("#f2f2f2"))
                detailBodyView.getView(0).getChildAt(5).setBackgroundColor(Color.parseColor("#f2f2f2"))
            }
        }
        // Same rule as in create mode: a project relation has no start or end rows, so its expert
        // row follows the relation rows directly.
        if (haveExpert == "1") {
            if(data?.relation_str != "project") {
                detailBodyView.addItem(
                        "start_time_str",
                        "开始时间",
                        "请选择",
                        true,
                        DetailBodyEditView.Type.OBJECT
                )
                detailBodyView.addItem(
                        "end_time_str",
                        "结束时间",
                        "请选择",
                        true,
                        DetailBodyEditView.Type.OBJECT
                )
                detailBodyView.addItem(
                        "expert_id",
                        "选择专家",
                        "请选择",
                        true,
                        DetailBodyEditView.Type.OBJECT
                )
                detailBodyView.addItem(
                        "note",
                        "申请说明",
                        "请输入备注内容",
                        false,
                        DetailBodyEditView.Type.TEXT
                )
            }else {
                detailBodyView.addItem(
                        "expert_id",
                        "选择专家",
                        "请选择",
                        true,
                        DetailBodyEditView.Type.OBJECT
                )
                detailBodyView.addItem(
                        "note",
                        "申请说明",
                        "请输入备注内容",
                        false,
                        DetailBodyEditView.Type.TEXT
                )
            }
            // In edit mode the expert always starts filled, so the row shows the delete icon.
            // Tapping it clears the id and text and restores the arrow, which lets the expert row
            // open the picker again.
            detailBodyView.getRightView("expert_id")?.setImageResource(R.mipmap.search_delete_ico)
            detailBodyView.getRightView("expert_id")?.setOnClickListener {
                selectExpertId = null
                detailBodyView.getEditText("expert_id")?.setText("")
                detailBodyView.getRightView("expert_id")?.setImageResource(R.mipmap.div_right)
            }
            // The id comes from expert_userid, while the expert_id row displays the record's name,
            // overriding whatever the JSON map held under that key.
            selectExpertId = data?.expert_userid
            map.put("expert_id", data?.name)
        } else {
            if(data?.relation_str != "project") {
                detailBodyView.addItem(
                        "start_time_str",
                        "开始时间",
                        "请选择",
                        true,
                        DetailBodyEditView.Type.OBJECT
                )
                detailBodyView.addItem(
                        "end_time_str",
                        "结束时间",
                        "请选择",
                        true,
                        DetailBodyEditView.Type.OBJECT
                )
                detailBodyView.addItem(
                        "note",
                        "申请说明",
                        "请输入备注内容",
                        false,
                        DetailBodyEditView.Type.TEXT
                )
            }else {
                detailBodyView.addItem(
                        "note",
                        "申请说明",
                        "请输入备注内容",
                        false,
                        DetailBodyEditView.Type.TEXT
                )
            }
        }
        // Runs after every row exists, because values are matched to rows by name and a row added
        // later would stay empty.
        detailBodyView.setValue(map)
    }

    /**
     * Opens a sheet with one entry per relation kind. Choosing an entry opens that kind's list
     * screen with IS_RESOURCE set to "yes", and then the sheet closes.
     */
    private fun showBottomAction() {
        bottomDialog.clear()
        // The entry order follows HashMap iteration, not the order of the server list. A key
        // outside the four handled ones only closes the sheet.
        for (entry in bottomList.entries) {
            bottomDialog.addItem(
                entry.value ?: "",
                listener = {
                    when (entry.key) {
                        "client" -> {
                            val dataBundle = Bundle()
                            dataBundle.putString(Constants.IS_RESOURCE, "yes")
                            // No result callback is registered here; the handlers for a chosen
                            // item are the @Subscribe methods further down this file.
                            ActivityUtils.startActivity(
                                dataBundle,
                                ClientListActivity::class.java,
                                0,
                                0
                            )
                        }
                        "schedule" -> {
                            val dataBundle = Bundle()
                            dataBundle.putString(Constants.IS_RESOURCE, "yes")
                            ActivityUtils.startActivity(
                                dataBundle,
                                ScheduleListActivity::class.java,
                                0,
                                0
                            )
                        }
                        "project" -> {
                            val dataBundle = Bundle()
                            dataBundle.putString(Constants.IS_RESOURCE, "yes")
                            ActivityUtils.startActivity(
                                dataBundle,
                                ProjectListActivity::class.java,
                                0,
                                0
                            )
                        }
                        "visit" -> {
                            val dataBundle = Bundle()
                            dataBundle.putString(Constants.IS_RESOURCE, "yes")
                            ActivityUtils.startActivity(
                                dataBundle,
                                VisitListActivity::class.java,
                                0,
                                0
                            )
                        }
                    }

                    bottomDialog.dismiss()

                }
            )
        }
        // The sheet shows only the entries from the last list result. If that result has not come
        // yet, it opens empty.
        bottomDialog.show()
    }

    /**
     * Opens a date-time wheel for the start or end row, seeded from that row's current seconds or
     * from the next full hour.
     */
    private fun showDatePicker(filedName: String?) {
        // The flag is set before the dialog is built, so a fast double tap opens only one wheel.
        if (isShowDataPicker) return
        isShowDataPicker = true
        var timeString = detailBodyView.getValue(filedName.toString())
        // In edit mode, the cached seconds are used instead of the row value, because the row was
        // filled from the record's display string.
        if (resourceId != null) {
            timeString = if (filedName == "start_time_str") {
                startTimesp!!
            } else {
                endTimesp!!
            }
        }
        // A stored value is in seconds, so it is scaled to milliseconds; for example, 1600000000
        // becomes 1600000000000. An empty value gives 0.
        val time =
            if (TextUtils.isEmpty(timeString.toString()) == true) {
                0L
            } else {
                timeString.toString().toLong() * 1000
            }
        val date = if (time > 0) Date(time) else Date()
        // With no stored time, the wheel starts at the next full hour. For example, 14:37:22
        // becomes 15:00:00, and 23:10 becomes 00:00 of the next day because Date normalizes hour
        // 24.
        if (time <= 0) {
            date.minutes = 0
            date.seconds = 0
            date.hours = date.hours + 1
        }

        // These are the java.util.Date getters: the year counts from 1900 and the month is
        // 0-based.
        WheelDialog.Builder(this).setCurYear(date.year)
            .setCurMonth(date.month)
            .setCurDay(date.date)
            .setCurHour(date.hours)
            .setCurMin(date.minutes)
            .setNegativeButton(getString(R.string.answer_cancel))
            .setPositiveButton(getString(R.string.answer_true))
            .setWheelDateBackListener { year, month, day, hour, min ->
                val time = Calendar.getInstance()
                // The callback's month is treated as 1-based and Calendar's as 0-based; seconds
                // are zeroed so the stored value is a whole minute.
                time.set(year, month - 1, day, hour, min, 0)
                // The row gets the formatted text for display and the epoch seconds as its value.
                detailBodyView.setValue(
                        filedName,
                        DateUtils.formatTime(time.timeInMillis),
                        (time.timeInMillis / 1000).toString()
                )
                // Any name other than start_time_str is treated as the end.
                if (filedName == "start_time_str") {
                    startTimesp = (time.timeInMillis / 1000).toInt()
                } else {
                    endTimesp = (time.timeInMillis / 1000).toInt()
                }
                // This callback's time is a Calendar that shadows the outer Long named time, so
                // the day offsets below use the picked moment.
                isShowDataPicker = false
                // Keep start and end one day apart once a start time is set
                if (detailBodyView.getValue("start_time_str") != null && detailBodyView.getValue("start_time_str") != "") {
                    // An empty end is filled with start plus 86,400,000 ms (one day); for example,
                    // a start of 14:00 on one day gives an end of 14:00 on the next.
                    if (detailBodyView.getValue("end_time_str") == null || detailBodyView.getValue("end_time_str") == "") {
                        detailBodyView.setValue(
                                "end_time_str",
                                DateUtils.formatTime(time.timeInMillis + 1000 * 60 * 60 * 24),
                                ((time.timeInMillis + 1000 * 60 * 60 * 24) / 1000).toString()
                        )
                        endTimesp = ((time.timeInMillis + 1000 * 60 * 60 * 24) / 1000).toInt()
                    } else {
                        // When both rows are set, the row not just picked is moved to keep the
                        // one-day gap. Picking the start moves the end forward, and picking the
                        // end moves the start back.
                        if (filedName == "start_time_str") {
                            detailBodyView.setValue(
                                    "end_time_str",
                                    DateUtils.formatTime(time.timeInMillis + 1000 * 60 * 60 * 24),
                                    ((time.timeInMillis + 1000 * 60 * 60 * 24) / 1000).toString()
                            )
                            endTimesp = ((time.timeInMillis + 1000 * 60 * 60 * 24) / 1000).toInt()
                        } else {
                            // If the start row is empty and only the end is picked, the outer
                            // check skips all of this and the start stays unset.
                            detailBodyView.setValue(
                                    "start_time_str",
                                    DateUtils.formatTime(time.timeInMillis - 1000 * 60 * 60 * 24),
                                    ((time.timeInMillis - 1000 * 60 * 60 * 24) / 1000).toString()
                            )
                            startTimesp = ((time.timeInMillis - 1000 * 60 * 60 * 24) / 1000).toInt()
                        }
                    }
                }
            }.create {
                // The create hook resets the guard when the wheel closes without a confirm, so the
                // row can open it again.
                isShowDataPicker = false
            }.show()
    }

    /**
     * Handles only RESULT_OK results for the expert request; other results are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != RESULT_OK) {
            return
        }
        if (requestCode == SELECT_EXPERT) {
            // The extra is cast to the list entity of ResourceSelectExpertEntity; both its id and
            // its name are kept.
            val value = data?.extras?.get(Constants.SELECT_EXPERT_KEY) as ResourceSelectExpertEntity.ListEntity
            selectExpertId = value.id
            selectExpertName = value.name
            detailBodyView.setValue("expert_id", selectExpertName)
            detailBodyView.getRightView("expert_id")?.setImageResource(R.mipmap.search_delete_ico)
            // Same clear behaviour as in addEditeSubView, because the row can be filled either
            // way.
            detailBodyView.getRightView("expert_id")?.setOnClickListener {
                selectExpertId = null
                detailBodyView.getEditText("expert_id")?.setText("")
                detailBodyView.getRightView("expert_id")?.setImageResource(R.mipmap.div_right)
            }

        }
    }

    /**
     * Runs on the main thread because it adds rows and changes views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun ResourceOnClientItem(event: Event.ResourceOnClientItem) {
        personName = event.item?.name
        personId = event.item?.id
        detailBodyView.getRightView("select")?.setImageResource(R.mipmap.search_delete_ico)
        // The clear handler drops the client id and name and deletes the two inserted rows.
        // Removing index 1 twice works because the second row shifts into index 1 after the first
        // is removed.
        detailBodyView.getRightView("select")?.setOnClickListener {
            personId = null
            personName = null
            trandName = null
            detailBodyView.getEditText("select")?.setText("")
            detailBodyView.getRightView("select")?.setImageResource(R.mipmap.div_right)
            detailBodyView.removeView(1)
            detailBodyView.removeView(1)
            detailBodyView.getChildAt(0).setBackgroundColor(Color.parseColor("#ffffff"))

        }
        detailBodyView.getEditText("select")?.setText("客户")

        // Inserted right under select, at 1 and 2, which pushes the time and expert rows down by
        // two.
        detailBodyView.instertItem(
                "client_name",
                "客户名称",
                personName,
                false,
                DetailBodyEditView.Type.OBJECT,
                1
        )
        detailBodyView.getEditText("client_name")?.setText(personName)
        detailBodyView.getRightView("client_name")?.setImageResource(0)

        detailBodyView.instertItem(
                "trand_name",
                "所属行业",
                trandName,
                false,
                DetailBodyEditView.Type.OBJECT,
                2
        )
        detailBodyView.getEditText("trand_name")?.setText(trandName)
        detailBodyView.getRightView("trand_name")?.setImageResource(0)
        // Greys the two inserted rows at positions 1 and 2.
        detailBodyView.getView(0).getChildAt(1).setBackgroundColor(Color.parseColor("#f2f2f2"))
        detailBodyView.getView(0).getChildAt(2).setBackgroundColor(Color.parseColor("#f2f2f2"))
    }

    /**
     * Project rows go in at 1 to 3, and then the time rows are taken out, because a project
     * relation has no time range.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun ResourceOnProjectItem(event: Event.ResourceOnProjectItem) {
        projectName = event.item?.name
        projectId = event.item?.id
        detailBodyView.getRightView("select")?.setImageResource(R.mipmap.search_delete_ico)
        // Deletes the three project rows and puts the start and end rows back at 1 and 2, with
        // empty placeholder values and false as the fourth argument.
        detailBodyView.getRightView("select")?.setOnClickListener {
            projectName = null
            projectId = null
            detailBodyView.getEditText("select")?.setText("")
            detailBodyView.getRightView("select")?.setImageResource(R.mipmap.div_right)
            // Three removals at index 1 delete the project, client and trade rows as each shifts
            // up.
            detailBodyView.removeView(1)
            detailBodyView.removeView(1)
            detailBodyView.removeView(1)
            detailBodyView.getChildAt(0).setBackgroundColor(Color.parseColor("#ffffff"))

            detailBodyView.instertItem(
                "start_time_str",
                "开始时间",
                "请选择",
                false,
                DetailBodyEditView.Type.OBJECT,
                1
            )
            detailBodyView.instertItem(
                "end_time_str",
                "结束时间",
                "请选择",
                false,
                DetailBodyEditView.Type.OBJECT,
                2
            )
        }

        detailBodyView.getEditText("select")?.setText("项目")

        // The create layout was select, start, end and then the rest. After these three insertions
        // it becomes select, project, client, trade, start, end and then the rest.
        detailBodyView.instertItem(
            "pro_name",
            "项目名称",
            event.item?.name,
            false,
            DetailBodyEditView.Type.OBJECT,
            1
        )
        detailBodyView.getEditText("pro_name")?.setText(event.item?.name)
        detailBodyView.getRightView("pro_name")?.setImageResource(0)

        detailBodyView.instertItem(
            "client_name",
            "客户名称",
            event.item?.client_name,
            false,
            DetailBodyEditView.Type.OBJECT,
            2
        )
        detailBodyView.getEditText("client_name")?.setText(event.item?.client_name)
        detailBodyView.getRightView("client_name")?.setImageResource(0)

        detailBodyView.instertItem(
            "trand_name",
            "所属行业",
            event.item?.trade_name,
            false,
            DetailBodyEditView.Type.OBJECT,
            3
        )
        detailBodyView.getEditText("trand_name")?.setText(event.item?.trade_name)
        detailBodyView.getRightView("trand_name")?.setImageResource(0)

        // Starting from that layout, removing index 4 twice deletes start and then end, which has
        // shifted into index 4.
        detailBodyView.removeView(4)
        detailBodyView.removeView(4)
        detailBodyView.getView(0).getChildAt(1).setBackgroundColor(Color.parseColor("#f2f2f2"))
        detailBodyView.getView(0).getChildAt(2).setBackgroundColor(Color.parseColor("#f2f2f2"))
        detailBodyView.getView(0).getChildAt(3).setBackgroundColor(Color.parseColor("#f2f2f2"))
    }

    /**
     * Inserts the five visit rows at 1 to 5; the time rows stay and move down below them.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun ResourceOnVisitItem(event: Event.ResourceOnVisitItem) {
        visitId = event.item?.id
        detailBodyView.getRightView("select")?.setImageResource(R.mipmap.search_delete_ico)
        detailBodyView.getRightView("select")?.setOnClickListener {
            visitId = null
            detailBodyView.getEditText("select")?.setText("")
            detailBodyView.getRightView("select")?.setImageResource(R.mipmap.div_right)
            // Five removals at index 1 delete exactly the five rows this handler inserted.
            detailBodyView.removeView(1)
            detailBodyView.removeView(1)
            detailBodyView.removeView(1)
            detailBodyView.removeView(1)
            detailBodyView.removeView(1)
            detailBodyView.getChildAt(0).setBackgroundColor(Color.parseColor("#ffffff"))
        }
        detailBodyView.getEditText("select")?.setText("拜访")

        // The values come from the visit item's project, client, contacts, action type and date.
        detailBodyView.instertItem(
            "pro_name",
            "项目名称",
            event.item?.project_name,
            false,
            DetailBodyEditView.Type.OBJECT,
            1
        )
        detailBodyView.getEditText("pro_name")?.setText(event.item?.project_name)
        detailBodyView.getRightView("pro_name")?.setImageResource(0)

        detailBodyView.instertItem(
            "client_name",
            "客户名称",
            event.item?.client_name,
            false,
            DetailBodyEditView.Type.OBJECT,
            2
        )
        detailBodyView.getEditText("client_name")?.setText(event.item?.client_name)
        detailBodyView.getRightView("client_name")?.setImageResource(0)

        detailBodyView.instertItem(
            "visit_users",
            "拜访对象",
            event.item?.visit_contacts,
            false,
            DetailBodyEditView.Type.OBJECT,
            3
        )
        detailBodyView.getEditText("visit_users")?.setText(event.item?.visit_contacts)
        detailBodyView.getRightView("visit_users")?.setImageResource(0)

        detailBodyView.instertItem(
            "action_type",
            "行动类型",
            event.item?.actiontypename,
            false,
            DetailBodyEditView.Type.OBJECT,
            4
        )
        detailBodyView.getEditText("action_type")?.setText(event.item?.actiontypename)
        detailBodyView.getRightView("action_type")?.setImageResource(0)

        detailBodyView.instertItem(
            "visit_data",
            "拜访时间",
            event.item?.visit_date,
            false,
            DetailBodyEditView.Type.OBJECT,
            5
        )
        detailBodyView.getEditText("visit_data")?.setText(event.item?.visit_date)
        detailBodyView.getRightView("visit_data")?.setImageResource(0)

        detailBodyView.getView(0).getChildAt(1).setBackgroundColor(Color.parseColor("#f2f2f2"))
        detailBodyView.getView(0).getChildAt(2).setBackgroundColor(Color.parseColor("#f2f2f2"))
        detailBodyView.getView(0).getChildAt(3).setBackgroundColor(Color.parseColor("#f2f2f2"))
        detailBodyView.getView(0).getChildAt(4).setBackgroundColor(Color.parseColor("#f2f2f2"))
        detailBodyView.getView(0).getChildAt(5).setBackgroundColor(Color.parseColor("#f2f2f2"))
    }

    /**
     * Inserts the four schedule rows at 1 to 4; the time rows stay below them.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun ResourceOnScheduleItem(event: Event.ResourceOnScheduleItem) {
        scheduleId = event.item?.id
        detailBodyView.getRightView("select")?.setImageResource(R.mipmap.search_delete_ico)
        detailBodyView.getRightView("select")?.setOnClickListener {
            scheduleId = null
            detailBodyView.getEditText("select")?.setText("")
            detailBodyView.getRightView("select")?.setImageResource(R.mipmap.div_right)
            // Four removals at index 1 delete the four inserted schedule rows.
            detailBodyView.removeView(1)
            detailBodyView.removeView(1)
            detailBodyView.removeView(1)
            detailBodyView.removeView(1)
            detailBodyView.getChildAt(0).setBackgroundColor(Color.parseColor("#ffffff"))

        }
        detailBodyView.getEditText("select")?.setText("日程")
        // The first row shows the schedule item's title.
        detailBodyView.instertItem(
                "schedule_name",
                "拜访对象",
                event.item?.title,
                false,
                DetailBodyEditView.Type.OBJECT,
                1
        )
        detailBodyView.getEditText("schedule_name")?.setText(event.item?.title)
        detailBodyView.getRightView("schedule_name")?.setImageResource(0)

        detailBodyView.instertItem(
                "client_name",
                "客户名称",
                event.item?.client_name,
                false,
                DetailBodyEditView.Type.OBJECT,
                2
        )
        detailBodyView.getEditText("client_name")?.setText(event.item?.client_name)
        detailBodyView.getRightView("client_name")?.setImageResource(0)

        detailBodyView.instertItem(
                "pro_name",
                "项目名称",
                event.item?.pro_name,
                false,
                DetailBodyEditView.Type.OBJECT,
                3
        )
        detailBodyView.getEditText("pro_name")?.setText(event.item?.pro_name)
        detailBodyView.getRightView("pro_name")?.setImageResource(0)

        detailBodyView.instertItem(
                "contact_name",
                "联系人",
                event.item?.contact_name,
                false,
                DetailBodyEditView.Type.OBJECT,
                4
        )
        detailBodyView.getEditText("contact_name")?.setText(event.item?.contact_name)
        detailBodyView.getRightView("contact_name")?.setImageResource(0)

        detailBodyView.getView(0).getChildAt(1).setBackgroundColor(Color.parseColor("#f2f2f2"))
        detailBodyView.getView(0).getChildAt(2).setBackgroundColor(Color.parseColor("#f2f2f2"))
        detailBodyView.getView(0).getChildAt(3).setBackgroundColor(Color.parseColor("#f2f2f2"))
        detailBodyView.getView(0).getChildAt(4).setBackgroundColor(Color.parseColor("#f2f2f2"))
    }

    /**
     * Wires the back and submit buttons and the row clicks, then starts the loads.
     */
    override fun initView(savedInstanceState: Bundle?) {
        backButton.visibility = View.VISIBLE
        backButton.setOnClickListener {
            finish()
        }
        rightButton.visibility = View.VISIBLE
        rightButton.text = "提交"
        rightButton.setCompoundDrawables(null, null, null, null)
        // The checks run in order and stop at the first failure: relation, then times (not for a
        // project), then expert, and then the request is sent.
        rightButton.setOnClickListener {
            // Edit mode skips the relation check, because the record already has one.
            if (resourceId == null
                && visitId == null && personId == null && projectId == null && scheduleId == null
            ) {
                ToastUtil.showShortToast("请选择关联项目")
                return@setOnClickListener
            }
            if (projectId == null) {
                // A 0 here means that time was never picked. A null from a failed parse passes
                // this check.
                if (startTimesp != null && startTimesp == 0) {
                    ToastUtil.showShortToast("请选择开始时间")
                    return@setOnClickListener
                }
                if (endTimesp != null && endTimesp == 0) {
                    ToastUtil.showShortToast("请选择结束时间")
                    return@setOnClickListener
                }
            }

            // An expert is required only when the flag is exactly "1".
            if (haveExpert == "1" && selectExpertId == null) {
                ToastUtil.showShortToast("请选择专家")
                return@setOnClickListener
            }

            // The note is read from its row; a null value is sent as the string "null".
            val note = detailBodyView.getValue("note")
            // Create sends every relation id, using "" for those not chosen, so the request always
            // carries all four keys.
            if (resourceId == null) {
                selectMap["visit_id"] = visitId ?: ""
                selectMap["client_id"] = personId ?: ""
                selectMap["pro_id"] = projectId ?: ""
                selectMap["schedule_id"] = scheduleId ?: ""
                selectMap["expert_id"] = selectExpertId ?: ""
                selectMap["note"] = note.toString()
                // A project relation sends empty start and end times, matching the rows that were
                // removed for it.
                if (projectId != null) {
                    selectMap["start_time"] = ""
                    selectMap["end_time"] = ""
                } else {
                    selectMap["start_time"] = startTimesp.toString()
                    selectMap["end_time"] = endTimesp.toString()
                }

                resourceCreatViewModel.addResource(selectMap)
            } else {
                // An edit sends only the record id, expert, note and times, because the relation
                // cannot be changed here.
                selectMap["id"] = resourceId ?: ""
                selectMap["expert_id"] = selectExpertId ?: ""
                selectMap["note"] = note.toString()
                if (projectId != null) {
                    selectMap["start_time"] = ""
                    selectMap["end_time"] = ""
                } else {
                    selectMap["start_time"] = startTimesp.toString()
                    selectMap["end_time"] = endTimesp.toString()
                }
                resourceCreatViewModel.editeResource(selectMap)
            }
        }
        // getData runs before either request, so resourceId is known when the expert flag comes
        // back.
        getData()
        resourceCreatViewModel.showResourceList()
        resourceCreatViewModel.loadHaveExpertData()
        titleBar.text = "申请资源"
        detailBodyView.hideMoreButton()
        // Row clicks are routed by the field name in the tapped view's FieldDescEntity tag. Rows
        // with other names do nothing.
        detailBodyView.setOnClickListener { view ->
            when ((view.tag as FieldDescEntity).filedName) {
                "select" -> {
                    // The chooser is blocked in edit mode and while a relation is set. The clear
                    // icon on the select row resets the id, which unblocks it.
                    if (resourceId != null || projectId != null || personId != null || visitId != null || scheduleId != null) {
                        return@setOnClickListener
                    }
                    showBottomAction()

                }
                "expert_id" -> {
                    // A chosen expert must be cleared through the row's delete icon before the
                    // picker opens again.
                    if (selectExpertId != null) {
                        return@setOnClickListener
                    }
                    // In edit mode the relation and times are already filled, so these checks are
                    // skipped.
                    if (resourceId == null) {
                        if (projectId == null && personId == null && visitId == null && scheduleId == null) {
                            ToastUtil.showShortToast("请选择关联项和时间")
                            return@setOnClickListener
                        }
                        if (projectId == null) {
                            if (startTimesp != null && startTimesp == 0) {
                                ToastUtil.showShortToast("请选择开始时间")
                                return@setOnClickListener
                            }
                            if (endTimesp != null && endTimesp == 0) {
                                ToastUtil.showShortToast("请选择结束时间")
                                return@setOnClickListener
                            }
                        }
                    }
                    val intent = Intent()
                    val bundle = Bundle()
                    // The expert screen receives the time range as seconds strings, or "" for both
                    // when the relation is a project.
                    if (projectId != null) {
                        bundle.putString(Constants.START_TIMESP, "")
                        bundle.putString(Constants.END_TIMESP, "")
                    } else {
                        bundle.putString(Constants.START_TIMESP, startTimesp.toString())
                        bundle.putString(Constants.END_TIMESP, endTimesp.toString())
                    }
                    intent.putExtras(bundle)
                    intent.setClass(this, ResourceSelectExpertActivity::class.java)
                    // The chosen expert comes back through onActivityResult under SELECT_EXPERT.
                    startActivityForResult(intent, SELECT_EXPERT)
                }
                "start_time_str", "end_time_str" -> showDatePicker((view.tag as FieldDescEntity).filedName)
                else -> return@setOnClickListener
            }
        }
    }
}
