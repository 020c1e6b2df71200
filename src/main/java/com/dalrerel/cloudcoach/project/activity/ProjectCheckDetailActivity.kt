/*
 * Shows one project's audit detail, split into a base-info tab and an audit-log tab. Both
 * fragments are added to one container up front, and switching tabs only changes which one is
 * shown. initView first resolves the project id from the extras and then calls startLoad, which
 * asks ProjectCheckDetailViewModel for the detail. The view model answers through refreshComplete.
 * That method stores the entity, binds both fragments, and requests the first audit task's detail,
 * which comes back through loadComplete. It also sets the edit, recall and apply controls from the
 * canedit, canrecall and canapply flags. Submit and recall also go through the view model.
 */
package com.dalrerel.cloudcoach.project.activity

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.ActivityUtils
import com.google.android.material.tabs.TabLayout
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.DelView
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.comm.view.LoadSucessView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.project.fragment.ProjectCheckProcessFragment
import com.dalrerel.cloudcoach.project.model.ProjectAuditTaskDetailEntity
import com.dalrerel.cloudcoach.project.model.ProjectCheckDetailEntity
import com.dalrerel.cloudcoach.project.viewmodel.ProjectCheckDetailViewModel
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.visit.fragment.ProjectCheckDetailBaseFragment
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.StatusView
import com.dalrerel.cloudcoach.widget.bottompopwindow.CommBottomDialog
import com.umeng.analytics.MobclickAgent
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * [审核详情]
 */
