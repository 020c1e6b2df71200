/*
 * Shows the audit detail of an outside-work clock record and lets the viewer recall, reject,
 * approve or resubmit it. initView wires the buttons and embeds an AuditDetailFragment, then reads
 * ids from the intent extras and asks WorkOutsideDetailViewModel to load. The result arrives in
 * refreshComplete(WorkOutSideDetail), which fills the text views, the card list and the fragment.
 * Button visibility follows the server's approvalBtn keys: the record-level list turns on recall,
 * and the flow node chosen in the fragment decides approve and reject. Successful operations post
 * Event.OnClockRefresh on EventBus, and onReceiverSaveProjectSuccess reloads the detail for each
 * such event delivered to it.
 */
package com.dalrerel.cloudcoach.checkwork.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.checkwork.adapter.CardListAdapter
import com.dalrerel.cloudcoach.checkwork.model.MyClockTypeEntity
import com.dalrerel.cloudcoach.checkwork.model.WorkOutSideDetail
import com.dalrerel.cloudcoach.checkwork.viewmodel.CheckWorkHistoryViewModel
import com.dalrerel.cloudcoach.checkwork.viewmodel.WorkOutsideDetailViewModel
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.fragment.AuditDetailFragment
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.AddView
import com.dalrerel.cloudcoach.comm.view.DelView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.comm.view.RefreshOperationView
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.bottompopwindow.CommBottomDialog
import kotlinx.android.synthetic.main.ch_activity_work_outside_detail.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Receives the results of the view-model calls through the implemented view interfaces: a detail
 * load, a type list, recall, reject (DelView) and approve (AddView).
 */
class WorkOutsideDetailActivity : BaseActivity(), RefreshItemView<WorkOutSideDetail>, RefreshOperationView, AddView, DelView, RefreshListView<MyClockTypeEntity> {

    private val viewModel: WorkOutsideDetailViewModel by lazy { WorkOutsideDetailViewModel(this) }
    private val adapter: CardListAdapter by lazy { CardListAdapter(this) }
    /**
     * Starts as the CLOCK_ID extra, then is replaced by clock_audit.id after each load; recall,
     * reject and approve all send this value.
     */
    private var rel_id: String? = null
    /**
     * Keeps the original CLOCK_ID extra, because rel_id is overwritten after loading and reloads
     * need the first id.
     */
    private var detail_id: String? = null
    private var clockId: String? = null
    private var work_type: String? = null
    private var typeArray: ArrayList<MyClockTypeEntity>? = null
    private var outSideDetailEntity: WorkOutSideDetail? = null
    private var message_id: String? = null
    private val historyViewModel: CheckWorkHistoryViewModel by lazy { CheckWorkHistoryViewModel(this) }
    private val bottomDialog: CommBottomDialog by lazy { CommBottomDialog(this) }
    private val auditFragment: AuditDetailFragment by lazy { AuditDetailFragment() }
    /**
     * Passed to auditReject and auditApprove; nothing in this class changes it from 0.
     */
    var topSelectedIndex = 0
    private val rightBottomDialog: CommBottomDialog by lazy { CommBottomDialog(this) }

    var project_node_type: String? = null

    override fun refreshComplete(list: MutableList<MyClockTypeEntity>) {
        // The cast needs the passed list to be an ArrayList at runtime.
        typeArray = list as ArrayList<MyClockTypeEntity>
    }

    override fun refreshOperationSucess() {
        EventBus.getDefault().post(Event.OnClockRefresh(clockId, work_type))
        ToastUtils.alert(this, "撤回成功")
        // After a recall the screen closes, unlike after reject or approve.
        finish()
    }

    override fun refreshOperationFail(t: String?) {
        ToastUtils.alert(this, t)
    }

    override fun onDelSuccess(t: Any?) {
        EventBus.getDefault().post(Event.OnClockRefresh(clockId, work_type))
        // The screen stays open after a reject.
        ToastUtils.alert(this, "驳回成功")
    }

    override fun onDelFail(t: String?) {
        ToastUtils.alert(this, t)
    }

    override fun onAddSuccess(t: Any?) {
        EventBus.getDefault().post(Event.OnClockRefresh(clockId, work_type))
        ToastUtils.alert(this, "审核通过")
    }

    override fun onAddFail(t: String?) {
        ToastUtils.alert(this, t)
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_activity_work_outside_detail
    }

