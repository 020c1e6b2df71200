/*
 * Shows a client's audit detail screen: it embeds an AuditDetailFragment for the audit flow and
 * shows or hides the apply, recall, approve and reject buttons. startLoad asks
 * ClientDetailViewModel for the detail of clientId, and refreshComplete receives the entity. It
 * stores that entity in currData, passes the flow to the child fragment and sets the screen-level
 * buttons. Button taps call the matching view model action, and the success callbacks call
 * startLoad again so the buttons follow the new state. The node-change listener reads currData, so
 * per-node buttons depend on an earlier completed load.
 */
package com.dalrerel.cloudcoach.client.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.afollestad.materialdialogs.MaterialDialog
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.model.ClientAuditDetailEntity
import com.dalrerel.cloudcoach.client.viewmodel.ClientDetailViewModel
import com.dalrerel.cloudcoach.comm.fragment.AuditDetailFragment
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.view.DelView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.comm.view.RefreshOperationView
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView

class ClientDetailAuditFragment: BaseFragment(), RefreshOperationView, RefreshItemView<ClientAuditDetailEntity>, DelView {

    /**
     * Set only in refreshComplete; the node-change listener indexes its projectAuditFlow, and
     * while it is null no per-node button is shown.
     */
    private var currData: ClientAuditDetailEntity? = null

    /**
     * Built on first use with this fragment as its argument, so every load and action call goes
     * through one instance.
     */
    private val detailViewModel  by lazy { ClientDetailViewModel(this) }
    /**
     * One child instance: initView places it in auditDetailView, refreshComplete gives it the
     * flow, and its getTemplateId supplies the template id sent with approve and reject.
     */
    private val auditFragment by lazy { AuditDetailFragment() }

