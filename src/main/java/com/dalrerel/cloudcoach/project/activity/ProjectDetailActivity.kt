/*
 * Shows one project's details, split across a row of tabs and a set of fragments that all sit in
 * one container. getData reads the project id from the launch extras or the saved state, then
 * passProjectIdToFragments hands it on. onResume starts the first load and refreshes on every
 * later resume. ProjectDetailViewModel and ProjectCarryDownListViewModel report their results
 * through the view callbacks this activity implements, which push the data into the fragments and
 * the menu. EventBus subscribers at the end reload or switch tabs when other screens report
 * changes, so the project id must be set before any load or fragment hand-off runs.
 */
package com.dalrerel.cloudcoach.project.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.tabs.TabLayout
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.coach.fragment.ProjectCoachListFragment
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.interface_.Loading
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.model.Member
import com.dalrerel.cloudcoach.comm.view.AddView
import com.dalrerel.cloudcoach.comm.view.DelView
import com.dalrerel.cloudcoach.comm.view.LoadSucessView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.comm.view.ShareItemView
import com.dalrerel.cloudcoach.im.Im
import com.dalrerel.cloudcoach.im.model.Group
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.im.widget.LoadingDialog
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.project.adapter.ProjectDetailShareListAdapter
import com.dalrerel.cloudcoach.project.fragment.ProjectActionPlanListFragment
import com.dalrerel.cloudcoach.project.fragment.ProjectAnalysisDetailFragment
import com.dalrerel.cloudcoach.project.fragment.ProjectCompetitorListFragment
import com.dalrerel.cloudcoach.project.fragment.ProjectDetailBaseFragment
import com.dalrerel.cloudcoach.project.fragment.ProjectFollowupNewFragment
import com.dalrerel.cloudcoach.project.fragment.ProjectLogFragment
import com.dalrerel.cloudcoach.project.model.ProjectCloseInfoModel
import com.dalrerel.cloudcoach.project.model.ProjectCustomBean
import com.dalrerel.cloudcoach.project.model.ProjectDetailBean
import com.dalrerel.cloudcoach.project.model.ProjectDetailShareEntity
import com.dalrerel.cloudcoach.project.model.ProjectStatusEntity
import com.dalrerel.cloudcoach.project.view.ProjectCloseView
import com.dalrerel.cloudcoach.project.view.ProjectCoachView
import com.dalrerel.cloudcoach.project.view.ProjectCopyView
import com.dalrerel.cloudcoach.project.view.ProjectDetailView
import com.dalrerel.cloudcoach.project.view.ProjectForwardView
import com.dalrerel.cloudcoach.project.view.ProjectGroupView
import com.dalrerel.cloudcoach.project.viewmodel.ProjectCarryDownListViewModel
import com.dalrerel.cloudcoach.project.viewmodel.ProjectDetailViewModel
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.utils.Preference
import com.dalrerel.cloudcoach.visit.fragment.ProjectAuditDetailFragment
import com.dalrerel.cloudcoach.visit.fragment.ProjectVisitListFragment
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.RecycleViewDivider
import com.dalrerel.cloudcoach.widget.StatusView
import com.dalrerel.cloudcoach.widget.menudialog.MenuDialog
import com.umeng.analytics.MobclickAgent

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The many view interfaces let the view models and the other screens call back into this one
 * activity, so each success or failure arrives as one of the methods below.
 */
class ProjectDetailActivity : BaseActivity(), ShareItemView<ProjectDetailShareEntity>, ProjectDetailView, Loading, ProjectCopyView, ProjectCloseView, ProjectForwardView, ProjectGroupView, ProjectCoachView, DelView, AddView, RefreshItemView<Map<String, Any>>, LoadSucessView, RefreshListView<ProjectCustomBean> {
    /**
     * Holds the list from the most recent team dialog, and is replaced each time
     * refreshShareComplete opens a new one.
     */
    var currentListView: RecyclerView? = null
    /**
     * Last root-view height seen by the global layout listener in initView; 0 means nothing has
     * been measured yet.
     */
    var lastScreenHeight = 0

    /**
     * Written only by getData, which prefers Constants.ID and falls back to Constants.PROJECT_ID;
     * it stays null until an extras bundle has been read.
     */
    var projectId: String? = null
        private set

    /**
     * Last custom-field groups received, kept so refreshComplete can count their rows.
     */
    private var customList: List<ProjectCustomBean>? = null
    /**
     * Each fragment is created on first access. initView adds all of them except
     * projectCoachListFragment, which only the coachButton branch of selectTab shows.
     */
    private val projectDetailBaseFragment: ProjectDetailBaseFragment by lazy {
        ProjectDetailBaseFragment()
    }
    private val projectCoachListFragment: ProjectCoachListFragment by lazy {
        ProjectCoachListFragment()
    }
    private val projectAnalysisFragment: ProjectAnalysisDetailFragment by lazy {
        ProjectAnalysisDetailFragment()
    }
    private val projectVisitListFragment: ProjectVisitListFragment by lazy {
        ProjectVisitListFragment()
    }
    private val projectActionPlanListFragment: ProjectActionPlanListFragment by lazy {
        ProjectActionPlanListFragment()
    }
    private val projectCompetitorListFragment: ProjectCompetitorListFragment by lazy {
        ProjectCompetitorListFragment()
    }
    private val projectFollowUpRecordFragment: ProjectFollowupNewFragment by lazy {
        ProjectFollowupNewFragment()
    }

