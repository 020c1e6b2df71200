/*
 * Shows one reimbursement record and lets the user act on it. startLoad asks
 * ReimbursementViewModel for the record by detailID. loadComplete then fills the custom-field
 * rows, the attachments, the audit tabs and the audit history. refreshTabs requests the first
 * audit task, and its result arrives in loadDetailComplete, which fills the progress grid.
 * refreshFooter runs after both results, so the bottom buttons follow both the record's can* flags
 * and the task's more_button keys. Approve, reject, delete, submit and recall go through the view
 * model with form_key copied onto it first, and onUpdateSuccess closes or reloads the screen.
 */
package com.dalrerel.cloudcoach.reimbursement.activity

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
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
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.project.adapter.AuditLogAdapter
import com.dalrerel.cloudcoach.project.adapter.AuditProgressAdapter
import com.dalrerel.cloudcoach.project.fragment.ProjectFollowUpImageAddFragment
import com.dalrerel.cloudcoach.project.model.ProjectAuditTaskDetailEntity
import com.dalrerel.cloudcoach.project.model.ProjectCheckDetailEntity
import com.dalrerel.cloudcoach.project.model.ProjectCustomBean
import com.dalrerel.cloudcoach.project.widget.FollowNineGridLayout
import com.dalrerel.cloudcoach.reimbursement.model.ReimbursementDetailEntity
import com.dalrerel.cloudcoach.reimbursement.viewmodel.ReimbursementViewModel
import com.dalrerel.cloudcoach.schedule.model.ScheduleDetailFjModel
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.RecycleViewDivider
import com.dalrerel.cloudcoach.widget.StatusView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements three callback interfaces: UpdateView for action results, LoadItemView for the record
 * and LoadDetailItemView for one audit task. The view model is built with this activity as its
 * argument.
 */
class ReimbursementDetailActivity : BaseActivity(), UpdateView, LoadItemView<ReimbursementDetailEntity>, LoadDetailItemView<ProjectAuditTaskDetailEntity>{

    /**
     * A result equal to the string "1" is treated as a finished delete: the screen closes and a
     * toast confirms it. Any other result is cast to String, shown as a toast, and the record is
     * reloaded with the current form_key. In both cases a ReimbursementDetailRefreshList event is
     * posted so a list screen can refresh.
     */
    override fun onUpdateSuccess(t: Any?) {
        if(t == "1"){
            finish()
            ToastUtils.alert(this,"删除成功")
        }else{
            ToastUtils.alert(this,t as String)
            viewModel.form_key = form_key
            viewModel.loadVoucherDetail(detailID)
        }
        EventBus.getDefault().post(Event.ReimbursementDetailRefreshList())
    }

    /**
     * The message may be null and is shown as it comes.
     */
    override fun onUpdateFail(t: String?) {
        ToastUtils.alert(this,t)
    }

    /**
     * Latest audit task detail, or null until the first task loads. refreshFooter reads its
     * more_button list to decide on approve and reject.
     */
    private var audit_Data : ProjectAuditTaskDetailEntity? = null
    /**
     * Copies only user_id, user_name and status from each audit_list entry into a new
     * SingListEntity and gives these to the progress grid. With a null task or list, the loop does
     * not run and the grid gets an empty list. The footer is recomputed because the approve and
     * reject buttons depend on this task.
     */
    override fun loadDetailComplete(t: ProjectAuditTaskDetailEntity?) {

        audit_Data = t
        var follow_latest_item = ArrayList<ProjectCheckDetailEntity.SingListEntity>()
        for(i in 0 until (t?.audit_list?.size?:0)){
            val singListEntity = t?.audit_list?.get(i)

                var singleList  = ProjectCheckDetailEntity.SingListEntity()
                singleList.user_id =  singListEntity?.user_id
                singleList.user_name = singListEntity?.user_name
                singleList.status = singListEntity?.status
                follow_latest_item.add(singleList)
            }
        processAdapter.setDataList(follow_latest_item)
        refreshFooter()
    }

