/*
 * Shows one leave request and runs its delete, commit, recall, approve and reject actions.
 * initView wires the buttons, embeds the audit fragment, reads the ids from the intent extras and
 * then asks the view model to load. The view model answers through the refresh, delete, submit and
 * update callbacks implemented here. refreshComplete caches the entity and picks the visible
 * buttons. The fragment's node-change listener later reads that cached entity to show approve and
 * reject. An update event reloads the whole screen.
 */
package com.dalrerel.cloudcoach.checkwork.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.checkwork.model.AskOfLeaveDetailEntity
import com.dalrerel.cloudcoach.checkwork.viewmodel.AskOfLeaveDetailViewModel
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.fragment.AuditDetailFragment
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.DelView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.comm.view.SubmitAddCodeView
import com.dalrerel.cloudcoach.comm.view.UpdateView
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.utils.Constants
import kotlinx.android.synthetic.main.ch_ask_for_leave_detail_activity.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * @Description:   请假详情
 */
class AskForLeaveDetailActivity:BaseActivity(),RefreshItemView<AskOfLeaveDetailEntity>,DelView,SubmitAddCodeView,UpdateView {
    /**
     * Holds the last loaded entity so the node-change listener can look up an audit flow entry by
     * position. It stays null until the first refreshComplete, and while it is null both audit
     * buttons stay hidden.
     */
    private var askOfLeaveDetailEntity: AskOfLeaveDetailEntity?=null
    /**
     * Passed to every view-model action and to the edit screen. getData sets it to "" when the
     * extras lack an id, but it stays null when there are no extras at all.
     */
    private var leaveId:String?=null
    private var message_id:String?=null
    private val viewModel by lazy { AskOfLeaveDetailViewModel(this) }
    var project_node_type: String? = null
    /**
     * One fragment instance serves three roles: it is placed in the container, fed data in
     * refreshComplete, and asked for the template id when approving or rejecting.
     */
    private val auditFragment by lazy {
        AuditDetailFragment()
    }

    override fun getLayoutId(): Int = R.layout.ch_ask_for_leave_detail_activity