    /**
     * Latest non-null detail received; the menu's permission checks and the event filters read it,
     * and it is null until the first load succeeds.
     */
    var projectDetailBean: ProjectDetailBean? = null
    private val projectAuditDetailFragment: ProjectAuditDetailFragment by lazy {
        ProjectAuditDetailFragment()
    }
    private val projectLogFragment: ProjectLogFragment by lazy {
        ProjectLogFragment()
    }
    /**
     * Button id of the tab chosen last, starting at the detail tab; selectTab and the reselect
     * listener keep it up to date.
     */
    private var lastCheckId = R.id.detailButton

    /**
     * Built on first use with this activity as its view, so carry-down results arrive in
     * onAddSuccess or onAddFail.
     */
    internal val projectCarryDownListViewModel: ProjectCarryDownListViewModel by lazy {
        ProjectCarryDownListViewModel(this@ProjectDetailActivity)
    }

    /**
     * Drives every detail load and action on this screen and reports back through the callbacks
     * here; it is also the source of the cached template, custom list and message counts read
     * below.
     */
    val detailViewModel: ProjectDetailViewModel by lazy {
        ProjectDetailViewModel(this@ProjectDetailActivity)
    }

    //项目团队
    override fun refreshShareComplete(t: ProjectDetailShareEntity?) {
        // Wraps the partners between a top and a bottom sentinel entry; a null entity or partner
        // list makes the !! throw before anything is shown.
        val list = arrayListOf<ProjectDetailShareEntity.PartnerEntity>()
        val top = ProjectDetailShareEntity.PartnerEntity()
        top.top = true
        val bottom = ProjectDetailShareEntity.PartnerEntity()
        bottom.bottom = true
        list.add(top)
        list.addAll(t?.partners!!)
        list.add(bottom)
        // The team dialog opens only when is_apportion prints as "1"; otherwise the method returns
        // without showing anything.
        if (t?.is_apportion?.toString() == "1") {
            val view = LayoutInflater.from(this).inflate(R.layout.ch_add_project_share_view, null)
            val dissMissButton = view?.findViewById<TextView>(R.id.dismissDialog)
            val submitBackButton = view?.findViewById<TextView>(R.id.sendBackButton)
            // The dialog is not cancelable, so only the dismiss button closes it.
            val dialog = MaterialDialog.Builder(this).customView(view, false).cancelable(false).show()
            currentListView = view?.findViewById<RecyclerView>(R.id.listView)!!
            currentListView?.layoutManager = LinearLayoutManager(this@ProjectDetailActivity)
            currentListView?.adapter = adapter
            // The adapter draws one split row per member, so the two sentinels stay out of it; the
            // rates it shows are shares of the team's amount.
            adapter.amount = t?.amount?.toDoubleOrNull() ?: 0.0
            // For partners [A, B] the list is [top, A, B, bottom]; the filter drops the two
            // sentinels and maps A and B to two PartnersDTO rows that carry only userid and
            // realname.
            adapter.dataList = list.filter { it.top != true && it.bottom != true }.map { member ->
                ProjectCloseInfoModel.PartnersDTO().apply {
                    userid = member.userid
                    realname = member.realname
                }
            }
            currentListView?.addItemDecoration(
                RecycleViewDivider(
                    this@ProjectDetailActivity,
                    LinearLayoutManager.HORIZONTAL,
                    1,
                    ContextCompat.getColor(this@ProjectDetailActivity, R.color.line_color)
                )
            )
            // Only the dismiss button gets a listener in this dialog.
            dissMissButton?.setOnClickListener {
                dialog.dismiss()
            }
        }
    }

    //自定义内容
    override fun refreshComplete(t: List<ProjectCustomBean>?) {
        // Counts the rows the base fragment needs: each entry with is_group "0" counts 2, and any
        // other entry counts 1 plus its field count. For example, [{is_group "0"}, {is_group "1",
        // 3 fields}] gives 2 + (1 + 3) = 6, and a null or empty list gives 0.
        customList = t
        var itemLength = 0
        var titleLength = 0
        if ((customList?.size ?: 0) > 0) {
            for (i in customList!!.indices) {
                val bean = customList?.get(i)
                if (bean?.is_group == "0") {
                    titleLength += 2
                } else {
                    itemLength += 1
                    itemLength += bean?.fields?.size ?: 0
                }
            }
        }
        projectDetailBaseFragment
            .refreshCustomData(customList, itemLength + titleLength)
    }

    override fun loadFail(t: String?) {
        AppManager.showCommDialogMessage(this, t)
    }