    /**
     * Last loaded record. refreshFooter reads it, and so does the tab listener when it maps a tab
     * to a task.
     */
    var detailEntity: ReimbursementDetailEntity? = null
    /**
     * Attachment cases: an empty files list hides the section. A null files list fails the size==0
     * test (null is not 0), reaches the inner check, fails isNotEmpty()==true and is hidden as
     * well. Only a non-empty list is shown and bound.
     */
    override fun loadComplete(t: ReimbursementDetailEntity?) {
        this.findViewById<StatusView>(R.id.statusView).onSuccess()
         this.detailEntity = t
        refreshCustomData(t?.detail)

        if(t?.files?.size==0){
            
            this.findViewById<LinearLayout>(R.id.attachmentLayout).visibility = View.GONE
        } else{
            if (t != null && t.files?.isNotEmpty()==true) {
                this.findViewById<LinearLayout>(R.id.attachmentLayout).visibility = View.VISIBLE
                bindImage(t?.files as ArrayList<AskOfLeaveDetailEntity.PicDTO>)
            }else{
                this.findViewById<LinearLayout>(R.id.attachmentLayout).visibility = View.GONE
            }
        }

        // refreshTabs also starts the first audit task request, which completes later in
        // loadDetailComplete.
        refreshTabs(t)
        detailEntity?.audit?.let { refreshAuditList(it) }

        // Run here and again in loadDetailComplete, so the footer matches whichever result arrived
        // last.
        refreshFooter()
    }

    /**
     * The bar is shown when more_button is non-empty, and also when audit_Data or its more_button
     * is null, because the null-safe size comparison is then false. For example, before any task
     * has loaded, the bar is visible. Each true can* flag below shows its button and forces the
     * bar visible, but a false flag never hides the bar again.
     */
    fun refreshFooter() {
        this.findViewById<LinearLayout>(R.id.bottomView).visibility = View.GONE

        if(audit_Data?.more_button?.size==0){
            this.findViewById<LinearLayout>(R.id.bottomView).visibility = View.GONE
        }else{
            this.findViewById<LinearLayout>(R.id.bottomView).visibility = View.VISIBLE
        }

        // Only the "approve" and "rejected" keys show a button, and other keys are ignored. These
        // two buttons are hidden first and then shown only for a matching key.
        this.findViewById<Button>(R.id.approveButton).visibility = View.GONE
        this.findViewById<Button>(R.id.rejectButton).visibility = View.GONE
        audit_Data?.more_button?.let {
            it.forEach {
                when (it.key) {
                    "approve" -> {
                        this.findViewById<Button>(R.id.approveButton).visibility = View.VISIBLE
                    }
                    "rejected" -> {
                        this.findViewById<Button>(R.id.rejectButton).visibility = View.VISIBLE
                    }
                }
            }
        }

        // canapply shows the submit button, which calls auditApply.
        if (this.detailEntity?.audit?.canapply==true){
            this.findViewById<LinearLayout>(R.id.bottomView).visibility = View.VISIBLE
            this.findViewById<Button>(R.id.applyButton).visibility = View.VISIBLE
        }else{
            this.findViewById<Button>(R.id.applyButton).visibility = View.GONE
        }


        // canedit controls the title-bar edit action, not a button in the bottom bar.
        if (this.detailEntity?.audit?.canedit==true){
            this.findViewById<NormalTextView>(R.id.rightButton) .visibility = View.VISIBLE

        }else{
            this.findViewById<NormalTextView>(R.id.rightButton) .visibility = View.GONE
        }

        if (this.detailEntity?.audit?.canrecall==true){
            this.findViewById<LinearLayout>(R.id.bottomView).visibility = View.VISIBLE
            this.findViewById<Button>(R.id.recallButton).visibility = View.VISIBLE
        }else{
            this.findViewById<Button>(R.id.recallButton).visibility = View.GONE
        }

        if (this.detailEntity?.audit?.candel==true){
            this.findViewById<LinearLayout>(R.id.bottomView).visibility = View.VISIBLE
            this.findViewById<Button>(R.id.deleteButton).visibility = View.VISIBLE
        }else{
            this.findViewById<Button>(R.id.deleteButton).visibility = View.GONE
        }


    }

    /**
     * The status view switches to its failure state and the message is shown as a toast.
     */
    override fun loadFail(t: String?) {
        this.findViewById<StatusView>(R.id.statusView).onFail()
        ToastUtils.alert(this, t)
    }