    override fun initView(savedInstanceState: Bundle?) {
        backButton.visibility = View.VISIBLE
        backButton.setOnClickListener {
            finish()
        }
        titleBar.text = "审核详情"
        rightButton.text = "再次提交"
        // Removes the button's icons so only the text shows.
        rightButton?.setCompoundDrawables(null, null, null, null)
        rightButton.setOnClickListener {
            var bundle = Bundle()
            // The three values come from the loaded detail, so before a load finishes they are all
            // null.
            bundle.putString(Constants.CLOCK_ID, outSideDetailEntity?.clock_audit?.clock_id)
            bundle.putString(Constants.CLOCK_DATA_STR, outSideDetailEntity?.clock_audit?.audit_date_str)
            bundle.putString(Constants.WORK_TYPE, outSideDetailEntity?.clock_audit?.work_type)
            bundle.putString(Constants.BUTTON_STATUS, "12")
            ActivityUtils.startActivity(bundle, WorkOutsideActivity::class.java, 0, 0)
        }
        backButton.setOnClickListener {
            finish()
        }
        val linearLayoutManager = LinearLayoutManager(this)
        cardListView?.layoutManager = linearLayoutManager
        cardListView?.adapter = adapter

        cardListView?.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        recallButton.setOnClickListener {
            MaterialDialog.Builder(this)
                    .title("提示信息")
                    .content("确定要撤回吗？")
                    .positiveText("确定")
                    .negativeText("取消")
                    .onPositive { dialog, which ->
                        bottomDialog.dismiss()
                        // The template id comes from the embedded fragment, and rel_id by now
                        // holds the loaded clock_audit id.
                        viewModel.auditRecall(rel_id, (auditFragment.getTemplateId()))
                    }
                    .build().show()
        }
        // The fragment sits in auditDetailView from the start; refreshComplete later binds the
        // flow data to it.
        replaceFragment(R.id.auditDetailView, auditFragment)
        refuseButton.setOnClickListener(View.OnClickListener {
            var dialog: MaterialDialog?
            var sendBackButton: TextView?
            var dismissDialog: TextView?
            var returnReason: EditText?
            var gonghaiLayout: LinearLayout?
            var dialogView = LayoutInflater.from(this).inflate(R.layout.ch_client_detail_send_back_view, null)
            val msgTitle = dialogView?.findViewById<TextView>(R.id.msgTitle)
            returnReason = dialogView?.findViewById<EditText>(R.id.returnReason)
            gonghaiLayout = dialogView?.findViewById<LinearLayout>(R.id.gonghaiLayout)
            dismissDialog = dialogView?.findViewById<TextView>(R.id.dismissDialog)
            sendBackButton = dialogView?.findViewById<TextView>(R.id.sendBackButton)
            returnReason?.setHint("驳回理由")
            msgTitle?.text = "请填写驳回理由"
            gonghaiLayout?.visibility = View.GONE
            sendBackButton?.text = "确定"

            // Because the dialog is not cancelable, only dismissDialog or a sent reason closes it.
            dialog = MaterialDialog.Builder(this).customView(dialogView, false).cancelable(false).show()
            dismissDialog?.setOnClickListener {
                dialog?.dismiss()
            }
            sendBackButton?.setOnClickListener {
                // A reason made only of spaces still passes, because only emptiness is checked; an
                // empty reason keeps the dialog open and shows a toast.
                if (returnReason?.text.toString().isNotEmpty()) {
                    viewModel.auditReject(rel_id, outSideDetailEntity, topSelectedIndex, returnReason?.text.toString(), work_type)
                    dialog?.dismiss()
                } else {
                    ToastUtils.alert(this@WorkOutsideDetailActivity, "驳回理由不能为空")
                }
            }
        })
        acceptButton.setOnClickListener(View.OnClickListener {
            var dialog: MaterialDialog?
            var sendBackButton: TextView?
            var dismissDialog: TextView?
            var returnReason: EditText?
            var gonghaiLayout: LinearLayout?
            var dialogView = LayoutInflater.from(this).inflate(R.layout.ch_client_detail_send_back_view, null)
            val msgTitle = dialogView?.findViewById<TextView>(R.id.msgTitle)
            returnReason = dialogView?.findViewById<EditText>(R.id.returnReason)
            gonghaiLayout = dialogView?.findViewById<LinearLayout>(R.id.gonghaiLayout)
            dismissDialog = dialogView?.findViewById<TextView>(R.id.dismissDialog)
            sendBackButton = dialogView?.findViewById<TextView>(R.id.sendBackButton)
            returnReason?.setHint("审批意见")
            msgTitle?.text = "请填写审批意见"
            gonghaiLayout?.visibility = View.GONE
            sendBackButton?.text = "确定"
            dialog = MaterialDialog.Builder(this).customView(dialogView, false).cancelable(false).show()
            dismissDialog?.setOnClickListener {
                dialog?.dismiss()
            }
            sendBackButton?.setOnClickListener {
                // The opinion goes to the view model through its content field, not as an
                // argument, and unlike a reject it may be empty.
                viewModel.content = returnReason?.text.toString()
                viewModel.auditApprove(rel_id, outSideDetailEntity, topSelectedIndex, work_type)
                dialog?.dismiss()

            }
        })
        auditFragment.addOnNodeChanged(object : AuditDetailFragment.OnNodeChanged {
            // Both buttons are hidden first and then re-shown from the selected node's keys. For
            // example, keys ["approve"] leave only accept visible. If the node or its approvalBtn
            // list is null, both stay hidden. The position must lie within project_audit_flow.
            override fun onChange(position: Int) {
                acceptButton.visibility = View.GONE
                refuseButton.visibility = View.GONE
                outSideDetailEntity?.project_audit_flow?.get(position)?.approvalBtn?.run {
                    for (btn in this) {
                        when (btn.key) {
                            "approve" -> {
                                acceptButton.visibility = View.VISIBLE
                            }
                            "reject" -> {
                                refuseButton.visibility = View.VISIBLE
                            }
                        }
                    }
                }
            }
        })
        getData()
        startLoad()
    }

