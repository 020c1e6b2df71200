/*
 * Shows one project's audit detail: a horizontal strip of audit flows, and for the selected flow
 * its log list and a grid of progress nodes, plus action buttons that are shown or hidden per
 * flow. Loading starts in startLoad, which asks the view model for the detail of projectId, and
 * the result comes back through refreshComplete, which fills the strip and both lists and then
 * calls setButton. topSelectedIndex and the stored projectAuditDetailEntity are shared by the tab
 * click handler, refreshComplete, setButton and the approve, reject and confirm handlers.
 * projectId must be set before initView runs, since initView ends by calling startLoad.
 */
package com.dalrerel.cloudcoach.visit.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.DelView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.comm.view.RefreshOperationView
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.project.activity.ProjectCloseActivity
import com.dalrerel.cloudcoach.project.adapter.ProjectAuditLogAdapter
import com.dalrerel.cloudcoach.project.adapter.ProjectAuditTopAdapter
import com.dalrerel.cloudcoach.project.adapter.ProjectDetailAuditProgressAdapter
import com.dalrerel.cloudcoach.project.model.ProjectDetailBean
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.visit.model.ProjectAuditDetailEntity
import com.dalrerel.cloudcoach.visit.viewmodel.ProjectAuditDetailViewModel
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.bottompopwindow.CommBottomDialog

