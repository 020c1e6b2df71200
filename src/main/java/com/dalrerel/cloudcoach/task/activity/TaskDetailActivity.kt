/*
 * Shows one task's details in three tabbed fragments and offers edit and convert-to-schedule or
 * convert-to-visit actions. initView reads the task id from the intent extras, builds the tabs and
 * fragments, then calls startLoad. startLoad asks TaskDetailViewModel for the detail, which
 * reports back through refreshComplete or refreshFail. refreshComplete stores the entity in
 * taskDetailEntity, and the edit button, the bottom action menu and both conversion builders all
 * read from it. Three EventBus subscribers call startLoad again so the screen reloads after edits
 * or conversions made in other screens.
 */
package com.dalrerel.cloudcoach.task.activity

import android.os.Bundle
import android.view.View

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.ActivityUtils
import com.google.android.material.tabs.TabLayout
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.model.Member
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.schedule.model.ScheduleDetail
import com.dalrerel.cloudcoach.task.fragment.TaskDetailBaseFragment
import com.dalrerel.cloudcoach.task.fragment.TaskDetailRecordFragment
import com.dalrerel.cloudcoach.task.fragment.TaskDetailRelatedFragment
import com.dalrerel.cloudcoach.task.model.TaskDetailEntity
import com.dalrerel.cloudcoach.task.viewmodel.TaskDetailViewModel
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.visit.model.VisitEditInfoEntity
import com.dalrerel.cloudcoach.weekly.activity.TaskToScheduleActivity
import com.dalrerel.cloudcoach.weekly.activity.TaskToVisitActivity
import com.dalrerel.cloudcoach.widget.ToastUtil
import com.dalrerel.cloudcoach.widget.bottompopwindow.CommBottomDialog
import com.umeng.analytics.MobclickAgent

