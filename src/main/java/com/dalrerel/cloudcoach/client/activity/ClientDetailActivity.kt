/*
 * Shows one client's detail screen: a tab bar over a stack of fragments, plus a bottom "操作" menu
 * whose entries depend on permission flags in the loaded detail. initView reads the client id,
 * message id and follow-up flag from the intent, builds fragmentList, adds every fragment to one
 * container, builds the matching tabs in initTabs and then calls startLoad. The view model reports
 * back through the implemented view callbacks. Whether the stored to_url contains a marker string
 * decides if a finance fragment and tab are included, so tab tags, fragmentList indexes and the
 * position switch in onTabSelected must stay aligned.
 */
package com.dalrerel.cloudcoach.client.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.ActivityUtils
import com.google.android.material.tabs.TabLayout
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.fragment.ClientBusinessPlanListFragment
import com.dalrerel.cloudcoach.client.fragment.ClientContactNewFragment
import com.dalrerel.cloudcoach.client.fragment.ClientDetailAuditFragment
import com.dalrerel.cloudcoach.client.fragment.ClientDetailChartTreeFragment
import com.dalrerel.cloudcoach.client.fragment.ClientDetailFragment
import com.dalrerel.cloudcoach.client.fragment.ClientDetailFunnelFragment
import com.dalrerel.cloudcoach.client.fragment.ClientFollowupNewFragment
import com.dalrerel.cloudcoach.client.fragment.ClientLogFragment
import com.dalrerel.cloudcoach.client.fragment.FinanceInformationFragment
import com.dalrerel.cloudcoach.client.model.ClientDetail
import com.dalrerel.cloudcoach.client.model.ClientDetailNew
import com.dalrerel.cloudcoach.client.model.ClientSendBackItem
import com.dalrerel.cloudcoach.client.view.ClientDetaiMorelView
import com.dalrerel.cloudcoach.client.viewmodel.ClientDetailViewModel
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.activity.SingleSelectMemberActivity
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.model.Member
import com.dalrerel.cloudcoach.comm.view.DelView
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.comm.view.RefreshOperationView
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.im.utils.Log
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.im.widget.LoadingDialog
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.project.activity.ProjectSaveCustomCloseActivity
import com.dalrerel.cloudcoach.project.fragment.DetailProjectFragment
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.utils.Preference
import com.dalrerel.cloudcoach.visit.fragment.ClientVisitListFragment
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.StatusView
import com.dalrerel.cloudcoach.widget.bottompopwindow.CommBottomDialog
import com.umeng.analytics.MobclickAgent
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Acts as the view for ClientDetailViewModel, which is built with this activity as its argument
 * and answers through the load, refresh, delete and operation callbacks declared here.
 */