class ProjectAuditDetailFragment : BaseFragment(), RefreshItemView<ProjectAuditDetailEntity>, RefreshOperationView, DelView {
    /**
     * Set by the host before the view is created; it is read on every load and sent with every
     * apply, recall, approve, reject and confirm action.
     */
    var projectId: String? = null
    private val adapter by lazy {
        ProjectAuditLogAdapter(requireActivity())
    }
    /**
     * Copied from the loaded entity; the value "1" hides the flow strip in refreshComplete.
     */
    var project_node_type: String? = null
    var projectDetailModel: ProjectDetailBean? = null
    private val processAdapter by lazy {
        ProjectDetailAuditProgressAdapter(requireActivity())
    }
    private val topAdapter by lazy {
        ProjectAuditTopAdapter(requireActivity())
    }
    /**
     * Index into the entity's projectAuditFlow list for the flow whose log, progress nodes and
     * buttons are on screen; it is changed by tab clicks and reset by refreshComplete when it
     * falls out of range.
     */
    var topSelectedIndex = 0
    private val detailViewModel: ProjectAuditDetailViewModel by lazy {
        // The view model receives this fragment as its BaseView; the fragment implements
        // RefreshItemView for ProjectAuditDetailEntity, whose refreshComplete receives the loaded
        // detail.
        ProjectAuditDetailViewModel(this as BaseView)
    }
    private val bottomDialog by lazy {
        CommBottomDialog(requireContext())
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        this.view?.findViewById<ClickImageView>(R.id.backButton)?.visibility = View.VISIBLE
        this.view?.findViewById<ClickImageView>(R.id.backButton)?.setOnClickListener {
            activity?.finish()
        }
        requireView().findViewById<NormalTextView>(R.id.titleBar).setText("项目详情")

        val mymanager = object : LinearLayoutManager(activity) {}
        mymanager.orientation = LinearLayoutManager.VERTICAL
        requireView().findViewById<RecyclerView>(R.id.auditHistoryListView).layoutManager = mymanager
        requireView().findViewById<RecyclerView>(R.id.auditHistoryListView).adapter = adapter

        // The grid lays out progress nodes four per row with vertical scrolling turned off, so 10
        // nodes take 3 rows: 4, 4 and 2.
        val gmanager = object : GridLayoutManager(activity, 4) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        requireView().findViewById<RecyclerView>(R.id.auditListView).layoutManager = gmanager
        requireView().findViewById<RecyclerView>(R.id.auditListView).adapter = processAdapter

        val tmanager = object : LinearLayoutManager(activity) {}
        tmanager.orientation = LinearLayoutManager.HORIZONTAL
        requireView().findViewById<RecyclerView>(R.id.topListView).layoutManager = tmanager
        requireView().findViewById<RecyclerView>(R.id.topListView).adapter = topAdapter
        // A tab click points both lists at the clicked flow's log and child entries, redraws the
        // strip, and then recomputes the buttons for that flow.
        topAdapter.setOnItemClick(object : BaseAdapter.OnItemClick {
            override fun onItemClick(view: View, position: Int) {
                topSelectedIndex = position
                val ts: ProjectAuditDetailEntity.ProjectAuditFlowDTO? = topAdapter.dataList?.get(position)
                adapter.dataList = ts?.log
                processAdapter.dataList = ts?.child
                topAdapter.notifyDataSetChanged()
                setButton()
            }
        })

        // Apply and recall send only projectId and open no confirmation dialog.
        requireView().findViewById<Button>(R.id.applyButton).setOnClickListener {
            detailViewModel.projectApply(projectId)
        }
        requireView().findViewById<Button>(R.id.recallButton).setOnClickListener {
            detailViewModel.projectRecall(projectId)
        }
        requireView().findViewById<Button>(R.id.approveButton).setOnClickListener {
            // Approve reuses the send-back layout with a new title and hint and with gonghaiLayout
            // hidden; the dialog is not cancelable, so only the dismiss text or the confirm text
            // closes it.
            val ratingView = LayoutInflater.from(activity).inflate(R.layout.ch_client_detail_send_back_view, null)
            val msgTitle = ratingView?.findViewById<TextView>(R.id.msgTitle)
            val dialogReturnReason = ratingView?.findViewById<EditText>(R.id.returnReason)
            val gonghaiLayout = ratingView?.findViewById<LinearLayout>(R.id.gonghaiLayout)
            val dismissDialog = ratingView?.findViewById<TextView>(R.id.dismissDialog)
            val sendBackButton = ratingView?.findViewById<TextView>(R.id.sendBackButton)
            val returnReasonLinearLayout = ratingView?.findViewById<LinearLayout>(R.id.returnReasonLinearLayout)
            msgTitle?.setText("请填写审批意见")
            dialogReturnReason?.setHint("审批意见")
            gonghaiLayout?.setVisibility(View.GONE)
            sendBackButton?.setText("确定")
            val dialog = MaterialDialog.Builder(requireActivity()).customView(ratingView, false).cancelable(false).show()
            dismissDialog?.setOnClickListener {
                dialog.dismiss()
            }
            sendBackButton?.setOnClickListener(View.OnClickListener {
                // The opinion reaches the view model through its content field rather than as an
                // argument, so it has to be set before projectAppove runs. Unlike reject, an empty
                // opinion is accepted here.
                detailViewModel.content = dialogReturnReason?.text.toString()
                // The whole entity and the selected index are passed so the view model can tell
                // which flow is being approved.
                detailViewModel.projectAppove(projectId, projectAuditDetailEntity, topSelectedIndex)
                dialog.dismiss()
            })
        }
        requireView().findViewById<Button>(R.id.rejectButton).setOnClickListener {
            val ratingView = LayoutInflater.from(activity).inflate(R.layout.ch_client_detail_send_back_view, null)
            val msgTitle = ratingView?.findViewById<TextView>(R.id.msgTitle)
            val dialogReturnReason = ratingView?.findViewById<EditText>(R.id.returnReason)
            val gonghaiLayout = ratingView?.findViewById<LinearLayout>(R.id.gonghaiLayout)
            val dismissDialog = ratingView?.findViewById<TextView>(R.id.dismissDialog)
            val sendBackButton = ratingView?.findViewById<TextView>(R.id.sendBackButton)
            val returnReasonLinearLayout = ratingView?.findViewById<LinearLayout>(R.id.returnReasonLinearLayout)
            msgTitle?.setText("请填写驳回理由")
            dialogReturnReason?.setHint("驳回理由")
            gonghaiLayout?.setVisibility(View.GONE)
            sendBackButton?.setText("确定")
            val dialog = MaterialDialog.Builder(requireActivity()).customView(ratingView, false).cancelable(false).show()
            dismissDialog?.setOnClickListener {
                dialog.dismiss()
            }
            sendBackButton?.setOnClickListener(View.OnClickListener {
                val content = dialogReturnReason?.text.toString()
                // An empty reason shows a toast and leaves the dialog open. The check is isEmpty,
                // so a reason made only of spaces passes it.
                if (content.isEmpty()) {
                    ToastUtils.alert(context, "驳回理由不能为空")
                    return@OnClickListener
                }
                detailViewModel.projectReject(projectId, projectAuditDetailEntity, topSelectedIndex, content)
                dialog.dismiss()
            })
        }
        requireView().findViewById<Button>(R.id.approveAndConfirmButton).setOnClickListener {
            val bundle = Bundle()
            bundle.putString(Constants.ID, projectId)
            // The template id comes from the first child of the selected flow; a null at any step
            // of the chain gives a null template extra.
            val templateId: String? = projectAuditDetailEntity?.projectAuditFlow?.get(topSelectedIndex)?.child?.get(0)?.templateId
            bundle.putString(Constants.ID, projectId)
            bundle.putString("template", templateId)
            ActivityUtils.startActivity(bundle, ProjectCloseActivity::class.java, 0, 0)
        }

        // Loading starts only after every adapter and listener above is in place, so a result can
        // be shown as soon as it arrives.
        startLoad()
    }

