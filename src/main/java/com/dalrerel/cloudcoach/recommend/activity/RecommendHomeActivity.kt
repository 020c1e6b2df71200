/*
 * Shows recommendation lists as tabs. The view model loads title records, and loadComplete turns
 * each record into a tab backed by a RecommendListFragment in a ViewPager2; selecting a tab
 * refreshes that fragment with its record. EventBus events on the main thread drive the follow-up
 * flows: confirming an item opens the task editor, and a task-created event stores its field map
 * in itemMap and offers a schedule or visit conversion. Rejecting an item sends the view model's
 * cancel request. currentIndex, currentFragment, isRefresh and isDelete are the shared state that
 * link tab selection to these flows.
 */
package com.dalrerel.cloudcoach.recommend.activity

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.ActivityUtils
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseListActivity
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.DelView
import com.dalrerel.cloudcoach.comm.view.LoadListView
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.recommend.fragment.RecommendListFragment
import com.dalrerel.cloudcoach.recommend.model.RecommendTitleListModel
import com.dalrerel.cloudcoach.recommend.viewmodel.RecommendTitleViewModel
import com.dalrerel.cloudcoach.schedule.model.ScheduleDetail
import com.dalrerel.cloudcoach.task.activity.TaskEditeRecommendActivity
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.visit.model.VisitEditInfoEntity
import com.dalrerel.cloudcoach.weekly.activity.TaskToScheduleActivity
import com.dalrerel.cloudcoach.weekly.activity.TaskToVisitActivity
import com.dalrerel.cloudcoach.widget.bottompopwindow.CommBottomDialog
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_recommend_list.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.Serializable

class RecommendHomeActivity : BaseListActivity(), LoadListView<Any?>, DelView {
    /**
     * Set from fragmentList[currentIndex] by the confirm and reject handlers; the finish handler
     * and the cancel buttons then call cancleRefreshList on it.
     */
    var currentFragment: RecommendListFragment? = null
    /**
     * True from a list-refresh event until the next loadComplete or loadFail; while it is true,
     * tab selections change nothing.
     */
    var isRefresh: Boolean? = false
    /**
     * Replaced by the map from a task-created event; the converters read its keys with toString,
     * so a missing key becomes the text "null".
     */
    var itemMap = HashMap<String, Any>()
    var titleList = ArrayList<String>()
    var fragmentList = ArrayList<Fragment>()
    /**
     * Position of the last handled tab selection; it starts at 0, so events that arrive before any
     * selection use the first fragment.
     */
    var currentIndex:Int? = 0
    /**
     * Kept so the next loadComplete can remove it; otherwise each reload would add another
     * listener holding the old list.
     */
    private var tabSelectedListener: TabLayout.OnTabSelectedListener? = null