    //项目基础信息
    override fun refreshComplete(t: Map<String, Any>?) {
        // After the base data is set, the detail bean and custom list cached in the view model are
        // replayed through the same callbacks a fresh load uses. onLoadDetailSuccess may start a
        // refresh() of its own.
        projectDetailBaseFragment.setDetailData(t, detailViewModel.editTemplateDescEntity)
        onLoadDetailSuccess(detailViewModel.projectDetailBean)
        refreshComplete(detailViewModel.customList)
    }

    override fun refreshFail(t: String?) {
        AppManager.showCommDialogMessage(this, t)
    }

    /**
     * Passing the factory object to lazy makes it the initializer, so it runs once, on the first
     * access to adapter.
     */
    internal val adapter: ProjectDetailShareListAdapter by lazy(ShareListAdapterFactory(this))

    /**
     * Reloads the project after a carry-down so the detail shows the new state, then toasts
     * success.
     */
    override fun onAddSuccess(t: Any?) {
        refresh()
        ToastUtils.alert(this, "结转成功")
    }

    override fun onAddFail(t: String?) {
        ToastUtils.alert(this, "结转失败")
    }

    /**
     * After a delete, the project no longer exists, so confirming the dialog closes this screen.
     */
    override fun onDelSuccess(t: Any?) {
        MaterialDialog.Builder(this).title("提示")
            .content("删除成功")
            .positiveText("我知道了")
            .onPositive { _, _ ->
                finish()
            }.build()
            .show()
    }

    override fun onForwardFail(t: String?) {
        MaterialDialog.Builder(this).title("转移失败")
            .content(t ?: "")
            .positiveText("我知道了")
            .build()
            .show()
    }

    override fun onDelFail(t: String?) {
        MaterialDialog.Builder(this).title("删除失败")
            .content(t ?: "")
            .positiveText("我知道了")
            .build()
            .show()
    }

    override fun onQueryCoachFail(t: String?) {
        AppManager.showCommDialogMessage(this, t)
    }

    override fun onGetProjectGroupFail(t: String?) {
        MaterialDialog.Builder(this).title("获取信息失败")
            .content(t ?: "")
            .positiveText("我知道了")
            .build()
            .show()
    }

    /**
     * Besides the message, the status view is switched to its failure state, ending the loading
     * state set by startLoad.
     */
    override fun onLoadDetailFail(t: String?) {
        AppManager.showCommDialogMessage(this, t)
        statusView.onFail()
    }

    override fun onQueryCloseStatusFail(msg: String?) {
        MaterialDialog.Builder(this).title("请求失败")
            .content("${msg}")
            .positiveText("我知道了")
            .build()
            .show()
    }

    override fun onCLoseFail(msg: String?) {
        MaterialDialog.Builder(this).title("关闭失败")
            .content("${msg}")
            .positiveText("我知道了")
            .build()
            .show()
    }

    override fun onReopenFail(msg: String?) {
        MaterialDialog.Builder(this).title("打开失败")
            .content("${msg}")
            .positiveText("我知道了")
            .build()
            .show()
    }

    override fun onCopyFail(t: String?) {
        MaterialDialog.Builder(this).title("复制失败")
            .content("$t")
            .positiveText("我知道了")
            .build()
            .show()
    }

    override fun onCLoseSuccess(s: String?) {
    }

    /**
     * Confirming opens the project detail again for the id the reopen call returned.
     */
    override fun onReopenSuccess(s: String?) {
        MaterialDialog.Builder(this).title("提示")
            .content("重新打开成功")
            .positiveText("我知道了")
            .onPositive { _, _ ->
                AppManager.gotoProjectDetail(s)
            }.build()
            .show()
    }


    /**
     * t is the id of the new copy; confirming opens its detail screen, and cancelling stays here.
     */
    override fun onCopySuccess(t: String?) {
        MaterialDialog.Builder(this@ProjectDetailActivity).title("提示")
            .content("复制成功，是否立即查看？")
            .positiveText("确定")
            .negativeText("取消")
            .onPositive { _, _ ->
                AppManager.gotoProjectDetail(this@ProjectDetailActivity, t)
            }
            .build()
            .show()
    }

    override fun onGetProjectGroupSuccess(group: Group?) {
        // The loading dialog is shown before the pull starts. The pull runs on a new thread, and
        // its result is delivered on the main thread to GroupConversationObserver.
        LoadingDialog.getInstance(this).show()
        Im.getInstance().pullData?.pull()
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribeOn(Schedulers.newThread())?.subscribe(GroupConversationObserver(this, group))
    }

    /**
     * Each status adds its title at position i and its key under the string form of i, with null
     * fields becoming empty strings. For example, two statuses with keys k1 and k2 give keys {"0":
     * "k1", "1": "k2"}.
     */
    override fun onQueryCloseStatusSuccess(data: List<ProjectStatusEntity>?) {
        val list = arrayListOf<String>()
        val map = hashMapOf<String, String>()
        data?.forEachIndexed { index, projectStatusEntity ->
            list.add(projectStatusEntity.status_title ?: "")
            map[index.toString()] = projectStatusEntity.status_key ?: ""
        }
        val view =
            LayoutInflater.from(getActivity())
                .inflate(R.layout.ch_project_close_dialog, null)
        MaterialDialog.Builder(this).title("关闭项目")
            .customView(view, true)
            .show()
    }

