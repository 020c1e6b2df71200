/*
 * Shows a client's invoicing and bank details with their approval workflow, and lets the user
 * edit, submit, recall, approve or reject them. Data arrives through a chain of view-model
 * callbacks. loadData fetches a base map into loadComplete(map), which requests the finance detail
 * when an id is present. loadComplete(entity) then rebuilds the step tabs and requests the first
 * task's detail, which lands in loadDetailComplete. Both detail callbacks end in refreshFooter,
 * which sets the action bar from the latest data. The click handlers read taskId and clientId from
 * these callbacks, and each successful update or OnAddFinanceData event restarts the chain.
 */
package com.dalrerel.cloudcoach.client.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.ActivityUtils
import com.google.android.material.tabs.TabLayout
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.activity.FinanceCreatActivity
import com.dalrerel.cloudcoach.client.viewmodel.ClientFinanceViewModel
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.LoadDetailItemView
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.comm.view.ReimbursementListView
import com.dalrerel.cloudcoach.comm.view.UpdateView
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.project.adapter.AuditLogAdapter
import com.dalrerel.cloudcoach.project.adapter.AuditProgressAdapter
import com.dalrerel.cloudcoach.project.model.ProjectAuditTaskDetailEntity
import com.dalrerel.cloudcoach.project.model.ProjectCheckDetailEntity
import com.dalrerel.cloudcoach.project.widget.FollowNineGridLayout
import com.dalrerel.cloudcoach.reimbursement.model.ReimbursementDetailEntity
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.autolayoutview.DetailBodyView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements the view callbacks of ClientFinanceViewModel, so each interface method here is a step
 * of the loading chain or the result of an update.
 */