    override fun initView(savedInstanceState: Bundle?) {
        backButton.visibility = View.VISIBLE
        backButton.setOnClickListener { finish() }
        titleBar.text = "请假详情"
        rightButton.text = "编辑"

        // Clears any compound drawables so the right button shows only its text.
        rightButton?.setCompoundDrawables(null, null, null, null)
        rightButton.setOnClickListener {
            val bundle = Bundle()
            bundle.putString(Constants.ID,leaveId)
            // The edit screen gets only the leave id. Fresh data comes back through the update
            // event handled further down, not through an activity result.
            ActivityUtils.startActivity(bundle, AskForLeaveEditActivity::class.java, 0, 0)
        }
        // The fragment is attached before any data arrives, so binData in refreshComplete has a
        // host to render into.
        replaceFragment(R.id.auditDetailView, auditFragment)
        imageView.setIsShowAll(true)
        // Deletion runs only after confirmation, and a successful delete closes this screen
        // through onDelSuccess.
        delButton.setOnClickListener {
            MaterialDialog.Builder(this)
                    .title("提示信息")
                    .positiveText("确定")
                    .negativeText("取消")
                    .content("确定要删除吗？")
                    .onPositive { dialog, which ->
                        dialog.dismiss()
                        viewModel.delData(leaveId)
                    }
                    .onNegative { dialog, which ->
                        dialog.dismiss()
                    }.build().show()
        }
        // Unlike delete and recall, commit goes straight to the view model without a confirmation
        // dialog.
        commitButton.setOnClickListener {
            viewModel.commit(leaveId)
        }
        recallButton.setOnClickListener {
            MaterialDialog.Builder(this)
                .title("提示信息")
                .positiveText("确定")
                .negativeText("取消")
                .content("确定要撤回吗？")
                .onPositive { dialog, which ->
                    dialog.dismiss()
                    viewModel.revoke(leaveId)
                }
                .onNegative { dialog, which ->
                    dialog.dismiss()
                }.build().show()
        }
        refuseButton.setOnClickListener {
            // The reject dialog reuses the send-back layout with the gonghaiLayout section hidden.
            // Because the dialog is not cancelable, only its two buttons can close it.
            val view = LayoutInflater.from(this).inflate(R.layout.ch_client_detail_send_back_view,null)
            val msgTitle = view?.findViewById<TextView>(R.id.msgTitle)
            val returnReason = view?.findViewById<EditText>(R.id.returnReason)
            val gonghaiLayout =  view?.findViewById<LinearLayout>(R.id.gonghaiLayout)
            val dismissDialog = view?.findViewById<TextView>(R.id.dismissDialog)
            val sendBackButton = view?.findViewById<TextView>(R.id.sendBackButton)
            msgTitle?.text ="请填写驳回理由"
            returnReason?.hint = "驳回理由"
            gonghaiLayout?.visibility = View.GONE
            sendBackButton?.text = "确定"
            val dialog = MaterialDialog.Builder(this)
                    .customView(view,false)
                    .cancelable(false)
                    .show()
            dismissDialog?.setOnClickListener { dialog.dismiss() }
            sendBackButton?.setOnClickListener {
                var strReason = returnReason?.text.toString()
                // An empty reason keeps the dialog open. Only a zero-length reason is blocked: a
                // reason of "  " is not empty, so it is sent.
                if (strReason.isEmpty()) {
                    ToastUtils.alert(this,"驳回理由不能为空")
                    return@setOnClickListener
                }
                // The reason goes in as an argument, and the template id comes from the audit
                // fragment's current state.
                viewModel.auditReject(leaveId, auditFragment.getTemplateId(),returnReason?.text.toString())
                dialog.dismiss()
            }
        }
        acceptButton.setOnClickListener {
            val view = LayoutInflater.from(this).inflate(R.layout.ch_client_detail_send_back_view,null)
            val msgTitle = view?.findViewById<TextView>(R.id.msgTitle)
            val returnReason = view?.findViewById<EditText>(R.id.returnReason)
            val gonghaiLayout =  view?.findViewById<LinearLayout>(R.id.gonghaiLayout)
            val dismissDialog = view?.findViewById<TextView>(R.id.dismissDialog)
            val sendBackButton = view?.findViewById<TextView>(R.id.sendBackButton)
            msgTitle?.text ="请填写审批意见"
            returnReason?.hint = "审批意见"
            gonghaiLayout?.visibility = View.GONE
            sendBackButton?.text = "确定"
            val dialog = MaterialDialog.Builder(this)
                    .customView(view,false)
                    .cancelable(false)
                    .show()
            dismissDialog?.setOnClickListener { dialog.dismiss() }
            // The approval opinion may be empty. It reaches the view model through its content
            // field, which must be set before auditApprove is called.
            sendBackButton?.setOnClickListener {
                viewModel.content = returnReason?.text.toString()
                viewModel.auditApprove(leaveId, auditFragment.getTemplateId())
                dialog.dismiss()
            }
        }
        // On each node change, both audit buttons are hidden first and then shown by the
        // approvalBtn keys of that flow entry. For keys {"approve"}, only the accept button
        // appears; any other key is ignored.
        auditFragment.addOnNodeChanged(object :AuditDetailFragment.OnNodeChanged{
            override fun onChange(position: Int) {
                acceptButton.visibility = View.GONE
                refuseButton.visibility = View.GONE
                val data = askOfLeaveDetailEntity?.project_audit_flow?.get(position)
                data?.approvalBtn?.forEach {
                    when(it.key){
                        "approve"->
                            acceptButton.visibility = View.VISIBLE
                        "reject"->
                            refuseButton.visibility = View.VISIBLE
                    }
                }
            }
        })
        // getData must run before loadData, because loadData sends leaveId and message_id to the
        // view model.
        getData()
        loadData()
    }

    private fun getData() {
        val bundle = intent.extras
        if (null != bundle) {
            leaveId = bundle.getString(Constants.ID) ?: ""
            message_id = bundle.getString(Constants.MESSAGE_ID) ?: ""
        }
    }

    private fun loadData() {
        viewModel.loadData(leaveId,message_id)
    }