open class ClientDetailActivity: BaseActivity(), DelView, RefreshOperationView, ClientDetaiMorelView,
    RefreshItemView<Map<String, Any?>>, LoadItemView<Map<String, Any?>> {

    private var backButton: ImageView? = null
    private var titleBar: TextView? = null
    private var menu: ImageView? = null
    /**
     * Stays null until the first refreshComplete, so before that every jurisdiction check in the
     * menu compares null with 1 and adds no item.
     */
    private var clientDetail: ClientDetailNew? = null
    /**
     * Starts as the intent's Constants.ID extra and is overwritten in refreshComplete with the
     * loaded detail's id, so later actions use the id the server returned.
     */
    private var id: String? = null
    /**
     * When non-empty, startLoad loads by this value in message mode instead of by id.
     */
    private var message_id:String? = null
    /**
     * The same instance is added to fragmentList, renamed in refreshComplete and configured again
     * when its tab is selected.
     */
    private val contactFragment: ClientContactNewFragment by lazy { ClientContactNewFragment() }

    companion object{
        /**
         * Request codes for the two member-picking flows; the one launched last is also kept in
         * requestCode.
         */
        const val REQUEST_SEND_BACK_CODE = 1
        const val REQUEST_REPLACE_CODE = 2
    }

    private val viewModel: ClientDetailViewModel by lazy { ClientDetailViewModel(this) }

    /**
     * Always created in initView, but added to fragmentList only when to_url contains the marker
     * string.
     */
    private var financeFragment: FinanceInformationFragment? = null//财务信息

    private var followupNewFragment:ClientFollowupNewFragment? = null

    /**
     * Index 0 is always ClientDetailFragment, and each index is the tag of the tab at the same
     * position, so the order here must match the tab titles in initTabs.
     */
    var fragmentList = ArrayList<Fragment>()

    /**
     * Set just before a member picker is launched; OnUpdateClient acts only while it holds
     * REQUEST_REPLACE_CODE.
     */
    var requestCode = 0

    /**
     * One dialog is reused for every menu opening; its items are cleared and rebuilt on each
     * click.
     */
    private val bottomDialog: CommBottomDialog by lazy { CommBottomDialog(this) }


    private val detailProjectFragment : DetailProjectFragment by lazy {DetailProjectFragment()}

    /**
     * A confirmed delete that succeeds closes the screen.
     */
    override fun onDelSuccess(data: Any?) {
        finish()
    }

    override fun onDelFail(msg: String?) {
        ToastUtils.alert(this, msg)
    }


    override fun getLayoutId(): Int {
        return R.layout.ch_client_detail_activity
    }

    /**
     * Finds the audit fragment by type rather than by index, because its position differs between
     * the two tab layouts. It refreshes that fragment for the current client and then shows the
     * success toast.
     */
    override fun refreshOperationSucess() {
        val auditFragment = fragmentList.filterIsInstance<ClientDetailAuditFragment>().first()
        auditFragment.clientId = clientDetail?.id
        auditFragment.refreshAuditData()
        ToastUtils.alert(this, "提交审核成功！")
    }

    override fun refreshOperationFail(msg: String?) {
        ToastUtils.alert(this, msg)
    }

    /**
     * Closes the screen when the operation reported through this callback succeeds.
     */
    override fun onDoSuccess(data: String?) {
        finish()
    }

    override fun onDoFail(msg: String?) {
        ToastUtils.alert(this, msg)
    }

    private val adapter: Adapter by lazy { Adapter(this) }

    /**
     * Receives the result of sendBackBefore, started from the "退回公海" menu item. A non-empty
     * item.list opens a change dialog that leads to a member picker. Otherwise a dialog asks for a
     * reason and a gonghai choice, then calls sendBack. A null item shows nothing.
     */
    override fun onDoBeforeSuccess(item: ClientSendBackItem?) {
        if (item == null) {
            return
        }

        // Inflated without a parent because MaterialDialog hosts it as its custom view.
        val dialogView = LayoutInflater.from(this).inflate(R.layout.ch_client_detail_send_back_view, null)
        val msgTitle = dialogView?.findViewById<TextView>(R.id.msgTitle)
        val returnReason = dialogView?.findViewById<EditText>(R.id.returnReason)
        val gonghaiList = dialogView?.findViewById<RecyclerView>(R.id.gonghaiList)
        val gonghaiLayout = dialogView?.findViewById<LinearLayout>(R.id.gonghaiLayout)
        val dismissDialog = dialogView?.findViewById<TextView>(R.id.dismissDialog)
        val sendBackButton = dialogView?.findViewById<TextView>(R.id.sendBackButton)
        val returnReasonLinearLayout = dialogView?.findViewById<LinearLayout>(R.id.returnReasonLinearLayout)

        // Forces vertical scrolling on so that a long gonghai list can scroll inside the dialog.
        gonghaiList?.layoutManager = object : LinearLayoutManager(this@ClientDetailActivity){
            override fun canScrollVertically(): Boolean {
                return true
            }
        }

        // The same lazily created adapter is reused by every dialog; gongHaiId is reset before the
        // pool list is shown.
        gonghaiList?.adapter = adapter

        // Example: a list of two members takes this branch, hides the reason and gonghai sections
        // and relabels the button "更换"; an empty list takes the else branch.
        if (item.list!!.size > 0) {
            msgTitle?.text = item.msg
            returnReasonLinearLayout?.visibility = View.GONE
            gonghaiLayout?.visibility = View.GONE
            sendBackButton?.text = "更换"

            // Not cancelable, so only dismissDialog or sendBackButton can close it.
            val dialog = MaterialDialog.Builder(this)
                .customView(dialogView, false)
                .cancelable(false)
                .show()

            dismissDialog?.setOnClickListener {
                dialog.dismiss()
            }

            sendBackButton?.setOnClickListener {
                dialog.dismiss()
                // Marks the send-back flow so that OnUpdateClient ignores member events until a
                // replace flow starts.
                requestCode = REQUEST_SEND_BACK_CODE

                val intent = Intent()
                val bundle = Bundle()
                // The candidate members travel to the picker as a Serializable extra under
                // SELECT_DATA_KEY; the chosen member id returns in onActivityResult.
                bundle.putSerializable(Constants.SELECT_DATA_KEY, item.list)
                intent.putExtras(bundle)
                intent.setClass(this, ClientDetailSendBackSelectMemberActivity::class.java)
                startActivityForResult(intent, REQUEST_SEND_BACK_CODE)
            }



        } else {

            // Reset before the list binds. onBindViewHolder then copies in the id of any row
            // already marked is_on == 1, so "0" is sent only when no row is selected.
            adapter.gongHaiId = "0"
            adapter.setDataList(item.gonghai_list)

            val dialog = MaterialDialog.Builder(this)
                .customView(dialogView, false)
                .cancelable(false)
                .show()

            dismissDialog?.setOnClickListener {
                dialog.dismiss()
            }

            sendBackButton?.setOnClickListener {

                // Only an empty reason is rejected; the dialog stays open so the user can type
                // one.
                if (returnReason?.text.toString().isEmpty()) {
                    ToastUtils.alert(this, "退回理由不能为空")
                } else {
                    // Sends the selected gongHaiId as the adapter last recorded it, then closes
                    // the dialog.
                    viewModel.sendBack(clientDetail?.id, returnReason?.text.toString(), adapter.gongHaiId)
                    dialog.dismiss()
                }
            }
        }
    }

    /**
     * Shared by the first load (through loadComplete) and later refreshes. It feeds the raw map
     * and edit template to the detail fragment and gives the follow-up and contact fragments the
     * client id and name. It then stores the typed detail, shows or hides the menu button and
     * marks the status view as loaded.
     */
    override fun refreshComplete(data: Map<String, Any?>?) {

        var detailFragment = fragmentList[0] as ClientDetailFragment
        detailFragment.setDetailData(data, viewModel.getEditTemplateDescEntity())

        // Taken from the view model's detail rather than the intent, so loading by message_id
        // still leaves the real client id here.
        id = viewModel.getClientDetail()?.id
        // A local ClientDetail that shadows the field and carries only the id and the "name" value
        // from the map, for the follow-up fragment.
        var clientDetail = ClientDetail()
        clientDetail.id = id
        clientDetail.name= data?.get("name")?.toString()
        followupNewFragment?.bindData(clientDetail)
        contactFragment.clientName = clientDetail.name

        // The field is set after the follow-up binding; the menu and tab handlers read it from
        // here on.
        this.clientDetail = viewModel.getClientDetail()
        detailFragment.setDetail(this.clientDetail)
        detailFragment.refreshCustomData(viewModel.customDataList)

        // The button is visible if any one of the five flags equals 1, and a missing flag counts
        // as 0. Example: save_client 0, allot 0 and send_back 1 give VISIBLE; all five at 0 give
        // INVISIBLE.
        val btnVisibility = if (((this.clientDetail?.jurisdiction?.save_client ?: 0) == 1) || ((this.clientDetail?.jurisdiction?.allot ?: 0) == 1)
            || ((this.clientDetail?.jurisdiction?.send_back ?: 0) == 1) || ((this.clientDetail?.jurisdiction?.apply ?: 0) == 1)
            || ((this.clientDetail?.jurisdiction?.del_client ?: 0) == 1)) View.VISIBLE else View.INVISIBLE
        //获取右上角视图，设置对应的显示状态
        findViewById<NormalTextView>(R.id.rightButton).visibility = btnVisibility
        findViewById<StatusView>(R.id.statusView).onSuccess()

        // When the view model's readCacheData flag is set, a refresh by id starts at once, and its
        // result comes back into this method.
        if (viewModel.readCacheData) {
            viewModel.refresh(id)
        }
    }

    /**
     * Closes the shared loading dialog before showing the error message in the common dialog.
     */
    override fun refreshFail(item: String?) {
        LoadingDialog.getInstance().dismiss()
        AppManager.showCommDialogMessage(this, item)
    }

    override fun initView(savedInstanceState: Bundle?) {
        backButton = findViewById(R.id.leftButton)
        titleBar = findViewById(R.id.titleBar)
        menu = findViewById(R.id.menu)
        menu?.setImageResource(R.mipmap.ch_client_detail_edit)
        menu?.setVisibility(View.GONE)
        // Clears the right button's drawables so that it shows only the "操作" text label.
        findViewById<NormalTextView>(R.id.rightButton)?.setCompoundDrawables(null, null, null, null)
        findViewById<NormalTextView>(R.id.rightButton)?.setText("操作")
        backButton?.setVisibility(View.VISIBLE)
        titleBar?.setText("客户详情")

        this.backButton?.setOnClickListener {
            finish()
        }

        // The menu is rebuilt on every click from the current jurisdiction flags. clear() runs
        // first so that items do not pile up across openings.
        findViewById<NormalTextView>(R.id.rightButton)?.setOnClickListener {

            bottomDialog.setTitle("更多操作")
            bottomDialog.setCancelText("取消")
            bottomDialog.clear()
  /*修改客户信息*/
            if (clientDetail?.jurisdiction?.can_edit_invocie==1){
                bottomDialog.addItem("维护联网实施信息"){
                        bottomDialog.dialog?.dismiss()
                    var bundle = Bundle()
                    // Passes an empty string when id is null.
                    bundle.putString(Constants.CLIENT_ID,id?:"")
                    bundle.putBoolean(Constants.IS_CLIENT_ADD_CUSTOM,true)

                    ActivityUtils.startActivity(
                        bundle,
                        ProjectSaveCustomCloseActivity::class.java,
                        0,
                        0
                    )
                }
            }


            if (clientDetail?.jurisdiction?.save_client == 1) {
                bottomDialog.addItem("编辑") {
                    bottomDialog.dialog?.dismiss()

                    var bundle = Bundle()
                    bundle.putString(Constants.CLIENT_ID, id)
                    // The isPrivate flag chooses between the two edit activities.
                    if(clientDetail?.isPrivate== true){
                    ActivityUtils.startActivity(bundle, ClientEditActivity::class.java, 0, 0)   /**私有字段*/
                    } else{
                    ActivityUtils.startActivity(bundle, ClientOpenEditActivity::class.java, 0, 0)}
                    // Records the "clientEdit" analytics event after the edit screen is started.
                    MobclickAgent.onEvent(this,"clientEdit")
                }
            }

            /**更换负责人*/
            if (clientDetail?.jurisdiction?.allot == 1) {
                bottomDialog.addItem("更换负责人") {
                    bottomDialog.dialog?.dismiss()

                    // Set before launch because the choice can come back either through
                    // onActivityResult or through the OnUpdateClient event; both allot with type
                    // "3".
                    requestCode = REQUEST_REPLACE_CODE
                    val intent = Intent()
                    val bundle = Bundle()
                    // Attaches an empty bundle, so the picker gets no preset members.
                    intent.putExtras(bundle)
                    intent.setClass(this, SingleSelectMemberActivity::class.java)
                    startActivityForResult(intent, REQUEST_REPLACE_CODE)
                }
            }

            /**退回公海*/
            if (clientDetail?.jurisdiction?.send_back == 1) {
                bottomDialog.addItem("退回公海") {
                    bottomDialog.dialog?.dismiss()

                    // Only the first step: its result arrives in onDoBeforeSuccess, which shows
                    // the send-back dialog.
                    viewModel.sendBackBefore(clientDetail?.id)
                }
            }

            /**提交审核*/
            if (clientDetail?.jurisdiction?.apply == 1) {
                bottomDialog.addItem("提交审核") {
                    bottomDialog.dialog?.dismiss()
                    // Submits the client for audit; the result comes back through the view
                    // callbacks.
                    viewModel.clientDetailApply(clientDetail?.id)
                }
            }

            if (clientDetail?.jurisdiction?.del_client == 1) {
                bottomDialog.addItem("删除") {
                    bottomDialog.dialog?.dismiss()

                    // Deletion runs only after the positive button; negative or dismiss does
                    // nothing.
                    MaterialDialog.Builder(this)
                        .title("提示")
                        .content("确定要删除吗？")
                        .positiveText("确定")
                        .negativeText("取消")
                        .onPositive { dialog, which ->
                            viewModel.clientDetailDelete(clientDetail?.id)
                        }
                        .build().show()
                }
            }
            bottomDialog.show()
        }

        // With no extras, id and message_id stay null and the follow-up tab is not preselected.
        val bundle = this.intent.extras
        var isShowFollowup =false
        if (bundle != null) {
            this.id = bundle.getString(Constants.ID)
            this.message_id =  bundle.getString(Constants.MESSAGE_ID)
            isShowFollowup = bundle.getBoolean(Constants.SHOW_CLIENT_FOLLOWUP)
        }

        // Both fragments get an empty string instead of null when no id was passed.
        financeFragment = FinanceInformationFragment()
        financeFragment?.clientId = id?:""
        followupNewFragment = ClientFollowupNewFragment()
        followupNewFragment?.clientId = id?:""
        contactFragment.clientId = id

        // The order below sets the tab positions: with the marker there are 11 fragments and
        // finance sits at 1; without it there are 10 and contacts move to 1.
        fragmentList.add(ClientDetailFragment())
        var  home_url_str = Preference.getInstance(this@ClientDetailActivity).to_url
        if( home_url_str.contains("tenant.example")) fragmentList.add(financeFragment!!) // 财务信息
        fragmentList.add(contactFragment)
        fragmentList.add(followupNewFragment!!)
        fragmentList.add(ClientBusinessPlanListFragment())
        fragmentList.add(detailProjectFragment)
        fragmentList.add(ClientVisitListFragment())
        fragmentList.add(ClientDetailChartTreeFragment())
        fragmentList.add(ClientDetailFunnelFragment())
        fragmentList.add(ClientDetailAuditFragment())
        fragmentList.add(ClientLogFragment())


        // Every fragment is added up front, tagged by its toString, and the fragments are switched
        // later with showFragment.
        fragmentList.forEach {
            this.addFragment(R.id.fragmentLayout, it, it.toString())
        }

        this.showFragment(fragmentList[0])

        this.initTabs()

        // The follow-up tab is index 3 when the finance tab exists and index 2 otherwise. This
        // runs after initTabs, so selecting 3 or 2 calls onTabSelected, while clientDetail is
        // still null. Selecting index 0 only reselects the first tab.
        if( home_url_str.contains("tenant.example")){
            if (isShowFollowup) {
                findViewById<TabLayout>(R.id.tabs).getTabAt(3)?.select()
            }else{
                findViewById<TabLayout>(R.id.tabs).getTabAt(0)?.select()
            }
        }else{
            if (isShowFollowup) {
                findViewById<TabLayout>(R.id.tabs).getTabAt(2)?.select()
            }else{
                findViewById<TabLayout>(R.id.tabs).getTabAt(0)?.select()
            }
        }


        // Loading starts last, after every fragment and tab exists for refreshComplete to update.
        this.startLoad()
    }

    /**
     * Shows the loading state, then loads by id, or by message_id with message mode turned on when
     * a message id was given.
     */
    override fun startLoad() {
        findViewById<StatusView>(R.id.statusView).onLoad()
        if (message_id.isNullOrEmpty() ) {
            viewModel.loadDetailData(id,false)
        } else {
            viewModel.setMessage(true)
            viewModel.loadDetailData(message_id,true)
        }
    }

    /**
     * Builds custom tab views whose tag is the tab index, then attaches one listener that recolors
     * tabs and shows and configures the fragment at that index in fragmentList.
     */
    private fun initTabs(){
        findViewById<TabLayout>(R.id.tabs).setTabMode(TabLayout.MODE_SCROLLABLE)
        findViewById<TabLayout>(R.id.tabs).setSelectedTabIndicatorColor(
            resources.getColor(R.color.white)
        )
        // Read again here and captured by the listener below, which branches on it for every
        // selection.
        var  home_url_str = Preference.getInstance(this@ClientDetailActivity).to_url
        if(home_url_str.contains("tenant.example")) {

            var tabs = arrayOf(
                "基本信息",
                "财务信息",
                "联系人",
                "跟进记录",
                "经营计划",
                "相关项目",
                "拜访计划",
                "组织结构图",
                "销售漏斗",
                "审核信息",
                "操作日志"
            )
            // This counter becomes the view tag that onTabSelected uses as the fragmentList index.
            var index = 0
            tabs.forEach {
                var tab = findViewById<TabLayout>(R.id.tabs).newTab()
                tab.setText(it)
                var view =
                    LayoutInflater.from(getActivity()).inflate(R.layout.ch_project_tab_item, null)
                val title = view.findViewById<TextView>(R.id.title)
                val icon = view.findViewById<ImageView>(R.id.icon)
                view.setTag(index)

                // The icon for each title is chosen by position, so this switch must follow the
                // tabs array.
                when (index) {
                    0 -> icon.setImageResource(R.mipmap.ch_base_info_ico)
                    1 -> icon.setImageResource(R.mipmap.client_finance)  /**财务信息*/
                    2 -> icon.setImageResource(R.mipmap.ch_client_contact)
                    3 -> icon.setImageResource(R.mipmap.ch_flowup_ico)
                    4 -> icon.setImageResource(R.mipmap.ch_plan_ico)
                    5 -> icon.setImageResource(R.mipmap.ch_project_ico)
                    6 -> icon.setImageResource(R.mipmap.ch_visit_ico)
                    7 -> icon.setImageResource(R.mipmap.ch_org_struct_ico)
                    8 -> icon.setImageResource(R.mipmap.ch_funnel_ico)
                    9 -> icon.setImageResource(R.mipmap.ch_audit_ico)
                    10 -> icon.setImageResource(R.mipmap.ch_option_log)
                }
                title.setText(it)
                tab.setCustomView(view)
                findViewById<TabLayout>(R.id.tabs).addTab(tab)

                // TabLayout selects the first tab added, but the listener is attached only
                // afterwards, so the first tab's green tint is set here by hand.
                if (index == 0) {
                    icon?.setColorFilter(Color.rgb(60, 180, 80), PorterDuff.Mode.SRC_IN)
                    title?.setTextColor(Color.rgb(60, 180, 80))
                }

                index++
            }

        }else{    /**其他*/

            // The same layout without the finance tab; every later index is one lower than in the
            // branch above.
            var tabs = arrayOf(
                "基本信息",
                "联系人",
                "跟进记录",
                "经营计划",
                "相关项目",
                "拜访计划",
                "组织结构图",
                "销售漏斗",
                "审核信息",
                "操作日志"
            )
            var index = 0
            tabs.forEach {
                var tab = findViewById<TabLayout>(R.id.tabs).newTab()
                tab.setText(it)
                var view =
                    LayoutInflater.from(getActivity()).inflate(R.layout.ch_project_tab_item, null)
                val title = view.findViewById<TextView>(R.id.title)
                val icon = view.findViewById<ImageView>(R.id.icon)
                view.setTag(index)

                when (index) {
                    0 -> icon.setImageResource(R.mipmap.ch_base_info_ico)
                    1 -> icon.setImageResource(R.mipmap.ch_client_contact)
                    2 -> icon.setImageResource(R.mipmap.ch_flowup_ico)
                    3 -> icon.setImageResource(R.mipmap.ch_plan_ico)
                    4 -> icon.setImageResource(R.mipmap.ch_project_ico)
                    5 -> icon.setImageResource(R.mipmap.ch_visit_ico)
                    6 -> icon.setImageResource(R.mipmap.ch_org_struct_ico)
                    7 -> icon.setImageResource(R.mipmap.ch_funnel_ico)
                    8 -> icon.setImageResource(R.mipmap.ch_audit_ico)
                    9 -> icon.setImageResource(R.mipmap.ch_option_log)
                }
                title.setText(it)
                tab.setCustomView(view)
                findViewById<TabLayout>(R.id.tabs).addTab(tab)

                // The first tab is tinted by hand here too, since the listener is not attached
                // yet.
                if (index == 0) {
                    icon?.setColorFilter(Color.rgb(60, 180, 80), PorterDuff.Mode.SRC_IN)
                    title?.setTextColor(Color.rgb(60, 180, 80))
                }

                index++
            }

        }

       // Handles every later tab change; reselecting the current tab does nothing.
       findViewById<TabLayout>(R.id.tabs)?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }
            // The tab that loses selection goes back to grey.
            override fun onTabUnselected(tab: TabLayout.Tab?) {
                val view = tab?.getCustomView()
                val title = view?.findViewById<TextView>(R.id.title)
                val icon = view?.findViewById<ImageView>(R.id.icon)
                icon?.setColorFilter(Color.parseColor("#8a8a8a"), PorterDuff.Mode.SRC_IN)
                title?.setTextColor(Color.parseColor("#8a8a8a"))
            }

            // Tints the new tab green, shows the fragment at the tag's index, then pushes the
            // current client data into that fragment. Because clientDetail may still be null, the
            // fragments receive nullable values.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                val view  = tab?.customView
                val title = view?.findViewById<TextView>(R.id.title)
                val icon = view?.findViewById<ImageView>(R.id.icon)
                icon?.setColorFilter(Color.rgb(60, 180, 80), PorterDuff.Mode.SRC_IN)
                title?.setTextColor(Color.rgb(60, 180, 80))
                val position = view?.tag as Int
                Log.d("***********",position.toString())

                    fragmentList[position]?.let { showFragment(it) }

                // Example: position 2 is contacts when the finance tab exists and is handled in
                // the first switch; without it, contacts are position 1 in the second switch.
                if( home_url_str.contains("tenant.example")) {
                    when(position) {
                        // The finance fragment is editable only when save_client is 1, and it
                        // reloads each time its tab is shown.
                        1 -> {    /**财务信息*/
                            val fragment =
                                fragmentList[position] as FinanceInformationFragment
                            fragment?.clientId = id ?: ""
                            fragment?.canEdite = clientDetail?.jurisdiction?.save_client
                            fragment.loadData()   /***刷新数据*/
                            fragment.refreshRightBtn()
                        }
                        2 -> {
                            val fragment =
                                fragmentList[position] as ClientContactNewFragment
                            fragment.clientId = id
                            fragment.clientName = clientDetail?.name
                            fragment.settingAddButton(clientDetail)
                        }
                        3 -> {
                            val fragment =
                                fragmentList[position] as ClientFollowupNewFragment
                            fragment.settingAddFollowUpButton(clientDetail)
                        }
                        // The business plan list gets the client id (or ""), the detail and its
                        // add function each time its tab is selected.
                        4 -> {
                            val fragment =
                                fragmentList[position] as ClientBusinessPlanListFragment
                            fragment.clientID = clientDetail?.id ?: ""
                            fragment.binData(clientDetail)
                            fragment.addFunction()
                        }
                        // The project fragment is put into client mode before its client add
                        // function is set up.
                        5 -> {
                            val fragment = fragmentList[position] as DetailProjectFragment
                            fragment.clientDetail = clientDetail
                            fragment.isClientDetail = true
                            fragment.addClientProjectFunction()
                        }
                        // The visit list gets the detail before initViewModel runs, and its client
                        // flag is set after that call.
                        6 -> {
                            val fragment =
                                fragmentList[position] as ClientVisitListFragment
                            fragment.detailData = clientDetail
                            fragment.initViewModel()
                            fragment.isClientDetail = true
                        }
                        // The chart tree is rebuilt with the current id and name on every
                        // selection.
                        7 -> {
                            val fragment =
                                fragmentList[position] as ClientDetailChartTreeFragment
                            fragment.clientID = id ?: ""
                            fragment.clientName = clientDetail?.name ?: ""
                            fragment.refreshChartTreeView()
                        }
                        8 -> {
                            val fragment = fragmentList[position] as ClientDetailFunnelFragment
                            fragment.clientID = clientDetail?.id ?: ""
                        }
                        9 -> {
                            val fragment = fragmentList[position] as ClientDetailAuditFragment
                            fragment.clientId = clientDetail?.id
                        }
                        10 -> {

                            (fragmentList[position] as ClientLogFragment).setId(clientDetail?.id)
                        }

                    }
                }else{     /**其他*/
                    when(position) {

                        // Same setup as the marker branch, with each case one index lower.
                        1 -> {
                            val fragment =
                                fragmentList[position] as ClientContactNewFragment
                            fragment.clientId = id
                            fragment.clientName = clientDetail?.name
                            fragment.settingAddButton(clientDetail)
                        }
                        2 -> {
                            val fragment =
                                fragmentList[position] as ClientFollowupNewFragment
                            fragment.settingAddFollowUpButton(clientDetail)
                        }
                        3 -> {
                            val fragment =
                                fragmentList[position] as ClientBusinessPlanListFragment
                            fragment.clientID = clientDetail?.id ?: ""
                            fragment.binData(clientDetail)
                            fragment.addFunction()
                        }
                        4 -> {
                            val fragment = fragmentList[position] as DetailProjectFragment
                            fragment.clientDetail = clientDetail
                            fragment.isClientDetail = true
                            fragment.addClientProjectFunction()
                        }
                        5 -> {
                            val fragment =
                                fragmentList[position] as ClientVisitListFragment
                            fragment.detailData = clientDetail
                            fragment.initViewModel()
                            fragment.isClientDetail = true
                        }
                        6 -> {
                            val fragment =
                                fragmentList[position] as ClientDetailChartTreeFragment
                            fragment.clientID = id ?: ""
                            fragment.clientName = clientDetail?.name ?: ""
                            fragment.refreshChartTreeView()
                        }
                        7 -> {
                            val fragment = fragmentList[position] as ClientDetailFunnelFragment
                            fragment.clientID = clientDetail?.id ?: ""
                        }
                        8 -> {
                            val fragment = fragmentList[position] as ClientDetailAuditFragment
                            fragment.clientId = clientDetail?.id
                        }
                        9 -> {

                            (fragmentList[position] as ClientLogFragment).setId(clientDetail?.id)
                        }
                    }
                }
            }
        })
    }

    /**
     * An EventBus event delivered on the main thread that carries a chosen member id. It acts only
     * after a replace flow was started and then allots the client to that member with type "3".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun OnUpdateClient(event: Event.OnUpdateClient) {
        if (this.requestCode != REQUEST_REPLACE_CODE) {
            return
        }


        viewModel.allotClient(clientDetail?.id, event.id, "3")
    }

    /**
     * Ignores any result that is not RESULT_OK. A send-back pick allots to the returned member id
     * with type "2"; a replace pick allots to the first selected member with type "3".
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode != Activity.RESULT_OK) {
            return
        }

        if (requestCode == REQUEST_SEND_BACK_CODE) {
            val memberId = data?.extras?.getString(Constants.MEMBER_ID)
            viewModel.allotClient(clientDetail?.id, memberId, "2")
        } else if (requestCode == REQUEST_REPLACE_CODE) {
            // The extra is cast to a list of Member; an empty selection changes nothing.
            val array: ArrayList<Member> = data?.extras?.get(Constants.SELECT_DATA_KEY) as ArrayList<Member>
            if (array.isEmpty()) {
                return
            }

            val member: Member = array[0]
            viewModel.allotClient(clientDetail?.id, member.id, "3")
        }
    }

    /**
     * Finds the project fragment by type and refreshes it with the stored detail when this event
     * arrives.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnClientBackProjectList(event: Event.OnClientBackProjectList) {
        var detailProjectFragment = fragmentList.filterIsInstance<DetailProjectFragment>().first()
        detailProjectFragment.clientDetail = this.clientDetail
        detailProjectFragment.refresh()
    }


    /**
     * Asks the view model to refresh without an id argument; the result returns through the
     * callbacks.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnClientDetailRefresh(event: Event.OnClientDetailRefresh) {
        viewModel.refresh()
    }

    /**
     * A single-choice list of gonghai entries. gongHaiId holds the id of the row marked is_on ==
     * 1, and that is the value onDoBeforeSuccess sends.
     */
    class Adapter(context: Context): BaseAdapter<ClientSendBackItem.GHItem>(context) {

        /**
         * "0" means no row is selected; onDoBeforeSuccess resets it to this value before binding
         * new data.
         */
        var gongHaiId = "0"

        override fun getLayoutId(): Int {
            return R.layout.ch_chient_detail_send_back_item
        }

        override fun getViewHolder(itemView: View): BaseViewHolder {
            return ViewHolder(itemView)
        }

        /**
         * Binding also records the id of any row marked is_on == 1, so the selection is known even
         * if the user taps nothing.
         */
        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            val viewHolder = holder as ViewHolder
            val item = dataList?.get(position)

            viewHolder?.textName?.text = item?.name

            if (item?.is_on == 1) {
                viewHolder?.checkbox?.setImageResource(getCheckResId())
                gongHaiId = item.id.toString()
            } else {
                viewHolder?.checkbox?.setImageResource(getUnCheckResId())
            }

            // A tap clears is_on on every row, marks the tapped row, records its id and rebinds
            // all rows, so exactly one row shows as checked.
            viewHolder?.itemLayout?.setOnClickListener {
                dataList?.forEach {
                    it.is_on = 0
                }

                val it = dataList?.get(position)
                it?.is_on = 1
                gongHaiId = item?.id.toString()
                notifyDataSetChanged()
            }
        }

        fun getCheckResId(): Int {
            return R.mipmap.ch_clientdetail_contact_choice_ico
        }

        fun getUnCheckResId(): Int {
            return R.mipmap.ch_clientdetail_contact_normal_ico
        }
    }

    /**
     * Looks up the name text, check image and clickable row layout once per item view.
     */
    class ViewHolder(itemView: View?): BaseViewHolder(itemView) {

        var textName = itemView?.findViewById<TextView>(R.id.textName)
        var checkbox = itemView?.findViewById<ImageView>(R.id.checkbox)
        var itemLayout = itemView?.findViewById<LinearLayout>(R.id.itemLayout)

    }

    /**
     * A failed first load shows the status view's failure state.
     */
    override fun loadFail(msg: String?) {
        findViewById<StatusView>(R.id.statusView).onFail()
    }

    /**
     * The first load result follows the same path as a refresh.
     */
    override fun loadComplete(data: Map<String, Any?>?) {
        refreshComplete(data)
    }
}