class FinanceInformationFragment : BaseFragment(), UpdateView,
    ReimbursementListView<HashMap<String, Any>>,
    LoadItemView<ReimbursementDetailEntity>,
    LoadDetailItemView<ProjectAuditTaskDetailEntity> {

    /**
     * Must be set before loadData. It is the key for getDetail, the finance detail, submit and
     * recall, and it is passed to the edit screen.
     */
    var clientId = ""
    /**
     * Decides the edit icon only while idString is empty. It is never set in this class, so it
     * stays 0 unless a caller assigns it.
     */
    var canEdite: Int? = 0
    /**
     * Set from detailEntity.is_edit in refreshFooter ("1" gives 1, anything else 0). It decides
     * the edit icon once idString is non-empty.
     */
    var auditCanEdite: Int? = 0
    var myID = ""
    /**
     * Taken from the base map's "id". A non-empty value means a finance record exists, which
     * enables the detail request and switches refreshRightBtn to auditCanEdite.
     */
    var idString = ""
    internal var detailEntity: ReimbursementDetailEntity? = null
    /**
     * Latest task detail; its more_button list drives the approve and reject buttons in
     * refreshFooter.
     */
    private var audit_Data: ProjectAuditTaskDetailEntity? = null
    /**
     * Task that approve and reject act on. It is first set to the first step in refreshTabs and
     * then follows the selected tab.
     */
    internal var taskId = ""

    internal val financeViewModel: ClientFinanceViewModel by lazy {
        // Gets the fragment itself as its view, so its results come back through the callback
        // methods below.
        ClientFinanceViewModel(this)
    }

    private val adapter by lazy {
        // Lazy because requireActivity throws before the fragment is attached; first use is in
        // initView.
        AuditLogAdapter(requireActivity())
    }

    private val processAdapter by lazy {
        AuditProgressAdapter(requireActivity())
    }

    override fun getLayoutId(): Int =
        R.layout.ch_finance_layout

    override fun onUpdateSuccess(t: Any?) {
        // The success message is cast to String, so the view model is expected to pass text or
        // null here.
        ToastUtils.alert(requireActivity(), t as String?)
        // Restarts the whole loading chain so the tabs, footer and edit icon reflect the new
        // state.
        financeViewModel.getDetail(clientId)
    }

    override fun onUpdateFail(t: String?) {
        ToastUtils.alert(requireActivity(), t)
    }

    override fun loadDetailComplete(auditData: ProjectAuditTaskDetailEntity?) {
        audit_Data = auditData
        // Copies each step's user_id, user_name and status into the entity type the progress grid
        // takes. A null or empty audit_list yields an empty list, which clears the grid.
        val signInList = ArrayList<ProjectCheckDetailEntity.SingListEntity>()
        val length = audit_Data?.audit_list?.size ?: 0
        if (length > 0) {
            for (i in 0 until length) {
                val signInEntity = audit_Data?.audit_list?.get(i)
                val sing = ProjectCheckDetailEntity.SingListEntity()
                sing.user_id = signInEntity?.user_id
                sing.user_name = signInEntity?.user_name
                sing.status = signInEntity?.status
                signInList.add(sing)
            }
        }
        processAdapter.setDataList(signInList)
        // Runs after audit_Data is replaced so the approve and reject buttons match this task.
        refreshFooter()
    }

    override fun loadComplete(t: ReimbursementDetailEntity?) {
        detailEntity = t
        // refreshTabs also requests the first task's detail, so loadDetailComplete follows this
        // call asynchronously.
        refreshTabs(detailEntity)
        val auditEntity = detailEntity?.audit
        // With no audit block the history list keeps whatever it showed before.
        if (auditEntity != null) {
            refreshAuditList(auditEntity)
        }
        // Attachments show only when caiwu_info.file has at least one entry; a null file list
        // hides the section like an empty one.
        if (!t?.caiwu_info?.file.isNullOrEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.attachmentLayout).visibility = View.VISIBLE
            bindImage(t?.caiwu_info?.file as ArrayList<ReimbursementDetailEntity.PicDTO>)
        }else{
            requireView().findViewById<LinearLayout>(R.id.attachmentLayout).visibility = View.GONE
        }
        refreshFooter()
    }

    override fun loadComplete(map: HashMap<String, Any>?) {
        // Unchecked cast: every value is treated as a String by the detail view.
        bindData(map as HashMap<String, String>)
        myID = map["my_id"].toString()
        idString = map["id"].toString()
        // Only an existing record has audit data, so titles and the finance detail request are
        // skipped when no id came back.
        if (idString.isNotEmpty()) {
            requireView().findViewById<TextView>(R.id.audit_title).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.log_title).visibility = View.VISIBLE
            financeViewModel.loadCaiwuDetail(clientId)
        }
    }

    /**
     * Builds two lists in parallel, small previews and full-size URLs, so index i in both refers
     * to the same file. A null URL becomes "" to keep the lists the same length.
     */
    private fun bindImage(data: ArrayList<ReimbursementDetailEntity.PicDTO>?) {
        val picurl = ArrayList<String>()
        val picurlOrigin = ArrayList<String>()
        if (data != null) {
            for (index in data.indices) {
                picurl.add(data[index].preview_url_small ?: "")
                picurlOrigin.add(data[index].preview_url ?: "")
            }
        }
        // Both lists are empty only when data was null or empty; the grid is then cleared rather
        // than left with old images.
        if (picurl.isNullOrEmpty() || picurlOrigin.isNullOrEmpty()) {
            setResetAllFile()
        } else {
            requireView().findViewById<FollowNineGridLayout?>(R.id.imageView)?.setUrlList(picurl)
            requireView().findViewById<FollowNineGridLayout?>(R.id.imageView)?.setOriginalUrlList(picurlOrigin)
        }
    }

    private fun setResetAllFile() {
        // Passing empty lists clears any images from a previous detail load.
        requireView().findViewById<FollowNineGridLayout?>(R.id.imageView)?.setUrlList(ArrayList())
        requireView().findViewById<FollowNineGridLayout?>(R.id.imageView)?.setOriginalUrlList(ArrayList())
    }

    override fun loadFail(t: String?) {
        AppManager.showCommDialogMessage(activity, t)
    }

    /**
     * The bar is hidden first, and each available action shows it again. The bar is therefore
     * visible only when at least one action applies. Approve and reject are hidden with it and
     * shown again only when offered.
     */
    fun refreshFooter() {
        requireView().findViewById<LinearLayout>(R.id.bottomView).visibility = View.GONE
        requireView().findViewById<Button>(R.id.approveButton).visibility = View.GONE
        requireView().findViewById<Button>(R.id.rejectButton).visibility = View.GONE
        // Keys other than "approve" and "rejected" are ignored, and a null or empty list leaves
        // both buttons hidden.
        if (audit_Data?.more_button != null && audit_Data?.more_button?.isNotEmpty()!!) {
            for (button in audit_Data?.more_button!!) {
                if (button.key == "approve") {
                    requireView().findViewById<LinearLayout>(R.id.bottomView).visibility = View.VISIBLE
                    requireView().findViewById<Button>(R.id.approveButton).visibility = View.VISIBLE
                } else if (button.key == "rejected") {
                    requireView().findViewById<LinearLayout>(R.id.bottomView).visibility = View.VISIBLE
                    requireView().findViewById<Button>(R.id.rejectButton).visibility = View.VISIBLE
                }
            }
        }

        // Unlike approve and reject, submit and recall come from the finance detail's audit flags,
        // not from the task detail, so each set can change independently.
        if (detailEntity?.audit?.canapply == true) {
            requireView().findViewById<LinearLayout>(R.id.bottomView).visibility = View.VISIBLE
            requireView().findViewById<Button>(R.id.applyButton).visibility = View.VISIBLE
        } else {
            requireView().findViewById<Button>(R.id.applyButton).visibility = View.GONE
        }

        if (detailEntity?.audit?.canrecall == true) {
            requireView().findViewById<LinearLayout>(R.id.bottomView).visibility = View.VISIBLE
            requireView().findViewById<Button>(R.id.recallButton).visibility = View.VISIBLE
        } else {
            requireView().findViewById<Button>(R.id.recallButton).visibility = View.GONE
        }

        // Example: is_edit "1" with a non-empty idString makes auditCanEdite 1 and the edit icon
        // visible; "0" or null hides it.
        if (detailEntity?.is_edit == "1") {
            auditCanEdite = 1
            refreshRightBtn()
        } else {
            auditCanEdite = 0
            refreshRightBtn()
        }
    }

    fun refreshAuditList(auditData: ReimbursementDetailEntity.AuditEntity) {
        adapter.setDataList(auditData.history)
    }

    fun refreshTabs(data: ReimbursementDetailEntity?) {
        // Tabs are rebuilt on every load, one per audit step in list order, so a tab's position
        // equals its index in audit_list.
        requireView().findViewById<TabLayout>(R.id.tabs).removeAllTabs()
        data?.audit?.audit_list?.forEach {
            val title = it?.title
            val tab = requireView().findViewById<TabLayout>(R.id.tabs).newTab().setText(title)
            requireView().findViewById<TabLayout>(R.id.tabs).addTab(tab)
        }
        // A null audit or audit_list is treated like an empty list and loads no task.
        if (data?.audit?.audit_list.isNullOrEmpty()) {
            processAdapter.setDataList(ArrayList())
        } else {
            // The first step is loaded explicitly, and taskId is set before any approve or reject
            // can use it.
            taskId = data?.audit?.audit_list?.get(0)?.task_id.toString()
            financeViewModel.loadAuditTaksDetail(taskId)
        }
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        // Subscribes this fragment so OnAddFinanceData events reach the method at the end of the
        // class.
        EventBus.getDefault().register(this)
        requireView().findViewById<DetailBodyView>(R.id.baseInfoView).minEms = 2
        // Shows the labelled rows with empty values until the first map arrives.
        bindData(HashMap())
        // Opens the edit screen with the current client, my_id and record id; returning here
        // relies on OnAddFinanceData to reload.
        requireView().findViewById<ImageView>(R.id.editIcon).setOnClickListener {
            val bu = Bundle()
            bu.putSerializable(Constants.CLIENT_ID, clientId)
            bu.putSerializable(Constants.MY_ID, myID)
            bu.putSerializable(Constants.ID, idString)
            ActivityUtils.startActivity(bu, FinanceCreatActivity::class.java, 0, 0)
        }

        // Vertical scrolling is turned off so the history list does not scroll by itself.
        val aManager = object : LinearLayoutManager(activity) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        aManager.orientation = LinearLayout.VERTICAL
        requireView().findViewById<RecyclerView>(R.id.auditHistoryListView).layoutManager = aManager
        requireView().findViewById<RecyclerView>(R.id.auditHistoryListView).adapter = adapter

        // Four progress entries per row; scrolling is also turned off here.
        val gManager = object : GridLayoutManager(activity, 4) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        requireView().findViewById<RecyclerView>(R.id.auditListView).layoutManager = gManager
        requireView().findViewById<RecyclerView>(R.id.auditListView).adapter = processAdapter

        // The first selection comes from adding the tabs, not from the user
        var isUserInteraction = false
        requireView().findViewById<TabLayout?>(R.id.tabs)?.addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // The flag is never reset, so only the very first selection after setup is
                // skipped; selections from later tab rebuilds do load.
                if (!isUserInteraction) {
                    isUserInteraction = true
                    return
                }
                // Looks up the step by tab position, which matches audit_list order as built in
                // refreshTabs.
                val currentTab = tab?.let { detailEntity?.audit?.audit_list?.get(it.position) }
                financeViewModel.loadAuditTaksDetail(currentTab?.task_id)
                // Stores the step's task id for approve and reject. A missing step gives the text
                // "null".
                taskId = tab?.let { detailEntity?.audit?.audit_list?.get(it.position)?.task_id.toString() }.toString()
            }
        })

        requireView().findViewById<Button>(R.id.approveButton).setOnClickListener {
            val inflater = LayoutInflater.from(requireActivity())
            val customizeDialog = inflater.inflate(R.layout.ch_client_detail_send_back_view, null)
            val title = customizeDialog?.findViewById<TextView>(R.id.msgTitle)
            val inputText = customizeDialog?.findViewById<EditText>(R.id.returnReason)
            val selectLayout = customizeDialog?.findViewById<LinearLayout>(R.id.gonghaiLayout)
            val dismissDialog = customizeDialog?.findViewById<TextView>(R.id.dismissDialog)
            val sendBackButton = customizeDialog?.findViewById<TextView>(R.id.sendBackButton)

            // Reuses the send-back layout as an approval comment dialog, hiding its selection row.
            title?.text = "请填写审批意见"
            inputText?.hint = "审批意见"
            selectLayout?.visibility = View.GONE
            sendBackButton?.text = "确定"
            // 使用内置的弹框
            val dialog = MaterialDialog.Builder(requireActivity())
                .customView(customizeDialog, false)
                .cancelable(false)
                .show()
            dismissDialog?.setOnClickListener {
                dialog.dismiss()
            }
            sendBackButton?.setOnClickListener {
                // The comment is handed to the view model through content before the call, and it
                // may be empty when approving.
                financeViewModel.content = inputText?.text.toString()
                financeViewModel.auditApprove(taskId)
                dialog.dismiss()
            }
        }

        requireView().findViewById<Button>(R.id.rejectButton).setOnClickListener {
            val inflater = LayoutInflater.from(requireActivity())
            val customizeDialog = inflater.inflate(R.layout.ch_client_detail_send_back_view, null)
            val title = customizeDialog?.findViewById<TextView>(R.id.msgTitle)
            val inputText = customizeDialog?.findViewById<EditText>(R.id.returnReason)
            val selectLayout = customizeDialog?.findViewById<LinearLayout>(R.id.gonghaiLayout)
            val dismissDialog = customizeDialog?.findViewById<TextView>(R.id.dismissDialog)
            val sendBackButton = customizeDialog?.findViewById<TextView>(R.id.sendBackButton)
            title?.text = "请填写驳回理由"
            inputText?.hint = "驳回理由"
            selectLayout?.visibility = View.GONE
            sendBackButton?.text = "确定"
            // 使用内置的弹框

            val dialog = MaterialDialog.Builder(requireActivity())
                .customView(customizeDialog, false)
                .cancelable(false)
                .show()
            dismissDialog?.setOnClickListener {
                dialog.dismiss()
            }
            sendBackButton?.setOnClickListener {
                // A reject needs a reason; with an empty field the dialog stays open and nothing
                // is sent.
                if (inputText?.text.toString().isEmpty()) {
                    ToastUtils.alert(requireActivity(), "驳回理由不能为空")
                    return@setOnClickListener
                }
                financeViewModel.content = inputText?.text.toString()
                // Acts on the currently selected task; the result arrives in onUpdateSuccess or
                // onUpdateFail.
                financeViewModel.auditReject(taskId)
                dialog.dismiss()
            }
        }

        requireView().findViewById<Button>(R.id.applyButton).setOnClickListener {
            MaterialDialog.Builder(requireActivity()).title("提示信息")
                .positiveText("确定")
                .negativeText("取消")
                .content("确定要提交吗？")
                .onPositive(object : MaterialDialog.SingleButtonCallback {
                    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                        dialog.dismiss()
                        // Submit and recall are keyed by clientId, not by taskId.
                        financeViewModel.auditApply(clientId)
                    }
                })
                .onNegative(object : MaterialDialog.SingleButtonCallback {
                    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                        dialog.dismiss()
                    }
                }
                ).build().show()
        }
        requireView().findViewById<Button>(R.id.recallButton).setOnClickListener {
            MaterialDialog.Builder(requireActivity()).title("提示信息")
                .positiveText("确定")
                .negativeText("取消")
                .content("确定要撤回吗？")
                .onPositive(object : MaterialDialog.SingleButtonCallback {
                    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                        dialog.dismiss()
                        financeViewModel.auditRecall(clientId)
                    }
                })
                .onNegative(object : MaterialDialog.SingleButtonCallback {
                    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                        dialog.dismiss()
                    }
                }
                ).build().show()
        }
    }

    fun refreshRightBtn() {
        // An existing record follows the server's is_edit flag. Without one, the icon follows
        // canEdite, which is only 1 if set from outside.
        if (idString.isNotEmpty()) {
            if (auditCanEdite == null || auditCanEdite != 1) {
                requireView().findViewById<ImageView>(R.id.editIcon).visibility = View.GONE
            } else {
                requireView().findViewById<ImageView>(R.id.editIcon).visibility = View.VISIBLE
            }
        } else {
            if (canEdite == null || canEdite != 1) {
                requireView().findViewById<ImageView>(R.id.editIcon).visibility = View.GONE
            } else {
                requireView().findViewById<ImageView>(R.id.editIcon).visibility = View.VISIBLE
            }
        }
    }

    fun loadData() {
        financeViewModel.getDetail(clientId)
    }

    /**
     * Rows are cleared and re-added on every call, in this fixed order with these labels and keys,
     * before the values are applied.
     */
    fun bindData(data: HashMap<String, String>?) {
        requireView().findViewById<DetailBodyView>(R.id.baseInfoView).clear()
        requireView().findViewById<DetailBodyView>(R.id.baseInfoView).addItem("kp_name", "客户开票名称：")
        requireView().findViewById<DetailBodyView>(R.id.baseInfoView).addItem("bank_code", "银行账号：")
        requireView().findViewById<DetailBodyView>(R.id.baseInfoView).addItem("kh_bank_name", "开户行：")
        requireView().findViewById<DetailBodyView>(R.id.baseInfoView).addItem("kh_bank_code", "开户行编号：")
        requireView().findViewById<DetailBodyView>(R.id.baseInfoView).addItem("cnaps_code", "联行号：")
        requireView().findViewById<DetailBodyView>(R.id.baseInfoView).addItem("kp_addr", "开票地址：")
        requireView().findViewById<DetailBodyView>(R.id.baseInfoView).addItem("kp_phone", "开票电话：")
        requireView().findViewById<DetailBodyView>(R.id.baseInfoView).addItem("kp_type_name", "开票类型：")
        requireView().findViewById<DetailBodyView>(R.id.baseInfoView).setValue(data)
    }

    /**
     * Delivered on the main thread because loadData leads to view updates.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnAddFinanceData(event: Event.OnAddFinanceData) {
        loadData()
    }
}