    /**
     * A successful delete reloads the titles, which rebuilds every tab.
     */
    override fun onDelSuccess(t: Any?) {
        startLoad()
    }
    override fun onDelFail(t: String?) {
        AppManager.showCommDialogMessage(this, t)
    }
    /**
     * Rebuilds all tabs: both lists are cleared, then one title and one new fragment are added per
     * record in order, so titleList[i], fragmentList[i] and list[i] line up. A null list yields no
     * tabs.
     */
    override fun loadComplete(list: List<Any?>?) {
        fragmentList.clear()
        titleList.clear()
        if (list != null) {
            for (recommend in list as List<RecommendTitleListModel>) {
                titleList.add(recommend.name.toString())
                fragmentList.add(RecommendListFragment())
            }
        }
        // A new adapter each load lets the pager see the new fragment list; it hands back the
        // prebuilt instances.
        viewpager2.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount(): Int {
                return fragmentList.size
            }

            override fun createFragment(position: Int): Fragment {
                return fragmentList[position]
            }
        }
        // With three records, the fragments get index 0, 1 and 2, each with its record's uuid as
        // fristUuid; a null uuid becomes "null".
        val maxCount = list?.size ?: 0
        if (maxCount > 0) {
            for (index in 0 until maxCount) {
                (fragmentList[index] as RecommendListFragment).index = index
                (fragmentList[index] as RecommendListFragment).fristUuid =
                    (list?.get(index) as RecommendTitleListModel?)?.uuid.toString()
            }
        }
        // A limit equal to the tab count keeps every page alive while swiping; with no tabs the
        // limit is left unchanged.
        if (maxCount > 0) viewpager2.offscreenPageLimit = maxCount
        // Labels come from titleList by position, so titleList must be filled before attach.
        TabLayoutMediator(tabs, viewpager2) { tab, position ->
            tab.text = titleList[position]
        }.attach()
        // Drops the listener from the previous load.
        tabSelectedListener?.let { tabs?.removeOnTabSelectedListener(it) }
        val listener = object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }
            // Leaving a tab clears isDelete, so the effect of a rejection lasts only until the tab
            // changes.
            override fun onTabUnselected(tab: TabLayout.Tab?) {
                isDelete = false
            }
            // Shows the selected fragment and refreshes it with the record at the same position,
            // which relies on list and fragmentList sharing order.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (isRefresh == true) {
                    return
                }
                // Stored before the null check, so a null tab leaves currentIndex null.
                currentIndex = tab?.position
                if (tab != null) {
                    val position = tab.position
                    showFragment(fragmentList[position])
                    (fragmentList[position] as RecommendListFragment).run {
                        if (isDelete == false) {
                            refreshListFragment(list?.get(tab.position) as RecommendTitleListModel)
                        }
                    }
                }
            }
        }
        // Saved so the next load can remove it.
        tabSelectedListener = listener
        tabs?.addOnTabSelectedListener(listener)
        // The reload is complete, so tab selections take effect again.
        isRefresh = false
    }

    /**
     * Cleared on failure too; otherwise tab selections would stay ignored.
     */
    override fun loadFail(t: String?) {
        isRefresh = false
        AppManager.showCommDialogMessage(this, t)
    }

    /**
     * Created lazily on the first startLoad.
     */
    private val viewModel by lazy {
        RecommendTitleViewModel(this)
    }

    /**
     * Set to true when a rejection is confirmed, and cleared when a tab is unselected.
     */
    var isDelete:Boolean? = false
    /**
     * Keys pick the action in showBottomAction; HashMap iteration order decides the item order.
     */
    var bottomList = HashMap<String, String>()
    /**
     * One dialog is reused; showBottomAction clears it before adding items.
     */
    private val bottomDialog by lazy {
        CommBottomDialog(this)
    }
    override fun getLayoutId(): Int {
        return R.layout.activity_recommend_list
    }

    override fun initView(savedInstanceState: Bundle?) {
        backButton.visibility = View.VISIBLE
        titleBar.text = "智能推荐"
        backButton?.setOnClickListener {
            finish()
        }
        rightButton.visibility = View.GONE
        filterImageView.visibility = View.GONE
        rightView.visibility = View.VISIBLE

        // Loads the tabs as soon as the screen opens.
        startLoad()
    }

    override fun startLoad() {
        viewModel.loadDetail()
    }


    /**
     * Builds a two-item bottom sheet. Each item shows a confirmation dialog, and confirming starts
     * the matching conversion screen with data from itemMap. dismiss runs as soon as the
     * confirmation is shown, whichever key was chosen.
     */
    private fun showBottomAction() {
        bottomList["schedule"] = "日程"
        bottomList["visit"] = "拜访"

        // Clearing first prevents duplicate items when the sheet is shown again.
        bottomDialog.clear()
        for ((key, value) in bottomList) {
            val title = value ?: ""
            bottomDialog.addItem(title) { view ->
                if (key == "schedule") {
                    MaterialDialog.Builder(this)
                        .title("温馨提示")
                        .content("确定要转日程吗？")
                        .positiveText("确定")
                        .onPositive { dialog, which ->
                            val bundle = Bundle()
                            val containerLinkedList =
                                toScheduleDetail()
                            bundle.putSerializable(
                                Constants.SCHEDULE,
                                containerLinkedList as Serializable?
                            )
                            ActivityUtils.startActivity(
                                bundle,
                                TaskToScheduleActivity::class.java,
                                0,
                                0
                            )
                        }
                        .negativeText("取消")
                        .show()
                } else if (key == "visit") {
                    MaterialDialog.Builder(this)
                        .title("温馨提示")
                        .content("确定要转拜访吗？")
                        .positiveText("确定")
                        .onPositive { dialog, which ->
                            val isTruen = itemMap["relation_type"].toString()

                            val bundle = Bundle()
                            // The project flag is passed only when relation_type reads "1";
                            // otherwise the key is absent.
                            if (isTruen == "1") {
                                bundle.putString(Constants.IS_TRUN_PROJECT, isTruen)
                            }
                            bundle.putString(Constants.CLIENT_ID, itemMap["client_id"].toString())
                            bundle.putSerializable(
                                Constants.VISIT,
                                toVisitDetail() as Serializable?
                            )
                            // The task id is stored through putSerializable as a String.
                            bundle.putSerializable(
                                Constants.WEEK_TASK_ID,
                                itemMap["task_id"].toString()
                            )
                            ActivityUtils.startActivity(
                                bundle,
                                TaskToVisitActivity::class.java,
                                0,
                                0
                            )
                        }
                        .negativeText("取消")
                        .show()
                }
                bottomDialog.dismiss()
            }
        }
        bottomDialog.show()
    }

    /**
     * A single instance is reused: toVisitDetail overwrites its five fields on each call, and all
     * other fields keep their earlier values.
     */
    val visitEditInfoEntity = VisitEditInfoEntity()
    /**
     * Copies the client, project, task and "more" values from itemMap and fixes the rest: empty
     * title, contacts and times, priv_type "2", ahead_time "0".
     */
    private fun toScheduleDetail(): ScheduleDetail {
        return ScheduleDetail().apply {
            this.title = ""
            this.more = itemMap["more"].toString()
            this.client_id = itemMap["client_id"].toString()
            this.pro_id = itemMap["pro_id"].toString()
            this.contact_ids = ""
            this.client_name = itemMap["client_name"].toString()
            this.pro_name = itemMap["pro_name"].toString()
            this.contact_name = ""
            this.begin_time = ""
            this.end_time = ""
            this.priv_type = "2"
            this.priv_name = "仅相关人员"
            this.ahead_time = "0"
            this.task_id = itemMap["task_id"].toString()
        }
    }

    private fun toVisitDetail(): VisitEditInfoEntity {
        visitEditInfoEntity.project_id = itemMap["pro_id"].toString()
        visitEditInfoEntity.project_name = itemMap["pro_name"].toString()
        visitEditInfoEntity.client_id = itemMap["client_id"].toString()
        visitEditInfoEntity.client_name = itemMap["client_name"].toString()
        visitEditInfoEntity.task_id = itemMap["task_id"].toString()
        return visitEditInfoEntity
    }


    /**
     * The map is stored before the dialog because showBottomAction and both converters read
     * itemMap only once an action is chosen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnCreatTaskSuccessBack(event: Event.OnCreatTaskSuccessBack) {
        itemMap = event.map

        MaterialDialog.Builder(this)
            .title("温馨提示")
            .content("添加任务成功，是否降该任务转为日程或拜访")
            .positiveText("确定")
            .onPositive { dialog, which ->
                showBottomAction()
            }
            .negativeText("取消")
            .show()
    }

    /**
     * isRefresh is set before the reload so tab selections are ignored until loadComplete or
     * loadFail clears it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnCreatTaskFinishBack(event: Event.OnCreatRefrashReconmendListBack) {
        isRefresh = true
        viewModel.loadDetail()
    }


    /**
     * Relies on currentFragment having been set by the confirm or reject handler.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnCreatTaskFinishBack(event: Event.OnCreatTaskFinishBack) {
        currentFragment!!.cancleRefreshList()
    }


    /**
     * Records the current tab's fragment first. Confirming opens the task editor with the item's
     * id and the item itself and logs a "taskEdit" analytics event; cancelling tells the fragment
     * to cancel its refresh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnRefreshItemListWithModel(event: Event.OnRefreshItemListWithModel) {
        this@RecommendHomeActivity.let {
            currentFragment = currentIndex?.let { it1 -> fragmentList[it1] } as RecommendListFragment
            MaterialDialog.Builder(this)
                .title("温馨提示")
                .content("确定要转成任务吗？")
                .positiveText("确定")
                .onPositive { dialog, which ->
                    val bundle = Bundle()
                    bundle.putString(Constants.MSG_ID, event.item.id)
                    bundle.putSerializable(Constants.RECOMMEND_MODEL, event.item as Serializable?)
                    ActivityUtils.startActivity(bundle, TaskEditeRecommendActivity::class.java, 0, 0)
                    MobclickAgent.onEvent(this, "taskEdit")
                }
                .negativeText("取消")
                .onNegative { dialog, which ->
                    currentFragment!!.cancleRefreshList()
                }
                .show()
        }
    }

    /**
     * Confirming sets isDelete and copies the item's relation id, relation type and rule uuid into
     * the view model, with nulls becoming empty strings. It then sends the cancel request and
     * cancels the current fragment's refresh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnNotacceptItemListWithModel(event: Event.OnNotacceptItemListWithModel) {
        val message = event.item
        this@RecommendHomeActivity.let {
            currentFragment = currentIndex?.let { it1 -> fragmentList[it1] } as RecommendListFragment
            MaterialDialog.Builder(this)
                .title("温馨提示")
                .content("是否确定不接受推荐内容吗？")
                .positiveText("确定")
                .onPositive { dialog, which ->
                    isDelete = true
                    viewModel?.relation_id = message.relation_id ?: ""
                    viewModel?.relation_type = message.relation_type ?: ""
                    viewModel?.rule_id = message.rule_uuid ?: ""
                    viewModel?.messageCancle()
                    currentFragment!!.cancleRefreshList()
                }
                .negativeText("取消")
                .onNegative { dialog, which ->

                }
                .show()
        }
    }


    /**
     * Passes the replacement items to the fragment of the current tab.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnRefreshReplaceListWithModel(event: Event.OnRefreshReplaceListWithModel) {
        (currentIndex?.let { fragmentList[it] } as RecommendListFragment).replaceSectionList(event.item)
    }


    /**
     * Opens the AI suggestion screen, passing the item's id, rule uuid, client id, project id and
     * client name as string extras.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnAiGuessWithModel(event: Event.OnAiGuessWithModel) {
        val item = event.item
        val bundle = Bundle()
        bundle.putString(Constants.ID, item.id)
        bundle.putString(Constants.RULE_UUID, item.rule_uuid)
        bundle.putString(Constants.CLIENT_ID, item.client_id)
        bundle.putString(Constants.PROJECT_ID, item.proid)
        bundle.putString(Constants.CLIENT_NAME, item.clientname)
        ActivityUtils.startActivity(bundle, RecommendAiSuggestionActivity::class.java, 0, 0)
    }


}