    /**
     * Caches the entity for the node-change listener, then fills the text views, buttons, status
     * image, attachments and audit fragment, in that order.
     */
    override fun refreshComplete(t: AskOfLeaveDetailEntity?) {
        askOfLeaveDetailEntity = t
        beginTimeView.text = t?.clockLeave?.startDate
        endTimeView.text = t?.clockLeave?.endDate
        askTypeView.text = t?.clockLeave?.typeName
        dayCountView.text = t?.clockLeave?.days
        reasonView.text = t?.clockLeave?.text
        ownerView.text = "所属人："+t?.clockLeave?.createRealname
        deptView.text = "所属部门："+t?.clockLeave?.depName
        createTimeView.text = "创建时间："+t?.clockLeave?.inputDate
        modifyTimeView.text ="修改时间："+t?.clockLeave?.updateDate
        // Every action button is hidden before the keys are applied, so buttons shown by an
        // earlier load do not survive a reload. The "apply" key shows both commit and delete, and
        // "recall" shows recall.
        delButton.visibility = View.GONE
        recallButton.visibility = View.GONE
        commitButton.visibility = View.GONE
        rightButton.visibility = View.GONE
        t?.approvalBtn?.forEach {
            when(it.key){
                "apply"->
                {
                    commitButton.visibility = View.VISIBLE
                    delButton.visibility = View.VISIBLE
                }
                "recall"->
                    recallButton.visibility = View.VISIBLE
            }
        }
        // The edit button depends only on is_edit being 1, whatever keys were present.
        if (t?.is_edit == 1) {
            rightButton.visibility = View.VISIBLE
        }else{
            rightButton.visibility = View.GONE
        }
        // "0" hides the image but keeps its space, and "1", "2" and "3" each show a different
        // image. Any other value, including null, leaves the image as it was.
        when(t?.clockLeave?.auditStatus){
           "0"->
               statusImage?.visibility = View.INVISIBLE
            "1"->{
                statusImage?.visibility = View.VISIBLE
                statusImage?.setImageResource(R.mipmap.ch_project_audit_review)
            }
            "2"->{
                statusImage?.visibility = View.VISIBLE
                statusImage?.setImageResource(R.mipmap.ch_project_audit_through)
            }
            "3"->{
                statusImage?.visibility = View.VISIBLE
                statusImage?.setImageResource(R.mipmap.ch_project_audit_berejected)
            }
        }
        bindFileImageOrOther(t)
        auditFragment.binData( t?.projectNodeType, t?.project_audit_flow)
    }

    /**
     * Builds two parallel lists, small previews and full previews, with one entry per picture. A
     * missing URL becomes "" so the indexes stay aligned. For example, with two pictures where the
     * second lacks a small preview, the lists are ["a",""] and ["A","B"].
     */
    private fun bindFileImageOrOther(data: AskOfLeaveDetailEntity?) {
        val fileThumbUrls = arrayListOf<String>()
        val fileUrls = arrayListOf<String>()
        data?.clockLeave?.pic?.forEach {
            fileThumbUrls.add(it.previewUrlSmall?:"")
            fileUrls.add(it.previewUrl?:"")
        }
        // Both lists grow together, so this check simply means at least one picture exists.
        // Otherwise the lists are cleared, so images from a previous load are not left on screen.
        if (fileThumbUrls.isNotEmpty() && fileUrls.isNotEmpty()) {
            imageView?.setUrlList(fileThumbUrls)
            imageView?.setOriginalUrlList(fileUrls)
        }
        else setResetAllFile()
    }

    private fun setResetAllFile() {
        imageView?.setUrlList(arrayListOf())
        imageView?.setOriginalUrlList(arrayListOf())
    }

    /**
     * A failed load shows the message and closes the screen, so no empty detail page is left open.
     */
    override fun refreshFail(t: String?) {
        ToastUtils.alert(this,t)
        finish()
    }

    override fun onDelSuccess(t: Any?) {
        finish()
    }

    override fun onDelFail(t: String?) {
        ToastUtils.alert(this,t)
    }

    override fun onUpdateSuccess(t: Any?) {
        ToastUtils.alert(this,t.toString())
    }

    override fun onUpdateFail(t: String?) {
        ToastUtils.alert(this,t)
    }

    /**
     * EventBus delivers this on the main thread. It reloads with the same ids, so edits made
     * elsewhere appear here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiverSaveProjectSuccess(event: Event.OnUpdateAskOfLeave) {
        loadData()
    }

    override fun onBackCodeFail(code: Int?, msg: String?) {
        // Only code 3001 is handled; any other code does nothing here. Closing the dialog also
        // closes this screen.
        if (code == 3001)
            MaterialDialog.Builder(this)
                    .title("提示信息")
                    .positiveText("我知道了")
                    .content(msg.toString())
                    .onPositive { dialog, which ->
                        dialog.dismiss()
                        finish()
                    }.build().show()
    }
}