    /**
     * Flattened rows for projectAddCustomAdapter. The list is cleared and rebuilt on each load,
     * and the same instance is passed to the adapter.
     */
    private var list: ArrayList<ProjectCustomBean> = ArrayList()
    /**
     * Each entry first adds a header row that carries only its caption. An entry with is_group "0"
     * then adds itself. Any other entry adds a new bean copied from each child whose is_visible is
     * "1". Example: a group with three fields, one of them not visible, gives one header and two
     * rows.
     */
    fun refreshCustomData(data: List<ProjectCustomBean?>?) {
        list.clear()
        for (i in 0 until (data?.size?:0)) {
            val item = data?.get(i) as ProjectCustomBean
            if (item.is_group=="0"){
                var project = ProjectCustomBean()
                project.field_caption = item.field_caption
                project.isHeaderName = true
                list.add(project)
                list.add(item)
            }else{
                var project = ProjectCustomBean()
                project.field_caption = item.field_caption
                project.isHeaderName = true
                list.add(project)
                for (j in 0 until (item.fields?.size?:0)) {
                    var dto = item.fields?.get(j)
                    if (dto?.is_visible=="1"){
                        var customBean = ProjectCustomBean()
                        customBean.field_caption = dto?.field_caption
                        customBean.field_value = dto?.field_value
                        customBean.field_name = dto?.field_name
                        customBean.field_type = dto?.field_type
                        customBean.is_visible = dto?.is_visible
                        customBean.source_table_uuid= dto?.source_table_uuid
                        customBean.notice_text = dto?.notice_text
                        customBean.is_group = dto?.is_group
                        customBean.is_required = dto?.is_required
                        customBean.uuid = dto?.uuid
                        val field_attr = dto?.field_attr
                        // size is 0 when field_attr is null, so the loop and its non-null
                        // assertion only run when there are attributes.
                        var size:Int = field_attr?.size ?: 0
                        var projectList  = ArrayList<ProjectCustomBean.FieldAttrDTO>()
                        // The attribute objects go into a new list, so the row does not hold the
                        // source's list object.
                        for (k in 0 until size) {
                            var attr = ProjectCustomBean.FieldAttrDTO()
                            attr = field_attr!![k]
                            projectList.add(attr)
                        }
                        customBean.field_attr = projectList

                        // 只保存可见的字段
                        list.add(customBean)
                    }
                }
            }
        }
        projectAddCustomAdapter.setDataList(list)
    }


    /**
     * Fills the history list with the record's audit history entries.
     */
    fun refreshAuditList(dataDTO: ReimbursementDetailEntity.AuditEntity) {
        adapter.setDataList(dataDTO.history)
    }

    /**
     * Adds one tab per audit_list entry, titled with its title and in the same order. With no
     * entries the progress grid is cleared. Otherwise taskId becomes the first entry's task_id and
     * that task's detail is requested. A null task_id becomes the string "null" through toString.
     */
    fun refreshTabs(data: ReimbursementDetailEntity?) {
        this.findViewById<TabLayout>(R.id.tabs).removeAllTabs()
        data?.audit?.audit_list?.forEach {
            this.findViewById<TabLayout>(R.id.tabs)
                .addTab(this.findViewById<TabLayout>(R.id.tabs).newTab().setText(it.title))
        }
        if (data?.audit?.audit_list.isNullOrEmpty()){
            processAdapter.setDataList(ArrayList())
        }else{
            taskId = data?.audit?.audit_list?.get(0)?.task_id.toString()
            viewModel.loadAuditTaksDetail(taskId)
        }

    }

    /**
     * Filled from the launching intent in getData. Each request copies form_key onto the view
     * model first.
     */
    private var form_key = ""
    /**
     * Task that approve and reject act on. It is set to the first tab's task on load and to the
     * selected tab's task afterwards.
     */
    var taskId = ""
    private var title_name = ""
    private var detailID = ""
    private val customList = ArrayList<ProjectCustomBean>()
    private val projectAddCustomAdapter: ProjectCustomClientAdapter by lazy {
        ProjectCustomClientAdapter(this)
    }
    /**
     * Sent as the "data" entry next to the uploaded files in OnLoadImageListDataSuccess.
     */
    private var addCustomList = ArrayList<HashMap<String, Any>>()
    protected val imageFragment: ProjectFollowUpImageAddFragment by lazy {
        ProjectFollowUpImageAddFragment()
    }
    /**
     * Created on first use with this activity, which receives its load and update callbacks.
     */
    val viewModel: ReimbursementViewModel by lazy {
        ReimbursementViewModel(this)
    }