    /**
     * Passed unchanged to every view model call, so it must be set before startLoad or any button
     * tap.
     */
    var clientId : String? = null
    var project_node_type : String? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_client_audit_detail
    }

    /**
     * Reloads so the buttons reflect the state after the delete.
     */
    override fun onDelSuccess(t: Any?) {
        startLoad()
    }

    /**
     * Shows the failure text in the shared dialog, with no reload.
     */
    override fun onDelFail(t: String?) {
        AppManager.showCommDialogMessage(activity, t)
    }

    override fun refreshOperationFail(t: String?) {
        AppManager.showCommDialogMessage(activity, t)
    }

    /**
     * Reloads after a successful operation, so visible buttons come from fresh approvalBtn data.
     */
    override fun refreshOperationSucess() {
        startLoad()
    }

    override fun refreshFail(t: String?) {
        AppManager.showCommDialogMessage(activity, t)
    }


    /**
     * Commit and recall are hidden first and then shown again only for "apply" and "recall" keys;
     * other keys are ignored here. For example, keys apply and approve show only commitButton at
     * this point, and acceptButton waits for a node change.
     */
    override fun refreshComplete(t: ClientAuditDetailEntity?) {
        currData = t
        auditFragment.binData(t?.projectNodeType,t?.projectAuditFlow)
        requireView().findViewById<Button>(R.id.commitButton).visibility=View.GONE
        requireView().findViewById<Button>(R.id.recallButton).visibility=View.GONE
        val approvalBtn = t?.approvalBtn
        if(approvalBtn != null){
            for(item in approvalBtn){
                when(item.key){
                    "apply"->{
                        requireView().findViewById<Button>(R.id.commitButton).visibility=View.VISIBLE
                    }
                    "recall"->{
                        requireView().findViewById<Button>(R.id.recallButton).visibility=View.VISIBLE
                    }

                }
            }
        }
    }

    /**
     * Public entry point that runs the same reload as startLoad.
     */
    fun refreshAuditData(){
        startLoad()
    }

    override fun startLoad() {
        detailViewModel.loadClientAuditDetail(clientId)
    }

    override fun initView(
        view: View,
        savedInstanceState: Bundle?
    ) {
        // The back button may be absent from this layout, so it is only made visible when found.
        if(this.view?.findViewById<ClickImageView>(R.id.backButton) != null){
            this.view?.findViewById<ClickImageView>(R.id.backButton)?.visibility = View.VISIBLE
        }

        this.view?.findViewById<ClickImageView>(R.id.backButton)?.setOnClickListener {
            activity?.finish()
        }

        if(this.view?.findViewById<NormalTextView>(R.id.titleBar) != null){
            this.view?.findViewById<NormalTextView>(R.id.titleBar)?.text = "审核详情"
        }

        // Attaches the child before its node-change listener is registered at the end of this
        // method.
        replaceFragment(R.id.auditDetailView, auditFragment)
        // All four action buttons start hidden until a load or a node selection reveals them.
        requireView().findViewById<Button>(R.id.acceptButton).visibility=View.GONE
        requireView().findViewById<Button>(R.id.recallButton).visibility=View.GONE
        requireView().findViewById<Button>(R.id.refuseButton).visibility=View.GONE
        requireView().findViewById<Button>(R.id.commitButton).visibility=View.GONE

        requireView().findViewById<Button>(R.id.commitButton).setOnClickListener {
            detailViewModel.clientDetailApply(clientId)
        }

        requireView().findViewById<Button>(R.id.recallButton).setOnClickListener {
            detailViewModel.clientAuditRecall(clientId)
        }

        requireView().findViewById<Button>(R.id.acceptButton).setOnClickListener {
            // The dialog layout is inflated without a parent because MaterialDialog hosts it as
            // its custom view.
            val inflater = LayoutInflater.from(activity)
            val viewCustom = inflater.inflate(R.layout.ch_client_detail_send_back_view, null)
            val mHeadTitle = viewCustom.findViewById<TextView>(R.id.msgTitle)
            val mEtMsg = viewCustom.findViewById<EditText>(R.id.returnReason)
            val lytGh = viewCustom.findViewById<LinearLayout>(R.id.gonghaiLayout)
            val mOkBtn = viewCustom.findViewById<TextView>(R.id.sendBackButton)
            val mCancelBtn = viewCustom.findViewById<TextView>(R.id.dismissDialog)
            mHeadTitle?.text = "请填写审批意见"
            mEtMsg?.hint = "审批意见"
            // The gonghaiLayout section is hidden in both the approve and reject dialogs.
            lytGh?.visibility=View.GONE
            mOkBtn?.text="确定"
            // Not cancelable, so the dialog only closes through the cancel button or a confirm.
            val canelSendBackDialog = MaterialDialog.Builder(requireActivity())
                .customView(viewCustom, false)
                .cancelable(false)
                .show()
            mCancelBtn?.setOnClickListener {
                canelSendBackDialog.dismiss()
            }
            mOkBtn?.setOnClickListener {
                // The opinion is stored on the view model before the approve call. Unlike reject,
                // an empty opinion is still sent.
                detailViewModel.setContent(mEtMsg?.text.toString())
                detailViewModel.clientAuditAppove(clientId, auditFragment?.getTemplateId())
                canelSendBackDialog.dismiss()
            }
        }

        requireView().findViewById<Button>(R.id.refuseButton).setOnClickListener {
            val inflater = LayoutInflater.from(activity)
            val viewCustom = inflater.inflate(R.layout.ch_client_detail_send_back_view, null)
            val mHeadTitle = viewCustom.findViewById<TextView>(R.id.msgTitle)
            val mEtMsg = viewCustom.findViewById<EditText>(R.id.returnReason)
            val lytGh = viewCustom.findViewById<LinearLayout>(R.id.gonghaiLayout)
            val mOkBtn = viewCustom.findViewById<TextView>(R.id.sendBackButton)
            val mCancelBtn = viewCustom.findViewById<TextView>(R.id.dismissDialog)
            mHeadTitle?.text = "请填写驳回理由"
            lytGh?.visibility=View.GONE
            mOkBtn?.text="确定"
            val canelSendBackDialog = MaterialDialog.Builder(requireActivity())
                .customView(viewCustom, false)
                .cancelable(false)
                .show()
            mCancelBtn?.setOnClickListener {
                canelSendBackDialog.dismiss()
            }
            mOkBtn?.setOnClickListener {
                // An empty reason only shows a toast and returns before dismiss, so the dialog
                // stays open for another try.
                val content = mEtMsg?.text.toString()
                when{
                    content.isEmpty()->{
                        ToastUtils.alert(context, "驳回理由不能为空")
                        return@setOnClickListener
                    }
                }
                // The reason text is read from the field again and passed directly, not through
                // setContent.
                detailViewModel.clientAuditReject(
                    clientId,
                    auditFragment?.getTemplateId(),
                    mEtMsg?.text.toString()
                )
                canelSendBackDialog.dismiss()
            }
        }

        // Show the action buttons allowed for the selected audit node
        auditFragment.addOnNodeChanged(object : AuditDetailFragment.OnNodeChanged {
            // Accept and refuse are hidden before the selected node's keys are read. Commit and
            // recall are only switched on here, never hidden, so they keep the state set by
            // refreshComplete. For example, a node with only "reject" shows refuseButton and
            // leaves commitButton as it was.
            override fun onChange(position: Int) {
                val item = currData?.projectAuditFlow?.get(position)
                requireView().findViewById<Button>(R.id.acceptButton).visibility=View.GONE
                requireView().findViewById<Button>(R.id.refuseButton).visibility=View.GONE
                val approvalBtn = item?.approvalBtn
                if(approvalBtn != null){
                    for(it in approvalBtn){
                        when(it.key){
                            "approve"-> {
                                requireView().findViewById<Button>(R.id.acceptButton)
                                    .visibility = View.VISIBLE
                            }
                            "reject"->{
                                requireView().findViewById<Button>(R.id.refuseButton).visibility=View.VISIBLE
                            }
                            "apply"->{
                                requireView().findViewById<Button>(R.id.commitButton).visibility=View.VISIBLE
                            }
                            "recall"->{
                                requireView().findViewById<Button>(R.id.recallButton).visibility=View.VISIBLE
                            }
                        }
                    }
                }

            }
        })
    }

}
