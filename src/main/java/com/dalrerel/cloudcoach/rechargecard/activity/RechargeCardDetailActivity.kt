/*
 * Shows one recharge-card request, identified by clock_id, and lets the user approve, reject,
 * submit, recall or edit it. initView wires the views and reads clock_id, then startLoad asks the
 * view model for the detail, which comes back through loadComplete or loadFail. loadComplete fills
 * the text, attachments, tabs and history, and refreshTabs requests the first approval task, whose
 * result arrives in loadDetailComplete and fills the progress grid. Both callbacks end in
 * refreshFooter, which reads detailEntity and audit_Data together, so the buttons follow whichever
 * response arrived last. Actions go through the view model, its outcome is toasted by
 * onUpdateSuccess or onUpdateFail, and an EventBus event reloads the detail.
 */
package com.dalrerel.cloudcoach.rechargecard.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.ActivityUtils
import com.google.android.material.tabs.TabLayout
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.checkwork.model.AskOfLeaveDetailEntity
import com.dalrerel.cloudcoach.client.fragment.ProjectCustomClientAdapter
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.LoadDetailItemView
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.comm.view.UpdateView
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.project.adapter.AuditLogAdapter
import com.dalrerel.cloudcoach.project.adapter.AuditProgressAdapter
import com.dalrerel.cloudcoach.project.fragment.ProjectFollowUpImageAddFragment
import com.dalrerel.cloudcoach.project.model.ProjectAuditTaskDetailEntity
import com.dalrerel.cloudcoach.project.model.ProjectCheckDetailEntity
import com.dalrerel.cloudcoach.project.model.ProjectCustomBean
import com.dalrerel.cloudcoach.project.widget.FollowNineGridLayout
import com.dalrerel.cloudcoach.rechargecard.model.RechargeCardDetailEntity
import com.dalrerel.cloudcoach.rechargecard.viewmodel.RechargeCardAddViewModel
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.StatusView

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RechargeCardDetailActivity : BaseActivity(), UpdateView,
    LoadItemView<RechargeCardDetailEntity>,
    LoadDetailItemView<ProjectAuditTaskDetailEntity> {
    /**
     * Request id read from the launching intent in getData; it is used for every detail load and
     * for the apply, recall and edit actions.
     */
    var clock_id: String? = null
    /**
     * Latest detail from loadComplete; the tab listener and refreshFooter read its audit block, so
     * it stays null until the first load succeeds.
     */
    internal var detailEntity: RechargeCardDetailEntity? = null
    /**
     * Latest task detail from loadDetailComplete; refreshFooter uses its more_button list to
     * decide which approve or reject buttons appear.
     */
    private var audit_Data: ProjectAuditTaskDetailEntity? = null

    private val projectAddCustomAdapter by lazy {
        ProjectCustomClientAdapter(this)
    }
    protected val imageFragment: ProjectFollowUpImageAddFragment by lazy {
        ProjectFollowUpImageAddFragment()
    }

    internal val viewModel: RechargeCardAddViewModel by lazy {
        RechargeCardAddViewModel(this)
    }

    private val adapter by lazy {
        AuditLogAdapter(this)
    }
    private val processAdapter by lazy {
        AuditProgressAdapter(this)
    }
    /**
     * Task currently shown. It is set from the first audit entry in refreshTabs and from tab
     * selection, and it is passed to approve and reject; a null task_id becomes the text "null"
     * through toString().
     */
    var taskId = ""
    override fun onUpdateSuccess(t: Any?) {
        // The success payload is cast to a nullable String, so a non-String payload would throw
        // here.
        ToastUtils.alert(this, t as String?)
    }

    override fun onUpdateFail(t: String?) {
        ToastUtils.alert(this, t)
    }

    /**
     * Converts each audit_list entry into a SingListEntity that carries only user_id, user_name
     * and status for the progress grid. A null auditData or list gives size 0, so the grid is
     * cleared. For example, three entries give three cells.
     */
    override fun loadDetailComplete(auditData: ProjectAuditTaskDetailEntity?) {
        audit_Data = auditData
        val list = ArrayList<ProjectCheckDetailEntity.SingListEntity>()
        val size: Int = auditData?.audit_list?.size ?: 0
        if (size > 0) {
            for (i in 0 until size) {
                val entity = auditData?.audit_list?.get(i)
                val singListEntity = ProjectCheckDetailEntity.SingListEntity()
                singListEntity.user_id = entity?.user_id
                singListEntity.user_name = entity?.user_name
                singListEntity.status = entity?.status
                list.add(singListEntity)

            }

        }
        // Replaces the grid's list on each call rather than appending, so switching tabs shows
        // only the selected task's people.
        processAdapter.setDataList(list)
        // Rerun so the approve and reject buttons match the task that was just loaded.
        refreshFooter()
    }

    override fun loadComplete(t: RechargeCardDetailEntity?) {
        detailEntity = t
        val statusView = findViewById<StatusView>(R.id.statusView)
        statusView.onSuccess()
        val timeText = findViewById<NormalTextView>(R.id.timeText)
        timeText.text =
            detailEntity?.detail?.date
        val rechargeTimeText = findViewById<NormalTextView>(R.id.rechargeTimeText)
        rechargeTimeText.text =
            detailEntity?.detail?.type_name

        val reasonView = findViewById<NormalTextView>(R.id.reasonView)
        reasonView.text =
            detailEntity?.detail?.reason

        // Three cases: an empty list hides the attachments; a non-empty list shows and binds them;
        // a null list fails the size check, reaches the inner test and is also hidden.
        if (t?.detail?.files_arr?.size == 0) {
            findViewById<LinearLayout>(R.id.attachmentLayout).visibility =
                View.GONE
        } else {
            if (!(t?.detail?.files_arr == null || t?.detail?.files_arr?.isEmpty() == true)) {
                findViewById<LinearLayout>(R.id.attachmentLayout).visibility =
                    View.VISIBLE
                bindImage(t?.detail?.files_arr as ArrayList<AskOfLeaveDetailEntity.PicDTO>)
            } else {
                findViewById<LinearLayout>(R.id.attachmentLayout).visibility =
                    View.GONE
            }
        }
        // Rebuilding the tabs also starts the first task's load, so loadDetailComplete follows
        // later and calls refreshFooter again.
        refreshTabs(t)

        t?.audit?.let { refreshAuditList(it) }
        refreshFooter()
    }

    /**
     * Combines both responses into footer visibility. The bar is hidden only when more_button
     * exists and is empty; a null more_button leaves it visible. For example, with more_button
     * empty and canapply true, the bar is hidden first and then shown again for the apply button.
     * Approve and reject depend on the task, while apply, edit and recall depend on the request's
     * audit flags.
     */
    fun refreshFooter() {
        findViewById<LinearLayout>(R.id.bottomView).visibility =
            View.GONE
        if (audit_Data?.more_button != null && audit_Data?.more_button?.size == 0) {
            findViewById<LinearLayout>(R.id.bottomView).visibility =
                View.GONE
        } else {
            findViewById<LinearLayout>(R.id.bottomView).visibility =
                View.VISIBLE
        }
        findViewById<Button>(R.id.approveButton).visibility = View.GONE
        findViewById<Button>(R.id.rejectButton).visibility = View.GONE
        if (audit_Data?.more_button != null) {
            // Only the "approve" and "rejected" keys show a button; other keys are ignored, and
            // both are hidden above before the current task's keys are applied.
            for (rows in audit_Data!!.more_button!!) {
                if (rows.key == "approve") {
                    findViewById<Button>(R.id.approveButton).visibility = View.VISIBLE
                } else if (rows.key == "rejected") {
                    findViewById<Button>(R.id.rejectButton).visibility = View.VISIBLE
                }
            }
        }
        // canapply and canrecall each force the bar visible even when the more_button check above
        // hid it.
        if (detailEntity?.audit?.canapply == true) {
            findViewById<LinearLayout>(R.id.bottomView).visibility = View.VISIBLE
            findViewById<Button>(R.id.applyButton).visibility = View.VISIBLE
        } else {
            findViewById<Button>(R.id.applyButton).visibility = View.GONE
        }
        if (detailEntity?.audit?.canedit == true) {
            findViewById<NormalTextView>(R.id.rightButton).visibility = View.VISIBLE
        } else {
            findViewById<NormalTextView>(R.id.rightButton).visibility = View.GONE
        }
        if (detailEntity?.audit?.canrecall == true) {
            findViewById<LinearLayout>(R.id.bottomView).visibility = View.VISIBLE
            findViewById<Button>(R.id.recallButton).visibility = View.VISIBLE
        } else {
            findViewById<Button>(R.id.recallButton).visibility = View.GONE
        }
    }


    override fun loadFail(t: String?) {
        val statusView = findViewById<StatusView>(R.id.statusView)
        statusView.onFail()
        ToastUtils.alert(this, t)
    }

    /**
     * Feeds the history list; only refreshAuditList touches adapter, and it is called only when
     * the detail has an audit block.
     */
    fun refreshAuditList(auditData: RechargeCardDetailEntity.AuditEntity) {
        adapter.setDataList(auditData.history)
    }

    /**
     * Tabs are built in audit_list order, so a tab's position is the index the selection listener
     * uses to find its task_id.
     */
    fun refreshTabs(data: RechargeCardDetailEntity?) {
        // Cleared first so a reload does not add the tabs a second time.
        findViewById<TabLayout>(R.id.tabs).removeAllTabs()
        if (data != null) {
            val audit = data.audit
            if (audit != null) {
                val auditList = audit.audit_list
                if (auditList != null) {
                    for (rows in auditList) {
                        val title = rows.title
                        val tab = findViewById<TabLayout>(R.id.tabs).newTab().setText(title)
                        findViewById<TabLayout>(R.id.tabs).addTab(tab)
                    }
                }
            }
        }
        // An empty list clears the progress grid and requests nothing. Otherwise the first entry's
        // task is loaded to match the first tab; a null audit or list takes the empty branch.
        if (data?.audit?.audit_list.isNullOrEmpty()) {
            processAdapter.setDataList(ArrayList<ProjectCheckDetailEntity.SingListEntity>())
        } else {
            taskId =
                data?.audit?.audit_list?.get(0)?.task_id.toString()
            viewModel.loadAuditTaksDetail(taskId)
        }
    }

    /**
     * Exposes taskId; it stays "" until refreshTabs or a tab selection sets it.
     */
    fun getTaskId_2(): String? {

        return taskId
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_recharge_card_detail_activity
    }

    /**
     * Runs the setup in order: static views, lists, tab listener and button handlers, then getData
     * before startLoad, because startLoad needs clock_id.
     */
    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ClickImageView>(R.id.backButton).visibility = View.VISIBLE
        findViewById<ClickImageView>(R.id.backButton).setOnClickListener { finish() }
        // Hidden until refreshFooter finds canedit true on the loaded detail.
        findViewById<NormalTextView>(R.id.rightButton).visibility = View.GONE
        findViewById<LinearLayout>(R.id.rightView).visibility = View.VISIBLE
        findViewById<NormalTextView>(R.id.rightButton).text = "编辑"
        findViewById<NormalTextView>(R.id.titleBar).text = "审核详情"
        findViewById<NormalTextView>(R.id.rightButton).setCompoundDrawables(null, null, null, null)
        // Opens the edit screen for the same clock_id; a reload after editing arrives through the
        // OnUpdateRechargeCardList event.
        findViewById<NormalTextView>(R.id.rightButton).setOnClickListener {
            val bundle = Bundle()
            bundle.putString(Constants.CLOCK_ID, clock_id)
            ActivityUtils.startActivity(
                bundle,
                RechargeCardEditActivity::class.java,
                0,
                0
            )
        }
        findViewById<FollowNineGridLayout>(R.id.imageView).setIsShowAll(true)
        val layoutManager: LinearLayoutManager = object : LinearLayoutManager(this) {
            override fun canScrollVertically(): Boolean {
                //禁止RecyclerView滑动
                return false
            }
        }
        layoutManager.orientation = RecyclerView.VERTICAL
        findViewById<RecyclerView>(R.id.auditHistoryListView).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.auditHistoryListView).adapter = adapter
        // Four-column grid for the progress cells built in loadDetailComplete.
        val layoutManager1: GridLayoutManager = object : GridLayoutManager(this, 4) {
            override fun canScrollVertically(): Boolean {
                //禁止RecyclerView滑动
                return false
            }
        }
        findViewById<RecyclerView>(R.id.auditListView).layoutManager = layoutManager1
        findViewById<RecyclerView>(R.id.auditListView).adapter = processAdapter

        // The first selection comes from adding the tabs, not from the user
        var isUserInteraction = false
        findViewById<TabLayout>(R.id.tabs)?.apply {
            addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(p0: TabLayout.Tab?) {
                    if (!isUserInteraction) {
                        isUserInteraction = true
                        return
                    }
                    // Maps the tab position back to audit_list on the current detailEntity, loads
                    // that task and records its id for approve and reject.
                    val rows = p0?.let { detailEntity?.audit?.audit_list?.get(it.position) }
                    viewModel.loadAuditTaksDetail(rows?.task_id)
                    taskId = p0?.let { detailEntity?.audit?.audit_list?.get(it.position)?.task_id }.toString()
                }

                override fun onTabUnselected(p0: TabLayout.Tab?) {
                }

                override fun onTabReselected(p0: TabLayout.Tab?) {
                }
            })
        }
        // The approve dialog reuses the send-back layout with its extra section hidden. Empty text
        // is accepted here, unlike in the reject dialog.
        findViewById<Button>(R.id.approveButton).setOnClickListener {
            val inflater = LayoutInflater.from(this).inflate(R.layout.ch_client_detail_send_back_view, null)
            val msgTitle = inflater?.findViewById<TextView>(R.id.msgTitle)
            val returnReason = inflater?.findViewById<EditText>(R.id.returnReason)
            val gonghaiLayout = inflater?.findViewById<LinearLayout>(R.id.gonghaiLayout)
            val dismissDialog = inflater?.findViewById<TextView>(R.id.dismissDialog)
            val sendBackButton = inflater?.findViewById<TextView>(R.id.sendBackButton)
            msgTitle?.text = "请填写审批意见"
            returnReason?.hint = "审批意见"
            gonghaiLayout?.visibility = View.GONE
            sendBackButton?.text = "确定"
            // cancelable(false) means the dialog closes only through its two buttons.
            val materialDialog = MaterialDialog.Builder(this)
                .customView(inflater, false).cancelable(false).show()
            dismissDialog?.setOnClickListener { materialDialog.dismiss() }
            sendBackButton?.setOnClickListener {
                // detailID and content are set on the view model first, because the call itself
                // passes only taskId.
                viewModel.detailID = clock_id.toString()
                viewModel.content = returnReason?.text.toString()
                viewModel.remedy_card_approve(taskId)
                materialDialog.dismiss()
            }
        }
        findViewById<Button>(R.id.rejectButton).setOnClickListener {
            val inflater = LayoutInflater.from(this).inflate(R.layout.ch_client_detail_send_back_view, null)
            val msgTitle = inflater?.findViewById<TextView>(R.id.msgTitle)
            val returnReason = inflater?.findViewById<EditText>(R.id.returnReason)
            val gonghaiLayout = inflater?.findViewById<LinearLayout>(R.id.gonghaiLayout)
            val dismissDialog = inflater?.findViewById<TextView>(R.id.dismissDialog)
            val sendBackButton = inflater?.findViewById<TextView>(R.id.sendBackButton)
            msgTitle?.text = "请填写驳回理由"
            returnReason?.hint = "驳回理由"
            gonghaiLayout?.visibility = View.GONE
            sendBackButton?.text = "确定"
            val materialDialog = MaterialDialog.Builder(this)
                .customView(inflater, false).cancelable(false).show()
            dismissDialog?.setOnClickListener { materialDialog.dismiss() }
            sendBackButton?.setOnClickListener {
                // Rejection needs a reason: empty text shows a toast and leaves the dialog open so
                // the user can type one.
                if (returnReason?.text.toString().length == 0) {
                    ToastUtils.alert(this, "驳回理由不能为空")
                    return@setOnClickListener

                }

                viewModel.detailID = clock_id.toString()
                viewModel.content = returnReason?.text.toString()
                viewModel.remedy_card_reject(taskId)
                materialDialog.dismiss()
            }
        }
        // Submits the whole request by clock_id after confirmation; the dialog is dismissed before
        // the call.
        findViewById<Button>(R.id.applyButton).setOnClickListener {
            MaterialDialog.Builder(this)
                .title("提示信息")
                .positiveText("确定")
                .negativeText("取消")
                .content("确定要提交吗？")
                .onPositive { viewz, _ ->
                    viewz.dismiss()
                    viewModel.remedy_card_apply(clock_id)
                }
                .onNegative { viewz, _ -> viewz.dismiss() }
                .build()
                .show()
        }
        // Recalls the request by clock_id after the same kind of confirmation.
        findViewById<Button>(R.id.recallButton).setOnClickListener {
            MaterialDialog.Builder(this)
                .title("提示信息")
                .positiveText("确定")
                .negativeText("取消")
                .content("确定要撤回吗？")
                .onPositive { viewz, _ ->
                    viewz.dismiss()
                    viewModel.remedy_card_recall(clock_id)
                }
                .onNegative { viewz, _ -> viewz.dismiss() }
                .build()
                .show()
        }
        getData()
        startLoad()
    }

    private fun getData() {
        //从其他页面获取过来的数据
        val bundle = intent.extras
        // toString() on a null result gives the text "null", so a missing extra still produces a
        // non-null id.
        clock_id = bundle?.getString(Constants.CLOCK_ID).toString()
    }


    /**
     * Puts the status view into its loading state; loadComplete switches it to success and
     * loadFail to failure.
     */
    override fun startLoad() {
        super.startLoad()
        val statusView = findViewById<StatusView>(R.id.statusView)
        statusView.onLoad()
        viewModel.loadRemedyDetail(clock_id.toString())
    }

    /**
     * Builds two lists of the same length, with empty strings for missing URLs, so small preview i
     * and full image i stay paired. The empty check is therefore true only when data is null or
     * has no items.
     */
    private fun bindImage(data: ArrayList<AskOfLeaveDetailEntity.PicDTO>?) {
        val bigImagePaths = ArrayList<String>()
        val smallImagePaths = ArrayList<String>()
        if (data != null) {
            for (datum in data) {
                val smallUrl = datum.previewUrlSmall ?: ""
                smallImagePaths.add(smallUrl)
                val bigUrl = datum.previewUrl ?: ""
                bigImagePaths.add(bigUrl)
            }
        }
        if (bigImagePaths.isEmpty() || smallImagePaths.isEmpty()) {
            // Clears the grid so images from an earlier load do not remain.
            setResetAllFile()
            return
        }
        findViewById<FollowNineGridLayout>(R.id.imageView)?.setUrlList(smallImagePaths)
        findViewById<FollowNineGridLayout>(R.id.imageView)?.setOriginalUrlList(bigImagePaths)
    }

    private fun setResetAllFile() {
        findViewById<FollowNineGridLayout>(R.id.imageView)?.setUrlList(ArrayList<String>())
        findViewById<FollowNineGridLayout>(R.id.imageView)?.setOriginalUrlList(
            ArrayList<String>()
        )
    }

    /**
     * Returns a new list holding the same items as the custom adapter's data, or an empty list
     * when that data is null.
     */
    fun customData(): ArrayList<ProjectCustomBean> {
        val rowsList = ArrayList<ProjectCustomBean>()
        val dataList = projectAddCustomAdapter.dataList
        if (dataList != null) {
            for (rows in dataList) {
                rowsList.add(rows)
            }
        }
        return rowsList
    }

    /**
     * Delivered on the main thread and reloads the same clock_id. The response goes through
     * loadComplete again, which rebuilds the tabs and the footer.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnUpdateRechargeCardList(event: Event.OnUpdateRechargeCardList) {
        viewModel.loadRemedyDetail(clock_id.toString())
    }

}