class ProjectCheckDetailActivity : BaseActivity(), RefreshItemView<ProjectCheckDetailEntity>
    , DelView
    , LoadSucessView
    , LoadItemView<ProjectAuditTaskDetailEntity> {

    private val bottomDialog: CommBottomDialog by lazy { CommBottomDialog(this) }
    private val baseInfoFragment: ProjectCheckDetailBaseFragment by lazy { ProjectCheckDetailBaseFragment() }
    private val auditLogFragment: ProjectCheckProcessFragment by lazy { ProjectCheckProcessFragment() }
    // Holds the latest entity from refreshComplete and is null until the first load. loadComplete
    // and onDelSuccess read it.
    private var projectAuditDetailEntity: ProjectCheckDetailEntity? = null
    private val detailViewModel: ProjectCheckDetailViewModel by lazy { ProjectCheckDetailViewModel(this) }
    // Set in getData before startLoad runs, and stays null when the extras hold neither ID nor
    // PROJECT_ID.
    private var id: String? = null
    private var messageID:String?=null

    // Passes the task detail to the audit-log fragment together with the stored entity, so both
    // reach it as a pair.
    override fun loadComplete(t: ProjectAuditTaskDetailEntity?) {
        auditLogFragment?.bindData(projectAuditDetailEntity, t)
    }

    override fun loadPushComplete(t: String?) {

    }

    override fun loadSucessComplete(t: String?) {

    }

    override fun loadFail(t: String?) {
        AppManager.showCommDialogMessage(this, t)
    }

    // Closes the screen only when the last loaded detail had canapply equal to 1; otherwise the
    // screen stays open.
    override fun onDelSuccess(t: Any?) {
        if (projectAuditDetailEntity?.canapply == 1) {
            finish()
        }
    }

    override fun onDelFail(t: String?) {
        AppManager.showCommDialogMessage(this, t)
    }

    override fun initView(savedInstanceState: Bundle?) {
        val activity = this@ProjectCheckDetailActivity
        val array = resources.getStringArray(R.array.project_check_detail)
        findViewById<ClickImageView>(R.id.backButton).visibility = View.VISIBLE
        findViewById<ClickImageView>(R.id.backButton).setOnClickListener {
            activity.finish()
        }
        findViewById<NormalTextView>(R.id.titleBar).text = "审核详情"
        // Adds one tab per string in R.array.project_check_detail. Tab positions 0 and 1 map to
        // the two fragments in show.
        for (i in 0..(array.size - 1)) {
            findViewById<TabLayout>(R.id.tab).addTab(findViewById<TabLayout>(R.id.tab).newTab().setText(array[i]))
        }

        findViewById<ClickImageView>(R.id.menu).setImageResource(R.mipmap.ch_client_detail_edit)
        // 编辑项目审核
        findViewById<ClickImageView>(R.id.menu).setOnClickListener{
            run {
                val bundle = Bundle()
                bundle.putString(Constants.FROMEAUDIT_EDITE, "1")
                bundle.putSerializable(Constants.PROJECT_ID, activity.id)
                bundle.putSerializable(Constants.EDITE_TEMPLATE_ENTITY, null)
                ActivityUtils.startActivity(bundle, ProjectEditActivity::class.java, 0, 0)
                MobclickAgent.onEvent(activity, "projectEdit")
            }
        }

        // 提交审核
        findViewById<Button>(R.id.apply_Button).setOnClickListener {
            run {
                activity.detailViewModel.submit(activity.id)
            }
        }
        // 撤回
        findViewById<Button>(R.id.recall_Button).setOnClickListener {
            run {
                // Recall runs only after the user confirms in this dialog; cancelling does
                // nothing.
                MaterialDialog.Builder(activity)
                        .title("温馨提示")
                        .content("确定要撤回吗？")
                        .positiveText("确定")
                        .onPositive({ _, _ ->
                            activity.detailViewModel?.recall(activity.id)
                        })
                        .negativeText("取消")
                        .show()
            }
        }

        findViewById<TabLayout>(R.id.tab).setOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // The tab position goes to show, where any index other than 1, such as a third tab
                // at 2, falls back to base info.
                val position = tab?.getPosition()
                activity.show(position)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }

            override fun onTabReselected(tab: TabLayout.Tab) {

            }
        })
        // Both fragments are added once and then toggled by show. getData must run before
        // startLoad, because loadDetail needs the resolved id.
        addFragment(R.id.fragmentContainer,baseInfoFragment,"baseInfoFragment")
        addFragment(R.id.fragmentContainer,auditLogFragment,"auditLogFragment")
        show(0)
        getData()
        startLoad()
    }

    /** 切换显示和隐藏子fragment */
    private fun show(position: Int?) {
        when (position) {
            0 -> showFragment(baseInfoFragment)
            1 -> showFragment(auditLogFragment)
            else -> showFragment(baseInfoFragment)
        }
    }

    // Each posted Event.OnUpdateProjectSuccess reloads the detail on the main thread with the same
    // id, which runs refreshComplete again.
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiverUpdateProjectSuccess(event: Event.OnUpdateProjectSuccess) {
        detailViewModel.loadDetail(id)
    }

    override fun startLoad() {
        findViewById<StatusView>(R.id.statusView).onLoad()
        detailViewModel.loadDetail(id)
        // messageID comes only from the extras; when it is present, it is also passed to
        // editeMessage on every load.
        if (messageID != null) {
            detailViewModel.editeMessage(messageID!!)
        }
    }

    private fun getData() {
        val bundle = intent.extras
        val activity = this@ProjectCheckDetailActivity
        bundle?.let {
            // ID takes precedence over PROJECT_ID. If both are present, ID is used; if ID is
            // absent, PROJECT_ID is read.
            val _curID = bundle.getString(Constants.ID)
            activity.messageID = bundle.getString(Constants.MESSAGE_ID)
            if (_curID != null) {
                activity.id =_curID
            } else {
                activity.id = bundle.getString(Constants.PROJECT_ID)
            }
        }
    }

    override fun refreshComplete(t: ProjectCheckDetailEntity?) {
        this.projectAuditDetailEntity = t

        baseInfoFragment?.bindData(t)
        auditLogFragment?.refreshTabs(t)
        // A null entity or a null audit_list counts as empty, so no task detail is requested.
        // Otherwise only the task_id of the entry at index 0 is used.
        val auditListEmpty = (t?.audit_list?.size ?: 0) == 0
        if (!auditListEmpty) {
            detailViewModel?.loadAuditTaksDetail(t?.audit_list!![0].task_id)
        }
        // The audit-log fragment gets the id and view model again after each refresh.
        auditLogFragment?.setId(id)
        auditLogFragment?.setViewModel(detailViewModel)

        // The menu uses INVISIBLE, so it keeps its space in the title bar, while the recall and
        // apply buttons below use GONE.
        if (t?.canedit == 1) {
            findViewById<ClickImageView>(R.id.menu).visibility = View.VISIBLE
        } else {
            findViewById<ClickImageView>(R.id.menu).visibility = View.INVISIBLE
        }
        if (t?.canrecall == 1) {
            findViewById<Button>(R.id.recall_Button).visibility = View.VISIBLE
        } else {
            findViewById<Button>(R.id.recall_Button).visibility = View.GONE
        }
        if (t?.canapply == 1) {
            findViewById<Button>(R.id.apply_Button).visibility = View.VISIBLE
        } else {
            findViewById<Button>(R.id.apply_Button).visibility = View.GONE
        }

        // The bottom bar is hidden only when both flags are exactly 0. When t is null, both
        // comparisons are false and the bar stays visible. For example, canapply 1 with canrecall
        // 0 shows the bar with only the apply button.
        if (t?.canapply == 0 && t?.canrecall == 0) {
            findViewById<LinearLayout>(R.id.detail_bottomView).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.detail_bottomView).visibility = View.VISIBLE
        }

        // Ends the loading state that startLoad began with onLoad.
        findViewById<StatusView>(R.id.statusView).onSuccess()
    }

    override fun refreshFail(t: String?) {

    }

    override fun getLayoutId() = R.layout.activity_project_check_new_detail
}
