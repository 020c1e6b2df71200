/*
 * Shows a project's funnel stage page: seven stage fragments in fixed layout containers, with a
 * vertical dot list on the left. initView places the fragments, reads the project ID from the
 * intent extras and then asks ProjectDetailViewModel to load the stage list. The view model is
 * built with this activity, which implements the ShareItemView callbacks. On success all seven
 * fragments are shown and each is handed the same stage entity; on failure they are hidden and a
 * message appears. A bus event reloads the page, and the title menu opens the action plan and
 * follow-up screens for the same project.
 */
package com.dalrerel.cloudcoach.project.activity

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.ShareItemView
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.project.adapter.ProjectStageDotAdapter
import com.dalrerel.cloudcoach.project.fragment.ProjectStageBehaviorFragment
import com.dalrerel.cloudcoach.project.fragment.ProjectStageInformationFragment
import com.dalrerel.cloudcoach.project.fragment.ProjectStageRequirementFragment
import com.dalrerel.cloudcoach.project.fragment.ProjectStageSalesFragment
import com.dalrerel.cloudcoach.project.fragment.ProjectStageStandardFragment
import com.dalrerel.cloudcoach.project.fragment.ProjectStageSuggestionFragment
import com.dalrerel.cloudcoach.project.fragment.ProjectStageTaskFragment
import com.dalrerel.cloudcoach.project.model.ProjectDetailStageEntity
import com.dalrerel.cloudcoach.project.viewmodel.ProjectDetailViewModel
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.menudialog.MenuDialog
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ProjectStageListActivity: BaseActivity(),ShareItemView<ProjectDetailStageEntity> {
    companion object{
        const val REQUEST_FILTER = 1 //查询功能
    }
    /**
     * Created and attached to the dot list in initView; null before that.
     */
    var manager:LinearLayoutManager? = null

    /**
     * Lazily built with this activity as its ShareItemView, so load results come back through
     * refreshShareComplete or refreshFail.
     */
    private val detailViewModel by lazy {
        ProjectDetailViewModel(this)
    }

    /**
     * Unlike the other stage fragments this one is not private; the follow-up menu entry reads its
     * currentDetail for the funnel stage id and follow-add flag.
     */
    val projectStageRequirementFragment by lazy {//需求确认阶段
        ProjectStageRequirementFragment()
    }
    private val projectStageInformationFragment by lazy {//信息沟通阶段
        ProjectStageInformationFragment()
    }
    private val projectStageTaskFragment by lazy {  //任务关怀
        ProjectStageTaskFragment()
    }
    private val projectStageStandardFragment by lazy { //行为标准
        ProjectStageStandardFragment()
    }
    private val projectStageSuggestionFragment by lazy { //成员建议
        ProjectStageSuggestionFragment()
    }
    private val projectStageBehaviorFragment by lazy { //行为数据
        ProjectStageBehaviorFragment()
    }
    private val projectStageSalesFragment by lazy {  //销售进程
        ProjectStageSalesFragment()
    }

    /**
     * Feeds the left dot list and is refilled with the stage list on every successful load.
     */
    private val adapter by lazy {
        ProjectStageDotAdapter(this)
    }

    /**
     * Starts empty; getData overwrites it with the extra, which is null when the extras exist but
     * lack PROJECT_ID.
     */
    var projectID: String? = ""

    /**
     * Runs after each successful load, including reloads from the bus event, so the fragments are
     * shown again after an earlier failure hid them.
     */
    override fun refreshShareComplete(data:ProjectDetailStageEntity?) {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.show(projectStageRequirementFragment)
        transaction.show(projectStageInformationFragment)
        transaction.show(projectStageTaskFragment)
        transaction.show(projectStageStandardFragment)
        transaction.show(projectStageSuggestionFragment)
        transaction.show(projectStageBehaviorFragment)
        transaction.show(projectStageSalesFragment)
        // A reload can finish while another screen is on top and this one's state is saved.
        transaction.commitAllowingStateLoss()
        // With null data the adapter gets a null list and the fragments are shown but none of them
        // is bound.
        adapter.setDataList(data?.stage_list?.list)
        data?.apply { projectStageRequirementFragment.bindData(this) }
        // This fragment takes a non-null ID, so a null projectID becomes an empty string here,
        // while the behavior and sales fragments receive it as it is.
        projectStageRequirementFragment.projectID = projectID ?: ""
        data?.apply { projectStageInformationFragment.bindData(this) }
        data?.apply { projectStageTaskFragment.bindData(this) }
        data?.apply { projectStageStandardFragment.bindData(this) }
        data?.apply { projectStageSuggestionFragment.bindData(this) }
        projectStageBehaviorFragment.projectID = projectID
        data?.apply { projectStageBehaviorFragment.bindData(this) }
        projectStageSalesFragment.projectID = projectID
        data?.apply  { projectStageSalesFragment.bindData(this) }
    }

    /**
     * The message text passed in is not used; the user always sees the same fixed notice.
     */
    override fun refreshFail(data:String?) {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.hide(projectStageRequirementFragment)
        transaction.hide(projectStageInformationFragment)
        transaction.hide(projectStageTaskFragment)
        transaction.hide(projectStageStandardFragment)
        transaction.hide(projectStageSuggestionFragment)
        transaction.hide(projectStageBehaviorFragment)
        transaction.hide(projectStageSalesFragment)
        transaction.commit()
        AppManager.showCommDialogMessage(this,"暂无阶段建议")
    }

    /**
     * Reads only PROJECT_ID; with no extras at all, projectID keeps its initial empty string.
     */
    private fun getData() {
        val bundle = this.intent.extras
        bundle?.apply {
            projectID = this.getString(Constants.PROJECT_ID)
        }
    }

    /**
     * The fragments are placed and projectID is read before startLoadData runs, so the request
     * carries the intent's ID and there are fragments to show or hide when the result arrives.
     */
    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ClickImageView>(R.id.backButton).visibility= View.VISIBLE
        findViewById<LinearLayout>(R.id.rightView).visibility= View.VISIBLE
        findViewById<NormalTextView>(R.id.titleBar).text = "漏斗阶段任务"
        findViewById<NormalTextView>(R.id.rightButton).visibility = View.GONE
        findViewById<ClickImageView>(R.id.filterImageView).visibility = View.GONE

        findViewById<ClickImageView>(R.id.menu).visibility = View.VISIBLE
        findViewById<ClickImageView>(R.id.menu).setOnClickListener {
            val dialog = MenuDialog(this)
            dialog.addMenu(R.mipmap.ch_project_plan_ico, "行动计划", object : MenuDialog.MenuCommand {
                override fun onClick() {
                    val bundle = Bundle()
                    bundle.putString(Constants.PROJECT_ID, projectID)
                    // Both menu entries send IS_PROJECT_STAGE as "1" together with the project ID.
                    bundle.putString(Constants.IS_PROJECT_STAGE,"1")
                    ActivityUtils.startActivity(bundle,ProjectStageActionListActivity::class.java)
                }
            })
            dialog.addMenu(R.mipmap.ch_project_follow_ico, "跟进记录", object : MenuDialog.MenuCommand {
                override fun onClick() {
                    val bundle = Bundle()
                    bundle.putString(Constants.PROJECT_ID, projectID)
                    bundle.putString(Constants.FUNNEL_STAGE_ID,projectStageRequirementFragment.currentDetail?.header?.funnel_stage_id)
                    // Before a successful bind, currentDetail is null and toString() on the null
                    // result passes the text "null" as the follow-add value.
                    bundle.putString(Constants.FUNNEL_FOLLOW_ADD, projectStageRequirementFragment.currentDetail?.auth?.follow_add.toString())
                    bundle.putString(Constants.IS_PROJECT_STAGE,"1")
                    ActivityUtils.startActivity(bundle,ProjectStageFollowUpListActivity::class.java)
                }
            })
            // The menu is anchored to the menu icon and is rebuilt on every tap.
            dialog.showAsDrop(findViewById<ClickImageView>(R.id.menu))
        }

        findViewById<ClickImageView>(R.id.backButton)?.setOnClickListener {
            finish() }
        manager = LinearLayoutManager(this)
        manager?.orientation = RecyclerView.VERTICAL
        findViewById<RecyclerView>(R.id.leftDotViewView).layoutManager = manager
        findViewById<RecyclerView>(R.id.leftDotViewView).adapter = adapter

        // The adapter receives the system status bar height in pixels, or 0 when it cannot be
        // found.
        adapter.statusBarHeight = getStatusBar_Height()
        // Each stage fragment goes into its own container, so all seven are stacked on the page at
        // once rather than swapped.
        replaceFragment(R.id.requirementView, projectStageRequirementFragment)
        replaceFragment(R.id.stageInformationView, projectStageInformationFragment)
        replaceFragment(R.id.stageTaskView, projectStageTaskFragment)
        replaceFragment(R.id.stageStandardView, projectStageStandardFragment)
        replaceFragment(R.id.stageSuggestionView, projectStageSuggestionFragment)
        replaceFragment(R.id.stageBehaviorView, projectStageBehaviorFragment)
        replaceFragment(R.id.stageSellView, projectStageSalesFragment)
        getData()
        startLoadData()
    }

    /**
     * 获取状态栏高度
     */
    private fun getStatusBar_Height(): Int {
        // Looks up the platform dimen "status_bar_height"; getIdentifier returns 0 when it is not
        // found, and the result then stays 0.
        var result = 0
        var resourceId: Int =
            this.resources?.getIdentifier("status_bar_height", "dimen", "android") ?: 0
        if (resourceId > 0) {
            result = this.resources?.getDimensionPixelSize(resourceId) ?: 0
        }
        return result
    }

    /**
     * Also used for reloads; each call sends the current projectID, which may be empty or null.
     */
    fun startLoadData(){
        detailViewModel.downLoadStageListData(projectID)
    }

    /**
     * Delivered on the main thread, so the reload and the fragment transactions it leads to run on
     * the UI thread; it only fires while this activity is registered with the event bus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnBackRefreshProjectStageItem(data: Event.OnBackRefreshProjectStageItem) {
        startLoadData()
    }

    /**
     * The layout must contain every view id looked up in initView, including the seven stage
     * containers.
     */
    override fun getLayoutId(): Int {
        return R.layout.ch_project_stage_list_activity
    }
}