    companion object {
        const val ACTION_PLAN_TYPE_CODE = 5
        /**
         * Request code for the member picker; onActivityResult reacts only to this code.
         */
        const val REQUEST_MEMBER_CODE = 1

    }

    /**
     * Returns a new Calendar set to the current moment on every call.
     */
    fun getStartDate(): Calendar {
        val startDate = Calendar.getInstance()
        return startDate
    }

    /**
     * Like getStartDate, this builds a fresh Calendar for the current moment each time.
     */
    fun getSelectDate(): Calendar {
        val selectDate = Calendar.getInstance()
        return selectDate
    }

    private var selectTime: String = ""
    private var selectState: String = ""

    /**
     * Parses a yyyy-MM-dd string in the default time zone and returns epoch seconds as a string.
     * If parsing fails, the current time is used instead. A millisecond value longer than 10
     * digits, such as 1700000000000, is divided by 1000 to give 1700000000.
     */
    protected fun getStringToDate(time: String): String {
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
        var date: Date = Date()

        try {

            date = simpleDateFormat.parse(time)  //使用DateFormat的parse()方法，将字符串形式的日期解析生成Date型的日期变量
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        var timestamp = date.time.toString()
        if (timestamp.length > 10) {
            timestamp = (date.time / 1000).toString()
        }
        return timestamp
    }

    /**
     * Binds the returned bean first, then routes: an empty, null or "0" new_consult_id starts
     * creating a coaching record for the project's id and name, and any other value opens that
     * existing record.
     */
    override fun onQueryCoachSuccess(data: ProjectDetailBean?) {
        bindData(data)
        if (data?.new_consult_id.isNullOrEmpty()) {
            AppManager.gotoCreateCoach(data?.id, data?.name)
        } else {
            if (data?.new_consult_id == "0") {
                AppManager.gotoCreateCoach(data.id, data.name)
            } else {
                AppManager.gotoViewCoachDetail(data?.new_consult_id)
            }
        }
    }

    /**
     * After a transfer the project belongs to someone else, so confirming closes this screen.
     */
    override fun onForwardSuccess() {
        MaterialDialog.Builder(this).title("提示")
            .content("转移成功")
            .positiveText("我知道了")
            .onPositive { _, _ ->
                finish()
            }.build()
            .show()
    }

    /**
     * A null bean keeps the previous projectDetailBean, but the status view still shows success
     * and the menu check still runs on the older bean. The menu is hidden when audit_status is "0"
     * and shown otherwise.
     */
    override fun onLoadDetailSuccess(t: ProjectDetailBean?) {
        statusView.onSuccess()
        if (t != null) {
            projectDetailBean = t
            bindData(t)
        }
        if (projectDetailBean?.audit_status == "0") {
            menu.visibility = View.GONE
        } else {
            menu.visibility = View.VISIBLE
        }
        // When the view model's readCacheData flag is set, a refresh() follows this delivery.
        if (detailViewModel.readCacheData) {
            refresh()
        }
    }

    /**
     * The base and follow-up fragments always get the bean. The analysis and visit fragments get
     * it only when is_share_user is not "1"; for share users, the menu is made invisible and tab 3
     * (project analysis in initTabs order) is disabled instead.
     */
    private fun bindData(projectDetailBean: ProjectDetailBean?) {
        projectDetailBaseFragment.bindData(projectDetailBean)
        projectFollowUpRecordFragment.bindData(projectDetailBean)
        if (projectDetailBean?.is_share_user == "1") {
            menu.visibility = View.INVISIBLE
            tabs.getTabAt(3)?.customView?.isEnabled = false
            tabs.getTabAt(3)?.customView?.isEnabled = false
        } else {
            tabs.getTabAt(3)?.customView?.isEnabled = true
            tabs.getTabAt(3)?.customView?.isEnabled = true
            projectAnalysisFragment.bindData(projectDetailBean)
            projectVisitListFragment.bindData(projectDetailBean)
        }
        // Tab 1 is the follow-up tab. Its badge becomes visible only when newMessageCount is 0 or
        // less and newRecordCount is above 0; every other case hides it.
        val messageCount = tabs.getTabAt(1)?.customView?.findViewById<View>(R.id.messageCount)
        if (detailViewModel.newMessageCount > 0) {
            messageCount?.visibility = View.INVISIBLE
        } else if (detailViewModel.newRecordCount > 0) {
            messageCount?.visibility = View.VISIBLE
        } else {
            messageCount?.visibility = View.INVISIBLE
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_activity_project_detail
    }

    /**
     * Extras come from the saved state when there is one, otherwise from the intent, so projectId
     * is known before the fragments receive it below.
     */
    override fun initView(savedInstanceState: Bundle?) {
        backButton.visibility = View.VISIBLE
        titleBar.text = "项目详情"
        // The chat button appears only when the stored canUseAi preference equals 1.
        if (Preference.getInstance(this).canUseAi == 1) {
            detailChartButton.visibility = View.VISIBLE
        } else {
            detailChartButton.visibility = View.GONE
        }
        statusView.bindView(this)
        if (savedInstanceState != null) {
            Log.d("********************", "savedInstanceState not null")
            getData(savedInstanceState)
        } else {
            getData(intent.extras)
        }
        rightView.visibility = View.VISIBLE
        menu.visibility = View.VISIBLE
        // The menu is built on each click from the current projectDetailBean, so entries follow
        // the latest permissions; with no bean loaded yet, the dialog has no entries.
        menu.setOnClickListener {
            val dialog = MenuDialog(this)
            if (projectDetailBean?.canCopyPro() == true) {
                dialog.addMenu(R.mipmap.ch_project_copy_ico, "复制", CopyProjectCommand(this))
            }
            if (projectDetailBean?.canForward() == true) {
                dialog.addMenu(R.mipmap.ch_project_forward_ico, "转移", TransferProjectCommand(this))
            }
            if (projectDetailBean?.canDelPro() == true) {
                dialog.addMenu(R.mipmap.ch_project_del_ico, "删除", DeleteProjectCommand(this))
            }
            if (projectDetailBean?.canCarryDown() == true) {
                dialog.addMenu(R.mipmap.ch_project_carry_down, "结转", CarryDownCommand(this))
            }
            // A close_status of "0" offers closing the project, and any other value offers
            // reopening it.
            if (projectDetailBean?.canClose() == true) {
                if (projectDetailBean?.close_status == "0") {
                    dialog.addMenu(R.mipmap.ch_project_close, "关单", CloseProjectCommand(this))
                } else {
                    dialog.addMenu(R.mipmap.ch_project_close, "重新打开", ReopenProjectCommand(this))
                }
            }
            dialog.showAsDrop(menu)
        }
        backButton.setOnClickListener {
            finish()
        }
        // Project ids are handed over before the fragments are added.
        passProjectIdToFragments()
        // All eight fragments go into the same container with tags that match their field names,
        // and the base fragment is shown first.
        addFragment(R.id.fragmentView, projectDetailBaseFragment, "projectDetailBaseFragment")
        addFragment(R.id.fragmentView, projectActionPlanListFragment, "projectActionPlanListFragment")
        addFragment(R.id.fragmentView, projectAnalysisFragment, "projectAnalysisFragment")
        addFragment(R.id.fragmentView, projectVisitListFragment, "projectVisitListFragment")
        addFragment(R.id.fragmentView, projectCompetitorListFragment, "projectCompetitorListFragment")
        addFragment(R.id.fragmentView, projectFollowUpRecordFragment, "projectFollowUpRecordFragment")
        addFragment(R.id.fragmentView, projectAuditDetailFragment, "projectAuditDetailFragment")
        addFragment(R.id.fragmentView, projectLogFragment, "projectLogFragment")

        showFragment(projectDetailBaseFragment)
        // Tabs must exist before getTabAt can select them. Index 6 is the audit tab and index 1
        // the follow-up tab; when both extras match, the follow-up selection comes last and wins.
        initTabs()
        if (fromAudit == "1") {
            tabs.getTabAt(6)?.select()
        }
        if (pushFollowUp == "followUp") {
            tabs.getTabAt(1)?.select()
        }
        detailChartButton.setOnClickListener {
            MobclickAgent.onEvent(this, "projectChat")
            detailViewModel.getProjectGroup(projectId)
        }
        // The status view stays in loading state until onLoadDetailSuccess or onLoadDetailFail.
        statusView.onLoad()
        val contentView = window.decorView

        //记录窗口根布局高度的变化
        contentView.viewTreeObserver
            .addOnGlobalLayoutListener(
                object : ViewTreeObserver.OnGlobalLayoutListener {
                    // The first layout pass only stores the height. Later passes return early when
                    // the height is unchanged, and otherwise store the new value.
                    override fun onGlobalLayout() {
                        val screenHeight = contentView.rootView.height

                        if (lastScreenHeight == 0) {
                            lastScreenHeight = screenHeight
                            return
                        }
                        if (lastScreenHeight == screenHeight) {
                            return
                        }
                        lastScreenHeight = screenHeight
                    }
                }
            )
    }

    /**
     * Dispatches on the button id stored as a tab tag; a null or unmatched id does nothing. The
     * top bar is shown only for the detail and coach tabs. The tool bar is restored only by the
     * detail tab, hidden by the coach, plan, analyse and action-plan tabs, and left as it is by
     * the others.
     */
    fun selectTab(tabId: Int?) {
        when (tabId) {
            R.id.detailButton -> {
                lastCheckId = tabId!!
                showTopBar()
                showToolBar()
                showFragment(projectDetailBaseFragment)
                MobclickAgent.onEvent(this, "projectDetailBase")
            }
            R.id.coachButton -> {
                showTopBar()
                lastCheckId = tabId!!
                hideToolBar()
                showFragment(projectCoachListFragment)
                MobclickAgent.onEvent(this, "projectCoach")
            }
            R.id.planButton -> {
                hideTopBar()
                lastCheckId = tabId!!
                hideToolBar()
                showFragment(projectVisitListFragment)
                MobclickAgent.onEvent(this, "projectPlan")
            }
            R.id.analyseButton -> {
                hideTopBar()
                lastCheckId = tabId!!
                hideToolBar()
                showFragment(projectAnalysisFragment)
                MobclickAgent.onEvent(this, "projectAnalyze")
            }
            // The chat branch switches no fragment; like detailChartButton, it asks for the
            // project group, which then opens the chat through onGetProjectGroupSuccess.
            R.id.chartButton -> {
                lastCheckId = tabId!!
                MobclickAgent.onEvent(this, "projectChat")
                detailViewModel.getProjectGroup(projectId)
            }
            R.id.recordButton -> {
                lastCheckId = tabId!!
                hideTopBar()
                MobclickAgent.onEvent(this, "projectRecord")
                showFragment(projectFollowUpRecordFragment)
            }
            R.id.actionPlanButton -> {
                hideTopBar()
                lastCheckId = tabId!!
                hideToolBar()
                showFragment(projectActionPlanListFragment)
                MobclickAgent.onEvent(this, "projectPlan")
            }
            R.id.auditButton -> {
                lastCheckId = tabId!!
                hideTopBar()
                MobclickAgent.onEvent(this, "projectAudit")
                showFragment(projectAuditDetailFragment)
            }
            R.id.competitorButton -> {
                lastCheckId = tabId!!
                hideTopBar()
                MobclickAgent.onEvent(this, "competitorButton")
                showFragment(projectCompetitorListFragment)
            }
            R.id.logsButton -> {
                lastCheckId = tabId!!
                hideTopBar()
                MobclickAgent.onEvent(this, "logsButton")
                showFragment(projectLogFragment)
            }
        }
    }

    /**
     * titles and ids are parallel arrays: the tab at index i shows titles[i], and its custom view
     * is tagged with ids[i], which the listeners pass to selectTab. Reordering one array without
     * the other sends tabs to the wrong fragment, and the fixed indices used elsewhere (1, 3, 6)
     * depend on this order.
     */
    private fun initTabs() {
        tabs.tabMode = TabLayout.MODE_SCROLLABLE
        tabs.setSelectedTabIndicatorColor(resources.getColor(R.color.white))
        val titles = arrayOf("项目概况", "跟进记录", "竞争对手", "项目分析",  "行动计划", "拜访计划", "审核信息", "操作日志")
        val ids = arrayOf(R.id.detailButton, R.id.recordButton, R.id.competitorButton, R.id.analyseButton, R.id.actionPlanButton, R.id.planButton, R.id.auditButton, R.id.logsButton)
        for (i in titles.withIndex()) {
            val tab = tabs.newTab().setText(i.value)
            val view = LayoutInflater.from(getActivity())
                .inflate(R.layout.ch_project_tab_item, null)
            val title = view.findViewById<TextView>(com.necer.R.id.title)
            val icon = view.findViewById<ImageView>(R.id.icon)
            view.setTag(ids[i.index])
            when (i.index) {
                0 -> icon.setImageResource(R.mipmap.ch_base_info_ico)
                1 -> icon.setImageResource(R.mipmap.ch_flowup_ico)
                2 -> icon.setImageResource(R.mipmap.competitornormal)
                3 -> icon.setImageResource(R.mipmap.ch_project_analyse_ico)
                4 -> icon.setImageResource(R.mipmap.ch_plan_ico)
                5 -> icon.setImageResource(R.mipmap.ch_visit_ico)
                6 -> icon.setImageResource(R.mipmap.ch_audit_ico)
                7 -> icon.setImageResource(R.mipmap.ch_option_log)
            }
            title.text = i.value
            tab.customView = view
            tabs.addTab(tab)
            // The listener is attached only after the loop, so the first tab, selected
            // automatically when added, gets no onTabSelected call; its green tint is applied here
            // by hand.
            if (i.index == 0) {
                icon?.setColorFilter(Color.rgb(60, 180, 80), PorterDuff.Mode.SRC_IN)
                title?.setTextColor(Color.rgb(60, 180, 80))
            }
        }
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
                // Reselecting runs selectTab again for the same id, falling back to the detail tab
                // when the tag is missing.
                lastCheckId = tab?.customView?.tag as? Int ?: R.id.detailButton
                selectTab(tab?.customView?.tag as? Int ?: R.id.detailButton)
            }

            // Clears the green tint and restores the default text colour on the tab being left.
            override fun onTabUnselected(tab: TabLayout.Tab?) {
                tab?.customView?.apply {
                    findViewById<ImageView>(R.id.icon)?.colorFilter = null
                    findViewById<TextView>(R.id.title)?.setTextColor(resources.getColor(R.color.default_text))
                }
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.customView?.apply {
                    findViewById<ImageView>(R.id.icon)?.setColorFilter(Color.rgb(60, 180, 80), PorterDuff.Mode.SRC_IN)
                    findViewById<TextView>(R.id.title)?.setTextColor(Color.rgb(60, 180, 80))
                }
                // A tab without an Int tag passes null, which selectTab ignores.
                selectTab(tab?.customView?.tag as? Int)
            }
        })
    }

    /**
     * The menu stays hidden until onLoadDetailSuccess decides its visibility. When the launch
     * carried a message id, the view model is also told about that message.
     */
    override fun startLoad() {
        statusView.onLoad()
        menu.visibility = View.INVISIBLE
        detailViewModel.loadDetail(projectId)
        if (!messageID.isNullOrEmpty()) {
            detailViewModel.editeMessage(messageID)
        }
    }

    /**
     * Reloads through the view model; results come back through refreshComplete and the other
     * callbacks, not through a return value.
     */
    fun refresh() {
        detailViewModel.refresh(projectId)
    }

    /**
     * Each of these getters calls findViewById on every access rather than caching the view.
     */
    private val statusView: StatusView get() = findViewById(R.id.statusView)
    private val menu: ClickImageView get() = findViewById(R.id.menu)
    private val backButton: ClickImageView get() = findViewById(R.id.backButton)
    private val tabs: TabLayout get() = findViewById(R.id.tabs)
    private val titleBar: NormalTextView get() = findViewById(R.id.titleBar)
    private val rightView: LinearLayout get() = findViewById(R.id.rightView)
    private val detailChartButton: ImageView get() = findViewById(R.id.detailChartButton)
    private val top_title_view: RelativeLayout get() = findViewById(R.id.top_title_view)

    private fun hideTopBar() {
        top_title_view.visibility = View.GONE
    }

    private fun showTopBar() {
        top_title_view.visibility = View.VISIBLE
    }

    private fun hideToolBar() {
        backButton.visibility = View.INVISIBLE
        rightView.visibility = View.INVISIBLE
    }

    private fun showToolBar() {
        backButton.visibility = View.VISIBLE
        rightView.visibility = View.VISIBLE
    }

    /**
     * When is_auto_item_coding is "1", the code field is hidden, only a name is required, and an
     * empty code is sent. Otherwise both name and code must be non-empty. The dialog closes only
     * after a valid submit or the dismiss button.
     */
    fun copyProject() {
        val view = LayoutInflater.from(this).inflate(R.layout.ch_add_project_code_view, null)
        val dissMissButton = view?.findViewById<TextView>(R.id.dismissDialog)
        val submitBackButton = view?.findViewById<TextView>(R.id.sendBackButton)
        val inputProject = view?.findViewById<TextView>(R.id.inputProject)
        val inputCode = view?.findViewById<TextView>(R.id.inputCode)
        val projectCode = view?.findViewById<TextView>(R.id.projectCode)
        if (projectDetailBean?.is_auto_item_coding == "1") {
            inputCode?.visibility = View.GONE
            projectCode?.visibility = View.GONE
        } else {
            inputCode?.visibility = View.VISIBLE
            projectCode?.visibility = View.VISIBLE
        }
        val dialog = MaterialDialog.Builder(this@ProjectDetailActivity).customView(view, false).cancelable(false).show()
        dissMissButton?.setOnClickListener { dialog.dismiss() }
        submitBackButton?.setOnClickListener {
            if (projectDetailBean?.is_auto_item_coding == "1") {
                if (inputProject != null && inputProject.text?.length == 0) {
                    AppManager.showCommDialogMessage(this@ProjectDetailActivity, "项目名称不能为空！")
                } else {
                    detailViewModel.copyProject(projectId, inputProject?.text.toString(), "")
                    dialog.dismiss()
                }
            } else {
                if (inputProject != null && inputProject.text?.length == 0) {
                    AppManager.showCommDialogMessage(this@ProjectDetailActivity, "项目名称不能为空！")
                } else if (inputCode != null && inputCode.text?.length == 0) {
                    AppManager.showCommDialogMessage(this@ProjectDetailActivity, "项目编号不能为空！")
                } else {
                    detailViewModel.copyProject(projectId, inputProject?.text.toString(), inputCode?.text.toString())
                    dialog.dismiss()
                }
            }
        }
    }

    /**
     * Only a RESULT_OK reply from the member picker is handled. A reply without the selection
     * extra makes the cast throw. Only the first selected member is used, and the transfer starts
     * only after the user confirms.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        if (requestCode == REQUEST_MEMBER_CODE) {
            val result: ArrayList<Member> = data?.extras?.get(Constants.SELECT_DATA_KEY) as ArrayList<Member>
            if (result.isNotEmpty()) {
                MaterialDialog.Builder(this).title("提示")
                    .content("确定将项目转移给" + result[0].name + "?")
                    .positiveText("确定")
                    .negativeText("取消")
                    .onPositive { _, _ ->
                        detailViewModel.forwardProject(projectId, result[0].id)
                    }
                    .build()
                    .show()
            }
        }
    }

    /**
     * Message id from the launch extras; startLoad passes it to editeMessage when it is non-empty.
     */
    private var messageID: String? = null
    /**
     * Lets onResume run the full startLoad once and a lighter refresh on every later resume.
     */
    var isFirst: Boolean = true
    override fun loadSucessComplete(t: String?) {
    }

    override fun loadPushComplete(t: String?) {
    }

    /**
     * A null bundle leaves every field unchanged. Otherwise Constants.ID wins over
     * Constants.PROJECT_ID, and fromAudit and pushFollowUp are overwritten even when absent. A
     * saved state holds only PROJECT_ID, so restoring takes the fallback branch.
     */
    private fun getData(extras: Bundle?) {
        extras?.apply {
            val id = getString(Constants.ID)
            messageID = getString(Constants.MESSAGE_ID)
            projectId = when {
                id != null -> {
                    id
                }
                else -> {
                    getString(Constants.PROJECT_ID)
                }
            }
            fromAudit = getString(Constants.FROM_AUDIT)
            pushFollowUp = getString(Constants.MESSAGE_TYPE)
            Log.d("******************", "projectId" + projectId)
        }
    }

    private var fromAudit: String? = null
    private var pushFollowUp: String? = null

    /**
     * A new intent for the running activity replaces the project id, re-passes it to the fragments
     * and reloads. Tab selection from fromAudit or pushFollowUp happens only in initView, so it is
     * not repeated here.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        getData(intent?.extras)
        passProjectIdToFragments()
        startLoad()
    }

    /**
     * The follow-up and log fragments take non-null ids, so a missing id becomes "".
     */
    private fun passProjectIdToFragments() {
        projectVisitListFragment.projectId = projectId
        projectAuditDetailFragment.projectId = projectId
        projectActionPlanListFragment.projectId = projectId
        projectCompetitorListFragment.projectId = projectId
        projectFollowUpRecordFragment.projectId = projectId ?: ""
        projectLogFragment.setId(projectId ?: "")
    }

    /**
     * The first resume performs the full startLoad, and later resumes (for example, returning from
     * another screen) only refresh.
     */
    override fun onResume() {
        super.onResume()
        if (isFirst) {
            startLoad()
            isFirst = false
        } else {
            refresh()
        }
    }

    /**
     * initView has already read the saved state; reading it again here sets the same fields from
     * the same bundle.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        getData(savedInstanceState)
    }

    /**
     * Only the project id is saved, so the message id, audit flag and push type are not restored
     * after the process is recreated.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        Log.d("********************", "onSaveInstanceState")
        outState.putString(Constants.PROJECT_ID, projectId)
        super.onSaveInstanceState(outState)
    }

    /**
     * All subscribers run on the main thread, so they can touch views and fragments directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun audtiDetailUpdate(event: Event.AuditProjectDetailRefresh) {
        refresh()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiverPeopleUpdate(event: Event.OnSavePeopleSuccess) {
        refresh()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiverPeopleSave(event: Event.OnUpdatePeopleSuccess) {
        refresh()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiverPeopleDel(event: Event.OnDelPeopleSuccess) {
        refresh()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiverUpdateProcess(event: Event.OnUpdateProjectProcess) {
        refresh()
    }

    /**
     * Index 3 is the project analysis tab in initTabs order.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiverEditProcessClick(event: Event.OnEditProcessClick) {
        tabs.getTabAt(3)?.select()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiverUpdateProjectSuccess(event: Event.OnUpdateProjectSuccess) {
        // Events for other projects are ignored; the refresh uses the event's id, which equals the
        // loaded one.
        if (projectDetailBean?.id == event.id) {
            detailViewModel.refresh(event.id)
        }
    }

    /**
     * Shares a name with the handler above but takes a different event type, and EventBus
     * dispatches by parameter type. Besides refreshing, it asks the base fragment to replace its
     * complex-more fragment.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiverUpdateProjectSuccess(event: Event.OnReportRunSuccess) {
        if (projectDetailBean?.id == event.id) {
            detailViewModel.refresh(event.id)
            projectDetailBaseFragment.replaceComplexMoreFragment()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnCompleteProcessClick(event: Event.OnCompleteProcessClick) {
        tabs.getTabAt(3)?.select()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnAnalysisCompleteData(event: Event.OnAnalysisCompleteData) {
        // A matching event's bean is applied as if it came from a fresh detail load; an event with
        // null data returns without changes.
        if (projectDetailBean?.id == event.data?.id) {
            onLoadDetailSuccess(event.data ?: return)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnViewProjectFollowRecord(event: Event.OnViewFollowRecord) {
        refresh()
    }

    /**
     * Unlike the handlers that call refresh(), this one calls loadDetail for the current project
     * id.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNewMessage(event: Event.OnProductServiceItemBean) {
        detailViewModel.loadDetail(projectId)
    }

    /**
     * Also subscribes to OnUpdateProjectSuccess, so that one event runs both this handler and
     * onReceiverUpdateProjectSuccess. This one reloads regardless of the event's id and also
     * restarts the audit fragment's load.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnProjectCompetitorRefresh(event: Event.OnUpdateProjectSuccess) {
        detailViewModel.loadDetail(projectId)
        projectAuditDetailFragment.startLoad()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnCloseProjectCustomRefresh(event: Event.OnCloseProjectCustomRefresh) {
        detailViewModel.loadDetail(projectId)
    }
}
