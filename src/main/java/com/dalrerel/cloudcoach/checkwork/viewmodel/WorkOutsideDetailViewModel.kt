/*
 * Shows the audit detail of an out-of-office clock record and drives its approval actions:
 * approve, reject and recall. loadData fetches the detail without a dialog and pushes it to a
 * RefreshItemView. After approve or reject succeeds, loadData runs again so the screen shows the
 * new audit state. Recall does not reload the detail. Each action casts baseView to a different
 * view interface, so the host must implement AddView, DelView, RefreshOperationView and
 * RefreshItemView for the calls it uses.
 */
package com.dalrerel.cloudcoach.checkwork.viewmodel

import com.dalrerel.cloudcoach.checkwork.model.WorkOutSideDetail
import com.dalrerel.cloudcoach.comm.view.AddView
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.DelView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.comm.view.RefreshOperationView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension

import java.util.HashMap

class WorkOutsideDetailViewModel(baseView: BaseView) : ViewModel(baseView) {
    private val method = "pp.clock.audit_detail"
    private val audit_approve = "pp.clock.audit_approve"
    private val audit_reject = "pp.clock.audit_reject"
    private val audit_recall = "pp.clock.audit_recall"
    /**
     * Approval remark that the caller sets before calling auditApprove; it is sent as the approve
     * request's content.
     */
    var content = ""

    fun loadData(clockID: String?, work_type: String?, message_id: String?){
        val map: MutableMap<String, String> = HashMap()
        map["token"] = getToken()
        map["rel_id"] = clockID.toString()
        map["work_type"] = work_type.toString()
        // A null message id is sent as an empty string.
        map["message_id"] = message_id ?: ""

        val view: RefreshItemView<WorkOutSideDetail> = baseView as RefreshItemView<WorkOutSideDetail>
        // Unlike the audit actions, this fetch uses doPostNoDialog, so no dialog is shown during
        // the background reload that follows an approve or reject.
        doPostNoDialog(method, JSONExtension.toJSONString(map))?.map {
            JSONExtension.parseObject(JSONExtension.toJSONString(it), WorkOutSideDetail::class.java)
        }?.subscribe(object : RxSubscriber<WorkOutSideDetail?>() {
            override fun _onNext(t: WorkOutSideDetail?) {
                view.refreshComplete(t)
            }

            override fun _onError(msg: String?) {
                view.refreshFail(msg)
            }
        })
    }

    /**
     * 审核通过
     */
    fun auditApprove(id: String?, outSideDetailEntity: WorkOutSideDetail?, seleIndex: Int, work_type: String?) {
        val map: MutableMap<String, String> = HashMap()
        var templateId: String? = null
        // A template id is looked up only for node type "2". In that case seleIndex must be a
        // valid index into project_audit_flow, and the chosen entry's child list must not be
        // empty; otherwise an empty template_id is sent.
        if (outSideDetailEntity?.project_node_type == "2") {
            templateId = outSideDetailEntity?.project_audit_flow?.get(seleIndex)?.child?.get(0)?.templateId
        }

        map["token"] = getToken()
        map["template_id"] = templateId ?: ""
        map["rel_id"] = id ?: ""
        // This reads the field, so an approval sends whatever remark was set last, or an empty
        // string.
        map["content"] = content

        val view = baseView as AddView
        doPost(audit_approve, JSONExtension.toJSONString(map))?.map {
            JSONExtension.toJSONString(it)
        }?.subscribe(object : RxSubscriber<String>() {
            override fun _onNext(t: String?) {
                view.onAddSuccess(t)
                // The message id is passed as empty on this reload.
                loadData(id, work_type, "")
            }

            override fun _onError(msg: String?) {
                view.onAddFail(msg)
            }
        })
    }

    /**
     * 审核拒绝
     */
    fun auditReject(id: String?, outSideDetailEntity: WorkOutSideDetail?, seleIndex: Int, content: String?, work_type: String?) {
        val map: MutableMap<String, String> = HashMap()
        var templateId: String? = null
        if (outSideDetailEntity?.project_node_type == "2") { // 项目审批
            templateId = outSideDetailEntity?.project_audit_flow?.get(seleIndex)?.child?.get(0)?.templateId
        }
        map["token"] = getToken()
        map["template_id"] = templateId ?: ""
        // The content parameter here hides the field of the same name, so the reject reason comes
        // only from the argument.
        map["reject_reason"] = content ?: ""
        map["rel_id"] = id ?: ""

        val view = baseView as DelView
        doPost(audit_reject, JSONExtension.toJSONString(map))?.map {
            JSONExtension.toJSONString(it)
        }?.subscribe(object : RxSubscriber<String>() {
            override fun _onNext(t: String?) {
                view.onDelSuccess(t)
                loadData(id, work_type, "")
            }

            override fun _onError(msg: String?) {
                view.onDelFail(msg)
            }
        })
    }

    /**
     * 撤回审核
     */
    fun auditRecall(id: String?, template_id: String) {
        val map: MutableMap<String, String> = HashMap()

        map["token"] = getToken()
        // The caller supplies template_id directly; it is not taken from the detail as approve and
        // reject do.
        map["template_id"] = template_id
        map["rel_id"] = id ?: ""

        val view: RefreshOperationView = baseView as RefreshOperationView
        doPost(audit_recall, JSONExtension.toJSONString(map))?.map {
            JSONExtension.toJSONString(it)
        }?.subscribe(object : RxSubscriber<String>() {
            override fun _onNext(t: String?) {
                // The response body is not passed on, and the detail is not reloaded here; the
                // view decides what to refresh.
                view.refreshOperationSucess()
            }

            override fun _onError(msg: String?) {
                view.refreshOperationFail(msg)
            }
        })
    }
}
