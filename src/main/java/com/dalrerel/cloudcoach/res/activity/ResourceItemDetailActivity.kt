/*
 * Shows the detail screen of one resource, with a header, two tabbed fragments (base info and
 * audit log) and a bottom action menu. initView first reads the resource id from the intent extras
 * and then starts loading, so both requests carry that id. The view model is built with this
 * activity, and results arrive through the implemented callbacks: refreshComplete fills the header
 * and base-info fragment and keeps the entity, and refreshAuditComplete feeds the audit-log
 * fragment. The bottom button builds its menu from the `btn` list of the last loaded entity, and
 * each item key either opens another screen or calls a view model action. EventBus events trigger
 * a reload, and a successful delete posts a list-refresh event.
 */
package com.dalrerel.cloudcoach.res.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.ActivityUtils
import com.google.android.material.tabs.TabLayout
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.DelView
import com.dalrerel.cloudcoach.comm.view.LoadSucessView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.res.entity.ResourceAuditDetailEntity
import com.dalrerel.cloudcoach.res.entity.ResourceReviewDetailEntity
import com.dalrerel.cloudcoach.res.entity.ResourceSelectExpertEntity
import com.dalrerel.cloudcoach.res.fragment.ResourceDetailBaseFragment
import com.dalrerel.cloudcoach.res.fragment.ResourceDetailProcessFragment
import com.dalrerel.cloudcoach.res.view.CommitScoreView
import com.dalrerel.cloudcoach.res.view.RefreshAuditView
import com.dalrerel.cloudcoach.res.viewmodel.ResourceReviewDetailViewModel
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.utils.DateUtils
import com.dalrerel.cloudcoach.widget.bottompopwindow.CommBottomDialog
import kotlinx.android.synthetic.main.activity_resource_review_detail.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ResourceItemDetailActivity : BaseActivity() ,
    RefreshItemView<ResourceReviewDetailEntity> , DelView , LoadSucessView ,