    override fun onDelFail(t: String?) {
        AppManager.showCommDialogMessage(getActivity(), t)
    }

    override fun onDelSuccess(t: Any?) {

    }

    /**
     * Fills only the flow strip; refreshComplete and the tab click handler set the log and
     * progress lists themselves.
     */
    fun bindData(getinfo: ProjectAuditDetailEntity?) {
        topAdapter.dataList = getinfo?.projectAuditFlow
    }

    /**
     * Can be called again to reload; refreshComplete then keeps the current tab if it is still in
     * range.
     */
    override fun startLoad() {
        super.startLoad()
        detailViewModel.loadDetail(projectId)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_project_audit_detail
    }

    override fun refreshFail(t: String) {
        AppManager.showCommDialogMessage(getActivity(), t)
    }

    private var projectAuditDetailEntity: ProjectAuditDetailEntity? = null
    override fun refreshComplete(t: ProjectAuditDetailEntity?) {
        // i is true only for a non-null, zero-length flow list. A null entity or a null list gives
        // false and takes the data branch. With a null entity, bindData empties the strip, both
        // lists receive null, the empty view stays hidden, and the stored entity becomes null, so
        // no button is shown.
        val i = t?.projectAuditFlow?.size == 0
        if (!i) {
            bindData(t)
            // After a reload the previous tab index is kept while it is still in range of the new
            // flow list, otherwise it goes back to 0. The list data is then taken from that
            // same position of the new flow list.
            if (topSelectedIndex >= (t?.projectAuditFlow?.size ?: 0)) topSelectedIndex = 0
            // Both branches load the lists from the flow at topSelectedIndex; only the non-zero
            // branch also notifies the strip adapter.
            if (topSelectedIndex == 0) {
                val ts: ProjectAuditDetailEntity.ProjectAuditFlowDTO? = topAdapter.dataList?.get(0)
                adapter.dataList = ts?.log
                processAdapter.dataList = ts?.child
            } else {
                val ts: ProjectAuditDetailEntity.ProjectAuditFlowDTO? = topAdapter.dataList?.get(topSelectedIndex)
                adapter.dataList = ts?.log
                processAdapter.dataList = ts?.child
                topAdapter.notifyDataSetChanged()
            }
            requireView().findViewById<RelativeLayout>(R.id.emptyView).visibility = View.GONE
            // Stored before setButton runs and before any action button reads it, so buttons
            // always reflect the latest load.
            projectAuditDetailEntity = t
            project_node_type = t?.projectNodeType
            // Only the strip's visibility changes here; topSelectedIndex still chooses which
            // flow's lists and buttons are shown.
            if ("1" == project_node_type) {
                requireView().findViewById<RecyclerView>(R.id.topListView).visibility = View.GONE
            } else {
                requireView().findViewById<RecyclerView>(R.id.topListView).visibility = View.VISIBLE
            }
            if (projectAuditDetailEntity?.isCreateUser == 1) {

            }
        } else {
            // An empty flow list shows the empty view, hides the strip and clears the stored
            // entity, so the action handlers afterwards read a null entity.
            requireView().findViewById<RelativeLayout>(R.id.emptyView).visibility = View.VISIBLE
            projectAuditDetailEntity = null
            requireView().findViewById<RecyclerView>(R.id.topListView).visibility = View.GONE
        }
        // Runs on both the data path and the empty path. On the empty path the stored entity has
        // been cleared, so every button stays hidden.
        setButton()
    }

