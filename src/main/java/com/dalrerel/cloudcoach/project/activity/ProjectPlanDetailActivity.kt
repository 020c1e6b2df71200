/*
 * Shows one project plan read-only and lets the user edit it, delete it or open its visit,
 * depending on permission flags. getData reads the plan id, project id and stage flag from the
 * launching intent, then startLoad asks ProjectPlanViewModel for the detail, which answers through
 * refreshComplete or refreshFail. bindData stores the bean in detailData and fills the views, and
 * the overflow menu and status button read that stored state later. Deletes report through
 * onDelSuccess/onDelFail. The page reloads when the visit screen returns, after a success dialog
 * is confirmed, and when an OnUpdateProjectPlan event arrives.
 */
package com.dalrerel.cloudcoach.project.activity

import android.os.Bundle
import android.content.Intent
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager

import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.DelView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.project.adapter.ProjectSelectedMemberAdapter
import com.dalrerel.cloudcoach.project.model.ProjectPlanItemBean
import com.dalrerel.cloudcoach.project.model.ProjectPlanTypeBean
import com.dalrerel.cloudcoach.project.view.PlanActionView
import com.dalrerel.cloudcoach.project.viewmodel.ProjectPlanViewModel
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.utils.DateUtils
import com.dalrerel.cloudcoach.visit.activity.VisitAnalysisActivity
import com.dalrerel.cloudcoach.visit.activity.VisitDetailActivity
import com.dalrerel.cloudcoach.widget.menudialog.MenuDialog

import kotlinx.android.synthetic.main.ch_project_plan_detail_activity.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 项目计划详情
 */