    private fun getData() {
        // With no extras at all, every id stays null; a missing single key becomes an empty
        // string.
        intent.extras?.run {
            // rel_id, detail_id and clockId all start from the same CLOCK_ID extra.
            rel_id = this.getString(Constants.CLOCK_ID) ?: ""
            detail_id = this.getString(Constants.CLOCK_ID) ?: ""
            clockId = this.getString(Constants.CLOCK_ID) ?: ""
            work_type = this.getString(Constants.WORK_TYPE) ?: ""
            message_id = this.getString(Constants.MESSAGE_ID) ?: ""

        }
    }


    override fun startLoad() {
        // Puts the status view in its loading state; refreshComplete switches it to success.
        statusView.onLoad()

        viewModel.loadData(rel_id, work_type, message_id)
    }

    override fun refreshComplete(t: WorkOutSideDetail?) {
        statusView.onSuccess()
        outSideDetailEntity = t

        // Becomes null when the detail or its clock_audit is missing, which then flows into the
        // later recall, reject and approve calls.
        rel_id = if (t == null) {
            null
        } else {
            t?.clock_audit?.id
        }
        cardReasonTextView.text = outSideDetailEntity?.clock_audit?.audit_text
        commitUserTextView.text = outSideDetailEntity?.clock_audit?.create_realname
        commitTimeTextView.text = outSideDetailEntity?.clock_audit?.input_date_str
        dateTextView.text = outSideDetailEntity?.clock_audit?.audit_date_str
        adapter.setDataList(outSideDetailEntity?.clock_list)
        // Only a re_submit value of 1 shows the resubmit button; any other value, or null, hides
        // it.
        if (t?.clock_audit?.re_submit?.toInt() == 1) {
            rightButton.visibility = View.VISIBLE
        } else {
            rightButton.visibility = View.GONE
        }
        // This only turns recall on and never hides it. After a reload whose list lacks "recall",
        // the button keeps whatever visibility it had before.
        outSideDetailEntity?.approvalBtn?.run {
            for (btn in this) {
                when (btn.key) {
                    "recall" -> {
                        recallButton.visibility = View.VISIBLE
                    }
                }
            }
        }
        // Binding the node type and flow here lets the fragment report node selections back
        // through the OnNodeChanged listener.
        auditFragment.binData(outSideDetailEntity?.project_node_type, outSideDetailEntity?.project_audit_flow)

    }

    override fun refreshFail(t: String?) {
        // A failed load or operation shows the message and closes the screen.
        ToastUtils.alert(this, t)
        finish()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiverSaveProjectSuccess(event: Event.OnClockRefresh) {
        // Reloads with the original id from detail_id, not the overwritten rel_id, and with an
        // empty message id instead of the stored one.
        viewModel.loadData(detail_id, work_type, "")
    }
}