RefreshAuditView<ResourceAuditDetailEntity> , CommitScoreView{
    override fun onCommitFail(msg: String?) {
        AppManager.showCommDialogMessage(this@ResourceItemDetailActivity , msg)
    }

    override fun onCommitSuccess() {

    }

    /**
     * The audit-log fragment receives the entity as given, including null.
     */
    override fun refreshAuditComplete(t: ResourceAuditDetailEntity?) {
        auditLogFragment.bindData(t)
    }

    override fun refreshAuditFail(t: String?) {
    }

    override fun loadPushComplete(t: String?) {
    }

    override fun loadSucessComplete(t: String?) {
    }

    override fun loadFail(t: String?) {
        AppManager.showCommDialogMessage(this@ResourceItemDetailActivity , t)
    }

    /**
     * Only the exact string "delete" closes the screen and asks resource lists to refresh. Any
     * other value is ignored.
     */
    override fun onDelSuccess(info: Any?) {
        if (info == "delete") {
            finish()
            EventBus.getDefault()?.post(Event.OnRefrshResourceListUpdate( ))
        }
    }

    override fun onDelFail(info: String?) {
        AppManager.showCommDialogMessage(this@ResourceItemDetailActivity, info)
    }

    override fun initView(savedInstanceState: Bundle?) {
        val resourceStatusArray = resources.getStringArray(R.array.resource_review_detail)
        backButton.visibility = View.VISIBLE
        backButton.setOnClickListener { finish() }
        titleBar.text="资源详情"
        // Tab order follows the string array. Position 0 shows base info, 1 shows the audit log,
        // and any other position falls back to base info in show().
        for (i in resourceStatusArray.indices) {
            tab.addTab(tab.newTab().setText(resourceStatusArray[i]))
        }

        menu.setImageResource(R.mipmap.ch_client_detail_edit)
        menu.setOnClickListener {

        }
        tab.setOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {

            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                val position = tab.position
                show(position)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }
        })
        // Both fragments are added to the same container, and show() decides which one is visible.
        addFragment(R.id.fragmentLayout,baseInfoFragment, "baseInfoFragment")
        addFragment(R.id.fragmentLayout,auditLogFragment, "auditLogFragment")
        show(0)
        // This must run before startLoad at the end of initView, because the loads use resourceId.
        getData();
        //进行底部操作的按钮
        txtButton.setOnClickListener{
            Log.d("****","点击操作按钮")
            //初始化发送弹出的View
            val inflater =  LayoutInflater.from(this);
            // The popup layout is inflated again on every click. Only the reject branch below uses
            // these views, through its lambda.
            val contentView = inflater.inflate(R.layout.ch_client_detail_send_back_view, null);
            val msgTitle = contentView?.findViewById<TextView>(R.id.msgTitle)
            val reason = contentView?.findViewById<EditText>(R.id.returnReason)
            val childList = contentView?.findViewById<LinearLayout>(R.id.gonghaiLayout)
            val dismiss = contentView?.findViewById<TextView>(R.id.dismissDialog)
            val submitAction = contentView?.findViewById<TextView>(R.id.sendBackButton)
            val layout = contentView?.findViewById<LinearLayout>(R.id.returnReasonLinearLayout);
            // The dialog instance is reused, so the items from the previous opening are cleared
            // first to avoid duplicates.
            bottomDialog.clear();
            // Items come from the entity stored by refreshComplete. If nothing has loaded yet, the
            // loop adds no items and an empty dialog is still shown.
            resourceAuditDetailEntity?.btn?.forEach{
                val title = it.name ?: ""
                val status = it.key
                bottomDialog.addItem(title) {
                    when (status) {
                        "edit" -> {//引导去编辑页面
                            val bundle = Bundle()
                            bundle.putString(Constants.RESOURCE_ID , resourceId)
                            // The "edit" and "reAuditBtn" keys both open the create screen with
                            // the same resource id extra.
                            ActivityUtils.startActivity(bundle, ResourceCreatActivity::class.java, 0, 0)
                        }

                        "delete" -> {//去删除资源
                            detailViewModel.resourceDelete(resourceId)
                        }

                        "reAuditBtn" -> {//去重新发布
                            val bundle = Bundle()
                            bundle.putString(Constants.RESOURCE_ID , resourceId)
                            ActivityUtils.startActivity(bundle, ResourceCreatActivity::class.java, 0, 0)
                        }
                        "eva" -> {//打分
                            val bundle = Bundle()
                            bundle.putString(Constants.EXPERT_USERID,resourceAuditDetailEntity?.expert_userid)
                            bundle.putString(Constants.RESOURCE_ID,resourceAuditDetailEntity?.id)
                            bundle.putString(Constants.EXPERT_ID,resourceAuditDetailEntity?.expert_id)
                            bundle.putString(Constants.RES_LEVEL_ID,resourceAuditDetailEntity?.type_id)
                            // The "vieweva" branch passes the same four extras as this one, plus
                            // the LOOK_SCORE flag.
                            ActivityUtils.startActivity(bundle,ResCommitScoreActivity::class.java, 0, 0)
                        }
                        "vieweva" -> {//查看打分
                            val bundle = Bundle()
                            bundle.putString(Constants.LOOK_SCORE , "isLookScore")
                            bundle.putString(Constants.EXPERT_USERID,resourceAuditDetailEntity?.expert_userid)
                            bundle.putString(Constants.RESOURCE_ID,resourceAuditDetailEntity?.id)
                            bundle.putString(Constants.EXPERT_ID,resourceAuditDetailEntity?.expert_id)
                            bundle.putString(Constants.RES_LEVEL_ID,resourceAuditDetailEntity?.type_id)
                            ActivityUtils.startActivity(bundle,ResCommitScoreActivity::class.java, 0, 0)
                        }
                        "auditBtnAgree" -> {//审核同意
                            detailViewModel.resourceAppove(resourceId)
                        }
                        "auditBtnAgreeDist" -> {//指定专家评级
                            // The stored start and end time strings go through DateUtils and are
                            // then passed on as strings. The chosen expert comes back in
                            // onActivityResult under SELECT_EXPERT.
                            val startTime = DateUtils.timeResoutTimesp(resourceAuditDetailEntity?.start_time_str.toString())?.toInt()
                            val endTime = DateUtils.timeResoutTimesp(resourceAuditDetailEntity?.end_time_str.toString())?.toInt()
                            val intent = Intent()
                            val bundle = Bundle()
                            bundle.putString(Constants.START_TIMESP,startTime.toString())
                            bundle.putString(Constants.END_TIMESP,endTime.toString())
                            intent.putExtras(bundle)
                            intent.setClass(this@ResourceItemDetailActivity, ResourceSelectExpertActivity::class.java)
                            startActivityForResult(intent, SELECT_EXPERT)
                        }
                        "auditBtnOppose" -> {
                            // The send-back layout is reused as a reject form: the child list is
                            // hidden and the title and button are relabelled. The dialog is not
                            // cancelable, so only the dismiss view or a successful submit closes
                            // it.
                            msgTitle?.text="请填写驳回理由"
                            childList?.visibility=View.GONE
                            submitAction?.text="确定"
                            val dialog = MaterialDialog.Builder(this@ResourceItemDetailActivity)
                                .customView(contentView, false)
                                .cancelable(false)
                                .show()
                            dismiss?.setOnClickListener{
                                dialog.dismiss()
                            }
                            submitAction?.setOnClickListener {
                                // An empty reason shows a toast and leaves the dialog open.
                                // Otherwise the reject request is sent with the typed text and the
                                // dialog closes.
                                if(reason?.text.toString().isEmpty()){
                                    ToastUtils.alert(this@ResourceItemDetailActivity,"驳回理由不能为空")
                                }else{
                                    detailViewModel.resourceReject(resourceId,reason?.text.toString())
                                    dialog.dismiss()
                                }
                            }
                        }
                        else -> {

                        }
                    }
                    // The bottom dialog closes after any item, unknown keys included. The reject
                    // dialog is separate and stays open.
                    bottomDialog.dismiss()
                }
            }
            bottomDialog.show()
        }
        startLoad()
    }

    /**
     * The dialog is created lazily on first use and reused on later clicks.
     */
    private val bottomDialog by lazy {
        CommBottomDialog(this)
    }

    private var pushID : String? = null;
    /**
     * The value comes from the ID extra if present, otherwise from RESOURCE_ID (see getData).
     */
    private var resourceId: String? = null
    /**
     * Holds the latest ResourceReviewDetailEntity from refreshComplete. The bottom menu reads its
     * btn list and its expert and time fields.
     */
    private var resourceAuditDetailEntity: ResourceReviewDetailEntity?=null
    /**
     * Both fragments are created lazily, so the instances added in initView are the same ones that
     * show() and the bind calls use later.
     */
    private val baseInfoFragment: ResourceDetailBaseFragment by lazy {
        ResourceDetailBaseFragment()
    }
    private val auditLogFragment: ResourceDetailProcessFragment by lazy {
        ResourceDetailProcessFragment()
    }

    private val detailViewModel: ResourceReviewDetailViewModel by lazy {
        ResourceReviewDetailViewModel(this@ResourceItemDetailActivity)
    }

    private fun show(position: Int?) {
        when (position) {
            0 -> {
                showFragment(baseInfoFragment)
            }
            1 ->{
                showFragment(auditLogFragment)
            }
            else -> {
                showFragment(baseInfoFragment)
            }
        }
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored whatever the request code.
        if(resultCode != Activity.RESULT_OK){
            return
        }
        when (requestCode) {
            SELECT_EXPERT  -> {//选择专家后的返回结果
                // The selected expert entity is read from the extras and its id is sent together
                // with the current resourceId.
                val resultDate = data?.extras?.get(Constants.SELECT_EXPERT_KEY) as ResourceSelectExpertEntity.ListEntity
                detailViewModel.selectExpert(resultDate.id,resourceId)
            }
        }

    }

    /**
     * Reloads both the detail and the audit log without calling statusView.onLoad(), so unlike
     * startLoad no loading state is shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun EditeResourceOnRefreshDetail(event: Event.EditeResourceOnRefreshDetail) {
        detailViewModel.loadDetail(resourceId)
        detailViewModel.loadAuditDetail(resourceId)
    }


    /**
     * Same reload as EditeResourceOnRefreshDetail, triggered by a different event type.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnUpdateResourceSuccess(event: Event.OnUpdateResourceSuccess) {
        detailViewModel.loadDetail(resourceId)
        detailViewModel.loadAuditDetail(resourceId)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_resource_review_detail
    }
    /**
     * Puts the status view into loading state and fires two independent requests. The loading
     * state ends only in refreshComplete or refreshFail, so the audit-log result has no effect on
     * it.
     */
    override fun startLoad() {
        statusView.onLoad()
        detailViewModel.loadDetail(resourceId)
        detailViewModel.loadAuditDetail(resourceId)
    }

    /**
     * Examples: extras {ID="12", RESOURCE_ID="34"} give resourceId "12"; extras with only
     * RESOURCE_ID="34" give "34"; no extras at all leave resourceId null.
     */
    private fun getData(){
        val bundle = intent.extras
        if(null != bundle){
            val getID = bundle.getString(com.dalrerel.cloudcoach.utils.Constants.ID)
            pushID = getID
            if(null != getID) {
                resourceId = getID
            }else {
                resourceId = bundle.getString(com.dalrerel.cloudcoach.utils.Constants.RESOURCE_ID)
            }
        }
    }



    /**
     * Fills the header from the detail entity; null fields become empty text views.
     */
    override fun refreshComplete(t: ResourceReviewDetailEntity?) {
        commpayName.text= t?.client_name
        projectName.text= t?.pro_name
        expertName.text= t?.name
        relationName.text= t?.relation
        reviewStatus.text= t?.status_str
        resourceAuditDetailEntity= t
        baseInfoFragment.bindData(t)
        //判断有没有底部操作
        if(t?.btn?.isNotEmpty() == true){
            bottomView.visibility = View.VISIBLE
        }else{
            bottomView.visibility = View.GONE
        }
        statusView.onSuccess()
    }

    /**
     * The status view is still marked as finished so the loading state goes away, and then the
     * error message is shown in a dialog.
     */
    override fun refreshFail(t: String?) {
        statusView.onSuccess()
        AppManager.showCommDialogMessage(this@ResourceItemDetailActivity , t)
    }

    companion object {
        /**
         * Request code for the expert picker, matched in onActivityResult.
         */
        const val SELECT_EXPERT = 1
    }
}