    override fun refreshOperationFail(t: String?) {

    }

    override fun refreshOperationSucess() {

    }

    /**
     * Hides all five action buttons, then shows each one whose key appears in either the
     * entity-level approvalBtn list or the selected flow's approvalBtn list. Keys other than the
     * five listed are ignored, and a duplicate key only sets VISIBLE again. For example, if the
     * entity lists "apply" and the flow lists "approve" and "reject", three buttons show.
     */
    private fun setButton() {
        requireView().findViewById<Button>(R.id.applyButton).visibility = View.GONE
        requireView().findViewById<Button>(R.id.recallButton).visibility = View.GONE
        requireView().findViewById<Button>(R.id.approveButton).visibility = View.GONE
        requireView().findViewById<Button>(R.id.approveAndConfirmButton).visibility = View.GONE
        requireView().findViewById<Button>(R.id.rejectButton).visibility = View.GONE
        projectAuditDetailEntity?.approvalBtn?.forEach { btn ->
            when (btn.key) {
                "apply" -> {
                    requireView().findViewById<Button>(R.id.applyButton).visibility = View.VISIBLE
                }

                "approve" -> {
                    requireView().findViewById<Button>(R.id.approveButton).visibility = View.VISIBLE
                }

                "approve_and_confirm" -> {
                    requireView().findViewById<Button>(R.id.approveAndConfirmButton).visibility = View.VISIBLE
                }

                "reject" -> {
                    requireView().findViewById<Button>(R.id.rejectButton).visibility = View.VISIBLE
                }

                "recall" -> {
                    requireView().findViewById<Button>(R.id.recallButton).visibility = View.VISIBLE
                }
            }
        }
        // Per-flow buttons are read at topSelectedIndex; refreshComplete brings the index back
        // into range before it calls this method.
        projectAuditDetailEntity?.projectAuditFlow?.get(topSelectedIndex)?.approvalBtn?.forEach { btn ->
            when (btn.key) {
                "apply" -> {
                    requireView().findViewById<Button>(R.id.applyButton).visibility = View.VISIBLE
                }

                "approve" -> {
                    requireView().findViewById<Button>(R.id.approveButton).visibility = View.VISIBLE
                }

                "approve_and_confirm" -> {
                    requireView().findViewById<Button>(R.id.approveAndConfirmButton).visibility = View.VISIBLE
                }

                "reject" -> {
                    requireView().findViewById<Button>(R.id.rejectButton).visibility = View.VISIBLE
                }

                "recall" -> {
                    requireView().findViewById<Button>(R.id.recallButton).visibility = View.VISIBLE
                }
            }
        }


    }
}