class ProjectPlanDetailActivity : BaseActivity(), DelView, PlanActionView,
    RefreshItemView<ProjectPlanItemBean> {
    /**
     * The last bean passed to bindData, or null until the first load succeeds; the menu and
     * changeStatus read their visit state from it.
     */
    internal var detailData: ProjectPlanItemBean? = null

    protected var planId: String? = null
    protected var projectId: String? = null

    /**
     * Created on first use; initView sets it to non-editable before it is attached to peopleList.
     */
    private val peopleAdapter by lazy { ProjectSelectedMemberAdapter(this) }

    /**
     * Receives this activity, which implements the refresh, delete and action callback interfaces
     * handled below.
     */
    internal val projectPlanViewModel by lazy { ProjectPlanViewModel(this) }

    //是否有项目阶段权限   1：有权限
    var is_projectStage: String? = ""

    override fun getLayoutId(): Int = R.layout.ch_project_plan_detail_activity

    /**
     * Load succeeded: fill the views first, then switch the status view out of its loading state.
     */
    override fun refreshComplete(t: ProjectPlanItemBean?) {
        bindData(t)
        statusView.onSuccess()
    }

    /**
     * Load failed: the status view shows its failure state and the server message is shown in a
     * dialog.
     */
    override fun refreshFail(t: String?) {
        statusView.onFail()
        AppManager.showCommDialogMessage(this, t)
    }

    override fun onCompleteFail(t: String?) {
        MaterialDialog.Builder(this)
            .title("提示信息")
            .content("操作失败")
            .positiveText("我知道了")
            .build()
            .show()
    }

    /**
     * An action succeeded; confirming the dialog reloads the plan so the page shows the new state.
     */
    override fun onCompleteSuccess(t: String?) {
        MaterialDialog.Builder(this)
            .title("提示信息")
            .content("操作成功")
            .positiveText("我知道了")
            .onPositive { _, _ ->
                startLoad()
            }
            .build()
            .show()
    }

    /**
     * The plan was deleted, so confirming the dialog closes this screen instead of reloading it.
     */
    override fun onDelSuccess(t: Any?) {
        MaterialDialog.Builder(this)
            .title("提示信息")
            .content("删除成功")
            .positiveText("我知道了")
            .onPositive { _, _ ->
                finish()
            }
            .build()
            .show()
    }

    override fun onDelFail(t: String?) {
        MaterialDialog.Builder(this)
            .title("提示信息")
            .content("删除失败")
            .positiveText("我知道了")
            .build()
            .show()
    }

    /**
     * getData must run first, because the menu handlers and the final startLoad call read planId,
     * projectId and is_projectStage.
     */
    override fun initView(savedInstanceState: Bundle?) {
        getData()

        backButton.visibility = View.VISIBLE
        backButton.setOnClickListener { finish() }
        statusView.bindView(this)

        peopleAdapter.canEdit = false
        editPlanType.setOnClickListener {
        }
        // Two-column grid with vertical scrolling turned off, so the member list does not scroll
        // inside itself.
        peopleList.layoutManager = object : GridLayoutManager(this, 2) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        peopleList.adapter = peopleAdapter
        titleBar.text = "计划详情"
        // Clears the backgrounds of the edit-style fields so they show as plain text on this
        // read-only page.
        editPlanView.background = null
        editPlanContent.background = null
        editPlanTimeView.background = null
        rightButton.visibility = View.INVISIBLE
        rightView.visibility = View.VISIBLE

        // The menu is rebuilt on every tap, so it reflects the latest detailData. If the stage
        // flag is "1" it offers edit and delete. If the visit is achieved, it offers update and
        // delete. Otherwise it offers a plain edit and delete.
        menu.setOnClickListener {
            val dialog = MenuDialog(this)
            if (is_projectStage == "1") {
                dialog.addMenu(R.mipmap.ch_product_edit_icon, "编辑", object : MenuDialog.MenuCommand {
                    override fun onClick() {
                        val bundle = Bundle()
                        bundle.putString(Constants.PLAN_ID, planId)
                        bundle.putString(Constants.PROJECT_ID, projectId)
                        // Only this stage branch passes the stage flag on to the edit screen.
                        bundle.putString(Constants.IS_PROJECT_STAGE, is_projectStage)
                        ActivityUtils.startActivity(
                            bundle,
                            ProjectPlanEditActivity::class.java, 0, 0
                        )
                    }
                })

                dialog.addMenu(R.mipmap.ch_project_del_ico, "删除", object : MenuDialog.MenuCommand {
                    override fun onClick() {
                        val builder = MaterialDialog.Builder(this@ProjectPlanDetailActivity)
                            .title("提示")
                            .content("确定要删除吗？")
                            .positiveText("确定")
                            .negativeText("取消")
                        // Deletion runs only after the user confirms, and its result comes back
                        // through onDelSuccess or onDelFail.
                        builder.onPositive { _, _ ->
                            projectPlanViewModel.del(planId)
                        }.build().show()

                    }
                })
            } else {
                //"1":已拜访
                if (detailData?.is_achieve == "1") {
                    // For an achieved visit, "update" opens the visit analysis screen for
                    // detailData.visit_id rather than the plan editor.
                    dialog.addMenu(R.mipmap.ch_product_edit_icon, "更新", object : MenuDialog.MenuCommand {
                        override fun onClick() {
                            val bundle = Bundle()
                            bundle.putString(Constants.ID, detailData?.visit_id)
                            ActivityUtils.startActivity(
                                bundle,
                                VisitAnalysisActivity::class.java, 0, 0
                            )
                        }
                    })

                    dialog.addMenu(R.mipmap.ch_project_del_ico, "删除", object : MenuDialog.MenuCommand {
                        override fun onClick() {
                            val builder = MaterialDialog.Builder(this@ProjectPlanDetailActivity)
                                .title("提示")
                                .content("确定要删除吗？")
                                .positiveText("确定")
                                .negativeText("取消")
                            builder.onPositive { _, _ ->
                                projectPlanViewModel.del(planId)
                            }.build().show()

                        }
                    })

                } else {

                    // This edit passes only the plan and project ids, with no stage flag.
                    dialog.addMenu(R.mipmap.ch_product_edit_icon, "编辑", object : MenuDialog.MenuCommand {
                        override fun onClick() {
                            val bundle = Bundle()
                            bundle.putString(Constants.PLAN_ID, planId)
                            bundle.putString(Constants.PROJECT_ID, projectId)
                            ActivityUtils.startActivity(
                                bundle,
                                ProjectPlanEditActivity::class.java, 0, 0
                            )

                        }
                    })

                    dialog.addMenu(R.mipmap.ch_project_del_ico, "删除", object : MenuDialog.MenuCommand {
                        override fun onClick() {
                            val builder = MaterialDialog.Builder(this@ProjectPlanDetailActivity)
                                .title("提示")
                                .content("确定要删除吗？")
                                .positiveText("确定")
                                .negativeText("取消")
                            builder.onPositive { _, _ ->
                                projectPlanViewModel.del(planId)
                            }.build().show()
                        }
                    })
                }
            }

            // Shows the menu anchored below the menu view.
            dialog.showAsDrop(menu)
        }

        // This is the starting listener; bindData replaces it according to save_auth on each load.
        statusButton.setOnClickListener { changeStatus() }

        rightButton.setOnClickListener {
            val bundle = Bundle()
            bundle.putString(Constants.PLAN_ID, planId)
            bundle.putString(Constants.PROJECT_ID, projectId)
            ActivityUtils.startActivity(bundle, ProjectPlanEditActivity::class.java, 0, 0)
        }

        startLoad()
    }

    //未完成时打开对应的拜访详情
    private fun changeStatus() {
        //"1":已拜访
        if (detailData?.is_achieve != "1") {
            // Runs only when the visit is not achieved, including when no data has loaded yet. The
            // visit detail is started for a result with VISIT_DETAIL_TYPE_CODE, and
            // onActivityResult reloads this page when it returns.
            val bundle = Bundle()
            val intent = Intent()
            bundle.putString(Constants.ID, detailData?.visit_id)
            intent.putExtras(bundle)
            intent.setClass(this, VisitDetailActivity::class.java)
            startActivityForResult(intent, VISIT_DETAIL_TYPE_CODE)
        }
    }

    /**
     * Reloads after any returning activity, without checking the request or result code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        startLoad()
    }

    /**
     * Any missing extra leaves its field null. A null stage flag is not "1", so startLoad then
     * uses the plain detail request.
     */
    private fun getData() {
        val extras: Bundle? = intent.extras
        planId = extras?.getString(Constants.PLAN_ID)
        projectId = extras?.getString(Constants.PROJECT_ID)
        is_projectStage = extras?.getString(Constants.IS_PROJECT_STAGE)
    }

    /**
     * The stage flag picks the request: "1" loads the funnel detail and anything else loads the
     * plain plan detail, both keyed by planId.
     */
    override fun startLoad() {
        statusView.onLoad()
        if (is_projectStage == "1") {
            projectPlanViewModel.loadProjectFunnelDetail(planId)
        } else {
            projectPlanViewModel.loadDetail(planId)
        }
    }

    private fun bindData(t: ProjectPlanItemBean?) {
        detailData = t
        peopleAdapter.setDataList(t?.peopleList)
        // overtime is treated as seconds and converted to milliseconds for formatting, with null
        // giving 0. For example, 86400 becomes 86400000.
        editPlanTime.text = DateUtils.formatTimeYMD((t?.overtime?.toLong() ?: 0) * 1000)
        // Keeps the millisecond value on the view next to its formatted text.
        editPlanTime.tag = (t?.overtime?.toLong() ?: 0) * 1000
        // Rebuilds the plan type as a bean holding its id and name, and stores it on editPlanType
        // as the tag.
        val projectPlanTypeBean = ProjectPlanTypeBean()
        projectPlanTypeBean.id = t?.action_style
        projectPlanTypeBean.name = t?.action_style_name
        editPlanType.text = t?.action_style_name
        editPlanType.tag = projectPlanTypeBean
        editPlanContent.text = t?.action_target
        // detailData was just set to t, so the label matches the bean being bound.
        val statusText = if (detailData?.is_achieve == "1") "已完成" else "查看拜访"
        statusButton.text = statusText
        textProjectName.text = t?.pro_name
        //"0":没有权限更新
        if (t?.save_auth == "0") {
            // A save_auth of "0" hides the menu and the status marker and replaces the status
            // button listener with an empty one. Any other value, including null, restores them
            // and reattaches changeStatus.
            menu.visibility = View.GONE
            canChangeStatus.visibility = View.GONE
            statusButton.setOnClickListener {
            }
        } else {
            menu.visibility = View.VISIBLE
            canChangeStatus.visibility = View.VISIBLE
            statusButton.setOnClickListener { changeStatus() }
        }
    }

    /**
     * Delivered on the main thread, so startLoad can touch the views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiverUpdate(event: Event.OnUpdateProjectPlan) {
        startLoad()
    }

    companion object {
        /**
         * Request code for the visit detail screen. onActivityResult reloads without comparing
         * against it.
         */
        const val VISIT_DETAIL_TYPE_CODE = 5
    }
}
