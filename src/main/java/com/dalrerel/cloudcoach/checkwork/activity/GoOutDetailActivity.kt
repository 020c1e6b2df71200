/*
 * Shows one trip record's details, looked up by the id passed in the intent extras, and offers
 * actions on it: edit, delete, submit, recall, approve and reject. initView wires the buttons and
 * the audit fragment, reads the id and message id, then asks the view model to load the record.
 * The view model reports back through the callback methods below, and refreshComplete decides
 * which action buttons are visible. The id field is shared by every action, and an EventBus update
 * event reloads the screen.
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
import com.dalrerel.cloudcoach.checkwork.model.GoOutDetailEntity
import com.dalrerel.cloudcoach.checkwork.viewmodel.GoOutDetailViewModel
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.fragment.AuditDetailFragment
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.DelView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.comm.view.SubmitAddCodeView
import com.dalrerel.cloudcoach.comm.view.UpdateView
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.utils.Preference

import kotlinx.android.synthetic.main.ch_go_out_detail_activity.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The view model is built with this activity, so its results come back through these implemented
 * callback methods.
 */
class GoOutDetailActivity: BaseActivity(), RefreshItemView<GoOutDetailEntity>, DelView,
    SubmitAddCodeView, UpdateView {

    /**
     * Holds the last loaded record and stays null until refreshComplete runs. The node-change
     * listener reads it to find the buttons allowed for the selected audit node.
     */
    private var goOutDetailEntity: GoOutDetailEntity? = null
    private val viewModel by lazy {
        GoOutDetailViewModel(this)
    }
    /**
     * A single fragment instance is placed in the audit container, and its getTemplateId is read
     * when approving or rejecting.
     */
    private val auditFragment by lazy {
        AuditDetailFragment()
    }
    /**
     * Stays empty until getData copies it from the extras. Every load, delete, commit, revoke and
     * audit call passes this value.
     */
    private var id = ""
    /**
     * Used only by loadData.
     */
    private var message_id = ""

    override fun getLayoutId(): Int {
        return R.layout.ch_go_out_detail_activity
    }

    override fun initView(savedInstanceState: Bundle?) {

        backButton.visibility = View.VISIBLE
        backButton.setOnClickListener {
            finish()
        }
        titleBar.text = "出差详情"
        rightButton.text = "编辑"
        // Clearing all compound drawables leaves the right button as text only.
        rightButton?.setCompoundDrawables(null, null, null, null)
        rightButton.setOnClickListener {
            val bundle = Bundle()
            bundle.putString(Constants.ID, id)
            // Only the record id goes to the edit screen. The two zeros are ActivityUtils' enter
            // and exit animation arguments.
            ActivityUtils.startActivity(bundle, GoOutEditActivity::class.java, 0, 0)
        }
        replaceFragment(R.id.auditDetailView, auditFragment)
        // the trip-days row is only shown for one specific server
        if(Preference.getInstance(this).to_url.contains("client.example")){
            goOutDayView.visibility = View.VISIBLE
        }else{
            goOutDayView.visibility = View.GONE
        }
        delButton.setOnClickListener {
            MaterialDialog.Builder(this)
                .title("提示信息")
                .positiveText("确定")
                .negativeText("取消")
                .content("确定要删除吗？")
                .onPositive { dialog, _ ->
                    dialog.dismiss()
                    // The delete request runs only after the positive choice. Success closes the
                    // screen through onDelSuccess, and failure shows a toast through onDelFail.
                    viewModel.del(id)
                }.onNegative { dialog, _ ->
                    dialog.dismiss()
                }.build().show()
        }
        commitButton.setOnClickListener {
            // Unlike delete and recall, committing asks for no confirmation.
            viewModel.commit(id)
        }
        recallButton.setOnClickListener {
            MaterialDialog.Builder(this)
                .title("提示信息")
                .positiveText("确定")
                .negativeText("取消")
                .content("确定要撤回吗？")
                .onPositive { dialog, _ ->
                    dialog.dismiss()
                    viewModel.revoke(id)
                }.onNegative { dialog, _ ->
                    dialog.dismiss()
                }.build().show()
        }
        refuseButton.setOnClickListener {
            val context = this
            val inflater = LayoutInflater.from(context)
            // The reject dialog reuses the send-back layout. It hides the gonghaiLayout section
            // and relabels the hint, title and confirm button.
            val layout = inflater.inflate(R.layout.ch_client_detail_send_back_view, null)
            val contentView = layout?.findViewById<TextView>(R.id.msgTitle)
            val returnReasonText = layout?.findViewById<EditText>(R.id.returnReason)
            val gongHaiLayout = layout?.findViewById<LinearLayout>(R.id.gonghaiLayout)
            val cancelButton = layout?.findViewById<TextView>(R.id.dismissDialog)
            val isButton = layout?.findViewById<TextView>(R.id.sendBackButton)
            returnReasonText?.hint = "驳回理由"
            contentView?.text = "请填写驳回理由"
            gongHaiLayout?.visibility = View.GONE
            isButton?.text = "确定"
            val builder = MaterialDialog.Builder(context)
                .customView(layout, false)
                .cancelable(false)
            val dialog = builder.show()
            // Each view lookup is nullable, so a button missing from the layout just gets no
            // listener.
            cancelButton?.let {
                cancelButton.setOnClickListener {
                    dialog.dismiss()
                }
            }
            isButton?.let {
                isButton.setOnClickListener {
                    // An empty reason shows a toast and returns early, which leaves the dialog
                    // open so the user can fill it in.
                    if(returnReasonText?.text.toString().isEmpty()){
                        ToastUtils.alert(this, "驳回理由不能为空")
                        return@setOnClickListener
                    }
                    // The template id is read from the fragment at click time, so it matches
                    // whatever the fragment holds at that moment.
                    viewModel.auditReject(id, auditFragment.getTemplateId(), returnReasonText?.text.toString())
                    dialog.dismiss()
                }
            }
        }
        acceptButton.setOnClickListener {
            val context = this
            val inflater = LayoutInflater.from(context)
            val layout = inflater.inflate(R.layout.ch_client_detail_send_back_view, null)
            val contentView = layout?.findViewById<TextView>(R.id.msgTitle)
            val returnReasonText = layout?.findViewById<EditText>(R.id.returnReason)
            val gongHaiLayout = layout?.findViewById<LinearLayout>(R.id.gonghaiLayout)
            val cancelButton = layout?.findViewById<TextView>(R.id.dismissDialog)
            val isButton = layout?.findViewById<TextView>(R.id.sendBackButton)
            // The approve dialog uses the same layout, but it has no empty check, so the opinion
            // may be blank.
            returnReasonText?.hint = "审批意见"
            contentView?.text = "请填写审批意见"
            gongHaiLayout?.visibility = View.GONE
            isButton?.text = "确定"
            val builder = MaterialDialog.Builder(context)
                .customView(layout, false)
                .cancelable(false)
            val dialog = builder.show()
            cancelButton?.let {
                cancelButton.setOnClickListener {
                    dialog.dismiss()
                }
            }
            isButton?.let {
                isButton.setOnClickListener {
                    // The opinion travels through the view model's content property, so it must be
                    // set before auditApprove, which takes no text argument.
                    viewModel.content = returnReasonText?.text.toString()
                    viewModel.auditApprove(id, auditFragment.getTemplateId())
                    dialog.dismiss()
                }
            }
        }
        // On each node selection both audit buttons are hidden first, then shown again based on
        // that node's approvalBtn keys. For example, a node whose keys are only "approve" shows
        // accept and keeps refuse hidden. Before the first load the entity is null, so both stay
        // hidden.
        auditFragment.addOnNodeChanged(object : AuditDetailFragment.OnNodeChanged{
            override fun onChange(position: Int) {
                acceptButton.visibility = View.GONE
                refuseButton.visibility = View.GONE
                goOutDetailEntity?.project_audit_flow?.get(position)?.let {
                    it.approvalBtn?.forEach{
                        when(it.key){
                            "approve" -> acceptButton.visibility = View.VISIBLE
                            "reject" -> refuseButton.visibility = View.VISIBLE
                        }
                    }
                }
            }
        })
        // getData must run first, or loadData would send an empty id.
        getData()
        loadData()
    }

    private fun getData(){
        intent.extras?.let {
            // A missing extra becomes an empty string rather than null.
            id = it.getString(Constants.ID) ?: ""
            message_id = it.getString(Constants.MESSAGE_ID) ?: ""
        }
    }

    private fun loadData(){
        viewModel.loadData(id, message_id)
    }

    override fun refreshComplete(t: GoOutDetailEntity?) {
        goOutDetailEntity = t
        goOutMoneyText.text = t?.clockOut?.isPettyCashStr
        goOutDayText.text = t?.clockOut?.days
        beginTimeView.text = t?.clockOut?.startDate
        endTimeView.text = t?.clockOut?.endDate
        reasonView.text = t?.clockOut?.outText
        ownerView.text = t?.clockOut?.createRealname
        deptView.text = t?.clockOut?.depName
        createTimeView.text = t?.clockOut?.inputDate
        modifyTimeView.text = t?.clockOut?.updateDate
        startCityView.text = t?.clockOut?.startCity
        goOutCityView.text = t?.clockOut?.endCity
        nameView.text = t?.clockOut?.name
        remarkView.text = t?.clockOut?.text
        // Every action button is hidden first, then the record's approvalBtn keys turn some back
        // on. For example, the keys ["apply", "recall"] show commit, delete and recall. Unknown
        // keys are ignored. Accept and refuse are only turned on by the node-change listener.
        delButton.visibility = View.GONE
        refuseButton.visibility = View.GONE
        acceptButton.visibility = View.GONE
        recallButton.visibility = View.GONE
        commitButton.visibility = View.GONE
        rightButton.visibility = View.GONE
        t?.approvalBtn?.let {
            it.forEach {
                when(it.key){
                    "apply" -> {
                        commitButton.visibility = View.VISIBLE
                        delButton.visibility = View.VISIBLE
                    }
                    "recall" -> recallButton.visibility = View.VISIBLE
                }
            }
        }
        // A null record or any is_edit value other than 1 hides the edit button.
        if(t?.is_edit == 1){
            rightButton.visibility = View.VISIBLE
        }else{
            rightButton.visibility = View.GONE
        }
        // auditStatus is compared as a string. A null or unlisted value leaves statusImage as it
        // was.
        when(t?.clockOut?.auditStatus){
            "0" -> statusImage?.visibility = View.INVISIBLE
            "1" -> {
                statusImage?.visibility = View.VISIBLE
                statusImage?.setImageResource(R.mipmap.ch_project_audit_review)
            }
            "2" -> {
                statusImage?.visibility = View.VISIBLE
                statusImage?.setImageResource(R.mipmap.ch_project_audit_through)
            }
            "3" -> {
                statusImage?.visibility = View.VISIBLE
                statusImage?.setImageResource(R.mipmap.ch_project_audit_berejected)
            }
        }
        // Passing the node type and flow here gives the fragment the data whose node selections
        // then drive onChange.
        auditFragment.binData(t?.projectNodeType, t?.project_audit_flow)
    }

    /**
     * A failed load shows the message and closes the screen, since there is nothing to display.
     */
    override fun refreshFail(t: String?) {
        ToastUtils.alert(this, t)
        finish()
    }

    override fun onDelSuccess(t: Any?) {
        finish()
    }

    override fun onDelFail(t: String?) {
        ToastUtils.alert(this, t)
    }

    /**
     * A successful update only shows a toast. The screen is not reloaded here.
     */
    override fun onUpdateSuccess(t: Any?) {
        ToastUtils.alert(this, t.toString())
    }

    override fun onUpdateFail(t: String?) {
        ToastUtils.alert(this, t)
    }

    /**
     * Only code 3001 gets a dialog, and acknowledging it closes the screen. Any other code is
     * ignored here.
     */
    override fun onBackCodeFail(code: Int?, t: String?) {
        if(code == 3001){
            MaterialDialog.Builder(this)
                .title("提示信息")
                .positiveText("我知道了")
                .content(t.toString())
                .onPositive { dialog, _ ->
                    dialog.dismiss()
                    finish()
                }.build().show()
        }
    }

    /**
     * The event is delivered on the main thread, so the reload it starts and the view updates that
     * follow run on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiverSaveProjectSuccess(event: Event.OnUpdateGoOut) {
        loadData()
    }
}