import kotlinx.android.synthetic.main.activity_task_review_detail.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TaskDetailActivity : BaseActivity(), RefreshItemView<TaskDetailEntity> {

    /**
     * Read from the intent extras by getData. It stays null until then, and startLoad passes it to
     * the view model as it is.
     */
    private var taskId: String? = null
    private val bottomDialog by lazy { CommBottomDialog(this) }
    private val baseInfoFragment by lazy { TaskDetailBaseFragment() }
    private val relatedFragment by lazy { TaskDetailRelatedFragment() }
    private val recordFragment by lazy { TaskDetailRecordFragment() }
    private val detailViewModel by lazy { TaskDetailViewModel(this) }
    /**
     * Holds the last successfully loaded detail. It is null until the first refreshComplete, and
     * the edit, schedule and visit actions all read it.
     */
    private var taskDetailEntity: TaskDetailEntity? = null
    /**
     * Fills the bottom action menu, one item per entry. It is replaced on each load, and an empty
     * list hides the bottom bar.
     */
    private var moreButtonArray: ArrayList<TaskDetailEntity.MoreBtnDTO> = arrayListOf()
    /**
     * This is a single instance that every toVisitDetail call reuses. Its fields are overwritten,
     * and contactList is cleared and refilled on each call.
     */
    val visitEditInfoEntity = VisitEditInfoEntity()

    /**
     * Called by the view model after a load succeeds. It passes the same entity to all three
     * fragments and fills the header fields, using an empty string for any missing value.
     */
    override fun refreshComplete(itemEntity: TaskDetailEntity?) {
        taskDetailEntity = itemEntity
        statusView.onSuccess()
        baseInfoFragment.bindData(itemEntity)
        relatedFragment.bindData(itemEntity)
        recordFragment.bindData(itemEntity)
        commpayName.text=itemEntity?.detail?.title?:""
        clineName.text=itemEntity?.detail?.clientname?:""
        chargeName.text=itemEntity?.detail?.principalname?:""
        relationName.text=itemEntity?.related?.title?:""
        reviewStatus.text=itemEntity?.detail?.statusname?:""
        timeText.text=itemEntity?.detail?.endtime?:""
        // The flag is compared as text, so a numeric or string 1 both show the edit button. A null
        // flag becomes the text "null" and keeps the button hidden.
        if(itemEntity?.detail?.is_edit.toString()=="1"){
            rightButton.visibility=View.VISIBLE
        }else{
            rightButton.visibility=View.GONE
        }
        // A missing more_btn gives an empty list, which hides the bottom bar below.
        moreButtonArray= itemEntity?.more_btn as ArrayList<TaskDetailEntity.MoreBtnDTO>? ?: arrayListOf()
        if (moreButtonArray.size==0){
            bottomView.visibility=View.GONE
        }else{
            bottomView.visibility=View.VISIBLE
        }


    }


    /**
     * Only the status view and a toast change here. The last good entity and the button states
     * stay as they were.
     */
    override fun refreshFail(errorMsg: String?) {
        statusView.onFail()
        ToastUtil.showShortToast(errorMsg)
    }

    override fun getLayoutId(): Int = R.layout.activity_task_review_detail
    override fun initView(savedInstanceState: Bundle?) {
        val array = resources.getStringArray(R.array.task_review_detail)

        backButton.visibility = View.VISIBLE
        backButton.setOnClickListener { finish() }
        titleBar.text = "任务详情"
        // Adds one tab per string array entry, in array order. The tab positions are the numbers
        // that show maps to fragments.
        for (i in 0..array.size - 1) {
            (tab.newTab().setText(array[i])).let { tab.addTab(it) }
        }
        // The edit button starts hidden and only refreshComplete reveals it, so a click always
        // finds a loaded taskDetailEntity.
        rightButton.visibility=View.GONE
        rightView.visibility=View.VISIBLE
        rightButton.text="编辑"
        rightButton.setCompoundDrawables(null, null, null, null)
        rightButton.setOnClickListener {
            val bundle = Bundle()
            bundle.putString(Constants.TASK_ID, taskId)
            bundle.putSerializable(Constants.TASK_DETAIL_ENTITY,taskDetailEntity)
            ActivityUtils.startActivity(bundle, TaskEditeDetailActivity::class.java, 0, 0)
            MobclickAgent.onEvent(this, "taskEdit")
        }
        // Only a selection switches fragments. Reselecting the current tab or leaving a tab does
        // nothing.
        tab.setOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                show(tab.position)
            }

        })
        // All three fragments go into the same container here, once, and show(0) then picks the
        // base info fragment to start with.
        addFragment(R.id.frameLayout, baseInfoFragment, "baseInfoFragment")
        addFragment(R.id.frameLayout, relatedFragment, "relatedFragment")
        addFragment(R.id.frameLayout, recordFragment, "recordFragment")
        show(0)

        // getData must run before startLoad, otherwise loadDetail would receive a null taskId.
        getData()
        txtButton.setOnClickListener {
            showBottomAction()
        }

        startLoad()

    }

    /**
     * Positions 0, 1 and 2 choose the base, related and record fragments. Any other position,
     * including null, falls back to the base fragment.
     */
    private fun show(position: Int?) {
        when (position) {
            0 -> {
                showFragment(baseInfoFragment)
            }
            1 -> {
                showFragment(relatedFragment)
            }
            2 -> {
                showFragment(recordFragment)
            }
            else -> {
                showFragment(baseInfoFragment)
            }

        }
    }

    /**
     * Rebuilds the menu from moreButtonArray every time it opens. It clears the old items first so
     * they don't pile up when the menu is opened more than once.
     */
    private fun showBottomAction() {
        bottomDialog?.let {
            bottomDialog?.clear()
            //添加item
            for (value in moreButtonArray) {
                val itemName = value.name.toString()
                val key = value.key.toString()
                bottomDialog?.addItem(itemName) {
                    // Only the keys "schedule" and "visit" start a confirmation dialog. Any other
                    // key just closes the menu.
                    if (key == "schedule") {
                        MaterialDialog.Builder(this)
                            .title("提示")
                            .content("确定要转日程吗？")
                            .positiveText("确定")
                            .negativeText("取消")
                            .onPositive(object : MaterialDialog.SingleButtonCallback {
                                override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                                    val bundle = Bundle().apply {
                                        // The schedule is built when the user confirms, not when
                                        // the menu is built, so it reflects the entity loaded at
                                        // that moment.
                                        putSerializable(Constants.SCHEDULE, toScheduleDetail())
                                    }
                                    ActivityUtils.startActivity(bundle,TaskToScheduleActivity::class.java, 0, 0)
                                }
                            })
                            .build()
                            .show()
                    } else if (key == "visit") {
                        MaterialDialog.Builder(this)
                            .title("提示")
                            .content("确定要转拜访吗？")
                            .positiveText("确定")
                            .negativeText("取消")
                            .onPositive(object : MaterialDialog.SingleButtonCallback {
                                override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                                    val bundle = Bundle().apply {
                                        putSerializable(Constants.VISIT, toVisitDetail())
                                        putSerializable(Constants.WEEK_TASK_ID, taskDetailEntity?.detail?.id)
                                        putString(Constants.CLIENT_ID, taskDetailEntity?.related?.client_id)
                                        putString(Constants.CLIENT_NAME, taskDetailEntity?.related?.clientname)
                                        putString(Constants.TRADE_ID, taskDetailEntity?.related?.trade_id)
                                        putString(Constants.TRADE_NAME, taskDetailEntity?.related?.trade_name)
                                        // relatedstatus is passed as text. A null status arrives
                                        // in the next screen as the text "null".
                                        putString(Constants.RELATED_STATUS, taskDetailEntity?.detail?.relatedstatus.toString())
                                    }
                                    ActivityUtils.startActivity(bundle,TaskToVisitActivity::class.java, 0, 0)
                                }
                            })
                            .build()
                            .show()
                    }
                    // This dismisses the menu right after the confirmation dialog is opened. The
                    // dialog's positive callback still runs later, on its own.
                    bottomDialog?.dismiss()
                }
            }
        }
        bottomDialog?.show()

    }

    /**
     * Copies the task title, content, related client, project and contact, and end time into a new
     * ScheduleDetail. The begin time is set to the current moment.
     */
    private fun toScheduleDetail(): ScheduleDetail {
        val scheduleDetail = ScheduleDetail()
        scheduleDetail.title = taskDetailEntity?.detail?.title
        scheduleDetail.more = taskDetailEntity?.detail?.content
        scheduleDetail.client_id = taskDetailEntity?.related?.client_id
        scheduleDetail.pro_id = taskDetailEntity?.related?.pro_id
        scheduleDetail.contact_ids = taskDetailEntity?.related?.contact_ids
        scheduleDetail.client_name = taskDetailEntity?.related?.clientname
        scheduleDetail.pro_name = taskDetailEntity?.related?.name
        scheduleDetail.contact_name = taskDetailEntity?.detail?.contact_name
        // The begin time is epoch milliseconds as text, for example "1700000000000".
        scheduleDetail.begin_time = System.currentTimeMillis().toString()
        scheduleDetail.end_time = taskDetailEntity?.detail?.end_time

        //仅相关人员
        scheduleDetail.priv_type = "2"
        scheduleDetail.priv_name ="仅相关人员"
        scheduleDetail.ahead_time = "0"
        // Stores the task id so the created schedule stays linked to this task.
        scheduleDetail.task_id = taskDetailEntity?.detail?.id
        return scheduleDetail
    }

    /**
     * Fills the shared visitEditInfoEntity from the loaded detail and returns that same object.
     */
    private fun toVisitDetail(): VisitEditInfoEntity {
        // A related status of "3" or "4" blanks the project and client fields. Any other value,
        // including null, copies them from the entity. For example, status 2 keeps the client from
        // the detail.
        if (taskDetailEntity?.detail?.relatedstatus.toString() == "3" || taskDetailEntity?.detail?.relatedstatus.toString() == "4") {
            visitEditInfoEntity.project_id = ""
            visitEditInfoEntity.project_name = ""
            visitEditInfoEntity.client_id = ""
            visitEditInfoEntity.client_name = ""
        } else {
            visitEditInfoEntity.project_id = taskDetailEntity?.related?.pro_id.toString()
            visitEditInfoEntity.project_name = taskDetailEntity?.related?.name?:""
            visitEditInfoEntity.client_id = taskDetailEntity?.detail?.client_id.toString()
            visitEditInfoEntity.client_name = taskDetailEntity?.detail?.clientname.toString()
        }
        // The list is cleared first because the object is reused. Without this, each conversion
        // would add the contact again.
        visitEditInfoEntity.contactList.clear()
        // At most one Member is added. It carries the whole contact_name and contact_ids values,
        // not one entry per contact.
        if (!taskDetailEntity?.detail?.contact_name.isNullOrEmpty()) {
            val member = Member()
            member.name = taskDetailEntity?.detail?.contact_name
            member.id = taskDetailEntity?.detail?.contact_ids
            visitEditInfoEntity.contactList.add(member)
        }
        // The visit date is the task's end time.
        visitEditInfoEntity.visit_date=taskDetailEntity?.detail?.end_time
        return visitEditInfoEntity
    }

    companion object {
        const val SELECT_EXPERT = 1
    }


    /**
     * Each of the three subscribers runs on the main thread and simply reloads the detail.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnTaskToScheduleSuccess(event: Event.OnTaskToScheduleSuccess) {
        startLoad()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnRefreshTaskDetail(event: Event.OnRefreshTaskDetail) {
        startLoad()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun EditeTaskRefreshTaskDetail(event: Event.EditeTaskRefreshTaskDetail) {
        startLoad()
    }

    /**
     * Puts the status view into its loading state before the request. The result arrives later
     * through refreshComplete or refreshFail.
     */
    override fun startLoad() {
        statusView.onLoad()
        detailViewModel.loadDetail(taskId)
    }

    /**
     * If the extras are missing, taskId stays null and no error is raised here.
     */
    private fun getData() {
        intent?.let {
            val bundle = it.extras
            bundle?.run {
                taskId = getString(Constants.TASK_ID)
            }
        }
    }

}