    private val adapter: AuditLogAdapter by lazy {
        AuditLogAdapter(this)
    }

    private val processAdapter: AuditProgressAdapter by lazy {
        AuditProgressAdapter(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_reimbursement_detail_activity
    }

    /**
     * Wires views and click handlers, then reads the intent extras and starts the first load.
     * getData must run before startLoad so that detailID and form_key are set for the request.
     */
    override fun initView(savedInstanceState: Bundle?) {


        this.findViewById<ClickImageView>(R.id.backButton).visibility = View.VISIBLE
        this.findViewById<ClickImageView>(R.id.backButton).setOnClickListener {
            finish()
        }
        // Edit starts hidden, and refreshFooter shows it when canedit is true.
        this.findViewById<NormalTextView>(R.id.rightButton).visibility = View.GONE

        this.findViewById<LinearLayout>(R.id.rightView).visibility = View.VISIBLE
        this.findViewById<NormalTextView>(R.id.rightButton).text = "编辑"
        this.findViewById<NormalTextView>(R.id.rightButton).setCompoundDrawables(null, null, null, null)
        // Opens the edit screen with the same form key, id and title.
        this.findViewById<NormalTextView>(R.id.rightButton).setOnClickListener {
            var bundle =  Bundle()
            bundle.putString(Constants.FORM_KEY, form_key)
            bundle.putString(Constants.ID, detailID)
            bundle.putString(Constants.SEND_NAME, title_name)
            ActivityUtils.startActivity(bundle,ReimbursementEditeActivity::class.java, 0, 0)

        }

        this.findViewById<RecyclerView>(R.id.listView)?.adapter = projectAddCustomAdapter
        // Vertical scrolling is disabled so this list does not scroll on its own. The history list
        // and progress grid below are set up the same way.
        val layoutM = object : LinearLayoutManager(this) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        this.findViewById<RecyclerView>(R.id.listView)?.layoutManager = layoutM
        this.findViewById<RecyclerView>(R.id.listView)?.addItemDecoration(
            RecycleViewDivider(
                this, LinearLayoutManager.HORIZONTAL, 1,
                ContextCompat.getColor(this, R.color.line_color)
            )
        )
        // The attachment grid is set to show every image rather than a limited number.
        this.findViewById<FollowNineGridLayout>(R.id.imageView).setIsShowAll(true)

        val layoutManager = object : LinearLayoutManager(this){
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        this.findViewById<RecyclerView>(R.id.auditHistoryListView).layoutManager = layoutManager
        this.findViewById<RecyclerView>(R.id.auditHistoryListView).adapter = adapter

        // The progress grid lays out four entries per row.
        val gridlayoutManager = object : GridLayoutManager(this, 4){
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        this.findViewById<RecyclerView>(R.id.auditListView).layoutManager = gridlayoutManager
        this.findViewById<RecyclerView>(R.id.auditListView).adapter = processAdapter


        // The first selection is skipped because TabLayout selects the first tab as it is added,
        // and refreshTabs has already requested that tab's task.
        var notFirst = false
        this.findViewById<TabLayout>(R.id.tabs)?.addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener{
            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (!notFirst){
                    notFirst = true
                    return
                }
                val audit_list = detailEntity?.audit?.audit_list
                val AuditEntity = if (tab == null || audit_list == null) {
                    null
                } else {

                    // Tab positions match audit_list indices because refreshTabs adds one tab per
                    // entry in order.
                    audit_list[tab.position]
                }
                viewModel.loadAuditTaksDetail(AuditEntity?.task_id)
                // If tab is null, the let yields null and taskId becomes the string "null".
                taskId = tab?.let { detailEntity?.audit?.audit_list?.get(it.position)?.task_id.toString() }.toString()
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

        })

        // The approval dialog reuses a send-back layout with gonghaiLayout hidden. Confirming
        // sends the typed text as the view model's content for the current taskId. An empty
        // opinion is accepted.
        findViewById<Button>(R.id.approveButton).setOnClickListener {
            //1.初始化布局view
            val promptView: View? = LayoutInflater.from(this).inflate(R.layout.ch_client_detail_send_back_view, null)


            val msgTitle: TextView? = promptView?.findViewById(R.id.msgTitle)
            val returnReason: EditText? = promptView?.findViewById(R.id.returnReason)
            val gonghaiLayout : LinearLayout? = promptView?.findViewById(R.id.gonghaiLayout)
            val dismissDialog: TextView? = promptView?.findViewById(R.id.dismissDialog)
            val sendBackButton: TextView? = promptView?.findViewById(R.id.sendBackButton)


            msgTitle?.text = "请填写审批意见"
            returnReason?.hint = "审批意见"
            gonghaiLayout?.visibility = View.GONE
            sendBackButton?.text = "确定"

            //2.初始化创建的dialog
            var dialog: MaterialDialog = MaterialDialog.Builder(this)
                .customView(promptView!!, false)
                .cancelable(false)
                .show()

            dismissDialog?.setOnClickListener {
                dialog.dismiss()

            }

            sendBackButton?.setOnClickListener {
                // content must be set before auditApprove, which sends it for taskId.
                viewModel.content = returnReason?.text.toString()
                viewModel.auditApprove(taskId)
                dialog.dismiss()
            }
        }

        // Reject works like approve, but it refuses an empty reason, shows a toast and keeps the
        // dialog open until a reason is entered.
        this.findViewById<Button>(R.id.rejectButton).setOnClickListener {
            //1.初始化布局view
            val promptView: View? = LayoutInflater.from(this).inflate(R.layout.ch_client_detail_send_back_view, null)


            val msgTitle: TextView? = promptView?.findViewById(R.id.msgTitle)
            val returnReason: EditText? = promptView?.findViewById(R.id.returnReason)
            val gonghaiLayout : LinearLayout? = promptView?.findViewById(R.id.gonghaiLayout)
            val dismissDialog: TextView? = promptView?.findViewById(R.id.dismissDialog)
            val sendBackButton: TextView? = promptView?.findViewById(R.id.sendBackButton)


            msgTitle?.text = "请填写驳回理由"
            returnReason?.hint = "驳回理由"
            gonghaiLayout?.visibility = View.GONE
            sendBackButton?.text = "确定"

            //2.初始化创建的dialog
            var dialog: MaterialDialog = MaterialDialog.Builder(this)
                .customView(promptView!!, false)
                .cancelable(false)
                .show()

            dismissDialog?.setOnClickListener {
                dialog.dismiss()

            }

            sendBackButton?.setOnClickListener {
                if (returnReason?.text.toString().isEmpty()){
                    ToastUtils.alert(this,"驳回理由不能为空")
                    return@setOnClickListener
                }
                viewModel.content = returnReason?.text.toString()
                viewModel.auditReject(taskId)
                dialog.dismiss()
            }
        }

        // Delete, submit and recall each ask for confirmation, then set form_key and call the view
        // model with detailID. Results come back through onUpdateSuccess or onUpdateFail.
        this.findViewById<Button>(R.id.deleteButton).setOnClickListener {
            MaterialDialog.Builder(this)
                .title("提示信息")
                .positiveText("确定")
                .negativeText("取消")
                .content("确定要删除吗？")
                .onPositive { d, _ ->
                    d.dismiss()
                    // Only delete's success result "1" makes onUpdateSuccess close the screen.
                    viewModel.form_key = form_key
                    viewModel.auditDelete(detailID)
                }.onNegative { d, _ ->
                    d.dismiss()
                }.build()
                .show()
        }

        this.findViewById<Button>(R.id.applyButton).setOnClickListener {
            MaterialDialog.Builder(this)
                .title("提示信息")
                .positiveText("确定")
                .negativeText("取消")
                .content("确定要提交吗？")
                .onPositive { d, _ ->
                    d.dismiss()
                    viewModel.form_key = form_key
                    viewModel.auditApply(detailID)
                }.onNegative { d, _ ->
                    d.dismiss()
                }.build()
                .show()
        }

        this.findViewById<Button>(R.id.recallButton).setOnClickListener {
            MaterialDialog.Builder(this)
                .title("提示信息")
                .positiveText("确定")
                .negativeText("取消")
                .content("确定要撤回吗？")
                .onPositive { d, _ ->
                    d.dismiss()
                    viewModel.form_key = form_key
                    viewModel.auditRecall(detailID)
                }.onNegative { d, _ ->
                    d.dismiss()
                }.build()
                .show()
        }

        getData()
        startLoad()
    }

    /**
     * A missing extra becomes the string "null" because toString is called on a null String?. The
     * title bar shows title_name.
     */
    private fun getData() {
        val bundle = intent.extras
        form_key = bundle?.getString(Constants.FORM_KEY).toString()
        title_name = bundle?.getString(Constants.SEND_NAME).toString()
        detailID = bundle?.getString(Constants.ID).toString()
        this.findViewById<NormalTextView>(R.id.titleBar).text = title_name

        viewModel.form_key = form_key
    }

    /**
     * The status view shows its loading state until loadComplete or loadFail switches it.
     */
    override fun startLoad() {
        super.startLoad()
        this.findViewById<StatusView>(R.id.statusView).onLoad()
        viewModel.form_key = form_key
        viewModel.loadVoucherDetail(detailID)
    }

    /**
     * Parses the event's JSON into file entities and maps each one to its type, preview_url,
     * preview_url_small, url and url_small. toString turns a null into "null". The maps are sent
     * through viewModel.add together with addCustomList.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnLoadImageListDataSuccess(event: Event.OnLoadImageListDataSuccess) {
        Log.d("**********", event.imageListData.toString())
        val list = JSONExtension.parseArray(
            event.imageListData,
            ScheduleDetailFjModel.FilesEntity::class.java
        )
        var file_path = ArrayList<HashMap<String,Any>>()
        for (i in 0 until (list?.size ?: 0)) {
            val filesEntity = list[i]
            val file_item = HashMap<String, Any>()
            file_item["type"] = filesEntity.type.toString()
            file_item["preview_url"] = filesEntity.preview_url.toString()
            file_item["preview_url_small"] = filesEntity.preview_url_small.toString()
            file_item["url"] = filesEntity.url.toString()
            file_item["url_small"] = filesEntity.url_small.toString()
            file_path.add(file_item)
        }
        val map = HashMap<String, Any>()
        map["data"] = addCustomList
        map["files"] = file_path
        viewModel.add(map)
    }

    /**
     * Small previews fill the visible grid and full previews the original list. A null URL is
     * stored as an empty string, so the two lists stay the same length and index for index.
     */
    private fun bindImage(images: ArrayList<AskOfLeaveDetailEntity.PicDTO>?) {
        val visiableList = ArrayList<String>()
        val originalList = ArrayList<String>()
        (images ?: ArrayList()).forEach {
            visiableList.add(it.previewUrlSmall ?: "")
            originalList.add(it.previewUrl ?: "")
        }

        // Both lists are filled in the same loop, so they are empty together, which happens only
        // when there are no images. The grid is then cleared.
        if (visiableList.isNullOrEmpty() || originalList.isNullOrEmpty()) {
            setResetAllFile()
        } else {
            this.findViewById<FollowNineGridLayout>(R.id.imageView)?.setUrlList(visiableList)
            this.findViewById<FollowNineGridLayout>(R.id.imageView)?.setOriginalUrlList(originalList)
        }
    }

    /**
     * Empty lists for both URL sets leave the grid with nothing to show.
     */
    private fun setResetAllFile() {
        this.findViewById<FollowNineGridLayout>(R.id.imageView)?.setUrlList(ArrayList())
        this.findViewById<FollowNineGridLayout>(R.id.imageView)?.setOriginalUrlList(ArrayList())
    }

    /**
     * Returns a new list holding the adapter's current rows, or an empty list when the adapter has
     * no data list.
     */
    fun customData(): ArrayList<ProjectCustomBean> {
        val list = ArrayList<ProjectCustomBean>()
        val dataList = projectAddCustomAdapter.dataList
        dataList?.forEach { it ->
            list.add(it)
        }
        return list
    }

    /**
     * Reloads the record when this event arrives on the main thread. The tabs, the history and the
     * footer refresh as the result comes in.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun ReimbursementRefreshDetail(event: Event.ReimbursementRefreshDetail) {
        viewModel.form_key = form_key
        viewModel.loadVoucherDetail(detailID)
    }

}
