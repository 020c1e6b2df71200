/*
 * Shows the audit workflow of a project check: one tab per audit step, a non-scrolling history
 * list, a four-column grid of signers, and action buttons that call a shared view model. The host
 * is expected to supply the view model and id through setViewModel and setId. refreshTabs builds
 * the tabs and seeds taskId from the first step. bindData fills both lists and decides which
 * buttons appear. Tab selections after the first one load the chosen step's task detail and update
 * taskId, which approve and reject later send. The data given to bindData is kept so that showing
 * the fragment again can rebind it.
 */
package com.dalrerel.cloudcoach.project.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.tabs.TabLayout
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.project.adapter.AuditLogAdapter
import com.dalrerel.cloudcoach.project.adapter.AuditProgressAdapter
import com.dalrerel.cloudcoach.project.model.ProjectAuditTaskDetailEntity
import com.dalrerel.cloudcoach.project.model.ProjectCheckDetailEntity
import com.dalrerel.cloudcoach.project.viewmodel.ProjectCheckDetailViewModel

class ProjectCheckProcessFragment : BaseFragment() {
    /**
     * Created lazily on first use; requireActivity throws if the fragment is not attached at that
     * moment.
     */
    private val adapter: AuditLogAdapter by lazy { AuditLogAdapter(requireActivity()) }
    /**
     * Replaced as a whole on each bindData call with the same copied signer entries that the grid
     * adapter shows.
     */
    var single_list : ArrayList<ProjectCheckDetailEntity.SingListEntity> = ArrayList<ProjectCheckDetailEntity.SingListEntity>()
    private val processAdapter: AuditProgressAdapter by lazy { AuditProgressAdapter(requireActivity()) }
    private var projectAuditDetailEntity: ProjectCheckDetailEntity? = null
    private var detailViewModel : ProjectCheckDetailViewModel? = null
    /**
     * Set to the first step by refreshTabs and to the selected step by the tab listener; approve
     * and reject copy it into the view model, using an empty string when it is null.
     */
    var taskId : String? = null
    /**
     * Readable from outside but written only through setId; it is passed to approve, recall,
     * submit and reject.
     */
    var id_2 : String? =  null
        private set
    /**
     * Last audit detail given to bindData; it drives the signer grid and the button visibility.
     */
    private var audit_Data: ProjectAuditTaskDetailEntity? = null

    fun setId(id_2: String?) {
        this.id_2 = id_2
    }

    fun setViewModel(detailViewModel: ProjectCheckDetailViewModel?) {
        this.detailViewModel = detailViewModel
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_project_check_log_fragment
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        // Vertical scrolling is turned off, so the history list never scrolls by itself.
        val layoutManager1 = object : LinearLayoutManager(activity) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        layoutManager1.orientation = LinearLayoutManager.VERTICAL
        requireView().findViewById<RecyclerView>(R.id.auditHistoryListView).layoutManager = layoutManager1
        requireView().findViewById<RecyclerView>(R.id.auditHistoryListView).adapter = adapter
        // Signers fill four columns row by row, so six signers take two rows of four and two.
        val layoutManager = object : GridLayoutManager(activity, 4) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        requireView().findViewById<RecyclerView>(R.id.auditListView).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.auditListView).adapter = processAdapter
        // Reuses the send-back layout with new labels; unlike reject, an empty opinion is still
        // submitted.
        requireView().findViewById<Button>(R.id.approveButton).setOnClickListener {

            val v = LayoutInflater.from(activity).inflate(R.layout.ch_client_detail_send_back_view, null)
            val msgTitle: TextView? = v?.findViewById(R.id.msgTitle)
            val returnReason: EditText? = v?.findViewById(R.id.returnReason)
            val gonghaiLayout : LinearLayout? = v?.findViewById(R.id.gonghaiLayout)
            val dismissDialog: TextView? = v?.findViewById(R.id.dismissDialog)
            val sendBackButton: TextView? = v?.findViewById(R.id.sendBackButton)
            val returnReasonLinearLayout : LinearLayout? = v?.findViewById(R.id.returnReasonLinearLayout)
            returnReason?.hint = "审批意见"
            msgTitle?.text = "请填写审批意见"
            gonghaiLayout?.visibility = View.GONE
            sendBackButton?.text = "确定"
            // Not cancelable, so only the dismiss text or the confirm button closes the dialog.
            val dialog = MaterialDialog.Builder(requireActivity())
                .customView(v, false)
                .cancelable(false)
                .show()
            dismissDialog?.setOnClickListener {

                dialog.dismiss()
            }
            sendBackButton?.setOnClickListener {
                // taskID is set before the call so the view model acts on the step currently
                // selected.
                detailViewModel?.taskID = taskId?:""
                detailViewModel?.content = returnReason?.text.toString()
                detailViewModel?.projectAppove(id_2)
                dialog.dismiss()
            }
        }
        // Recall and submit run at once, with no confirmation dialog.
        requireView().findViewById<Button>(R.id.recallButton).setOnClickListener {
            detailViewModel?.recall(id_2)
        }
        requireView().findViewById<Button>(R.id.applyButton).setOnClickListener {
            detailViewModel?.submit(id_2)
        }
        requireView().findViewById<Button>(R.id.rejectButton).setOnClickListener {
            val v = LayoutInflater.from(activity).inflate(R.layout.ch_client_detail_send_back_view, null)
            val msgTitle: TextView? = v?.findViewById(R.id.msgTitle)
            val returnReason: EditText? = v?.findViewById(R.id.returnReason)
            val gonghaiLayout : LinearLayout? = v?.findViewById(R.id.gonghaiLayout)
            val dismissDialog: TextView? = v?.findViewById(R.id.dismissDialog)
            val sendBackButton: TextView? = v?.findViewById(R.id.sendBackButton)
            val returnReasonLinearLayout : LinearLayout? = v?.findViewById(R.id.returnReasonLinearLayout)
            returnReason?.hint = "驳回理由"
            msgTitle?.text = "请填写驳回理由"
            gonghaiLayout?.visibility = View.GONE
            sendBackButton?.text = "确定"
            val dialog = MaterialDialog.Builder(requireActivity())
                .customView(v, false)
                .cancelable(false)
                .show()
            dismissDialog?.setOnClickListener {

                dialog.dismiss()
            }
            sendBackButton?.setOnClickListener {
                // An empty reason shows a toast and leaves the dialog open; a reason of only
                // spaces passes, because this checks isEmpty and not isBlank.
                if (returnReason?.text.toString().isEmpty()) {
                    ToastUtils.alert(requireActivity(), "驳回理由不能为空")
                    return@setOnClickListener
                }
                detailViewModel?.taskID = taskId?:""
                // Unlike approve, the reason is passed as an argument and not through the view
                // model's content field.
                detailViewModel?.projectReject(id_2, returnReason?.text.toString())
                dialog.dismiss()
            }
        }
        // The first selection comes from adding tabs, not from the user
        var isUserInteraction = false
        // Uses the nullable view, so no listener is attached if the view is missing.
        var layout = this.view?.findViewById<TabLayout>(R.id.tabs)
        layout?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (!isUserInteraction) {
                    isUserInteraction = true
                    return
                }
                // The tab position indexes audit_list, so position 2 loads audit_list[2].task_id;
                // if no check detail is bound yet, null is passed.
                detailViewModel?.loadAuditTaksDetail((if (tab != null) projectAuditDetailEntity?.audit_list?.get(tab.position) else null)?.task_id)

                // The lookup list comes from bindData while the tabs come from refreshTabs, so
                // both must receive the same data for positions to match.
                taskId  = if (tab != null) projectAuditDetailEntity?.audit_list?.get(tab!!.position)?.task_id else null
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
               
            }
        })
    }

    /**
     * Rebuilds the tabs from scratch, one per audit step, titled by the step; null data or a null
     * list gives no tabs.
     */
    fun refreshTabs(data : ProjectCheckDetailEntity?){
        requireView().findViewById<TabLayout>(R.id.tabs).removeAllTabs()
        for ( i in data?.audit_list?: arrayListOf()){
            var tab = requireView().findViewById<TabLayout>(R.id.tabs).newTab().setText(i.title)
            requireView().findViewById<TabLayout>(R.id.tabs).addTab(tab)
        }
        // With null data or a null list, null != 0 is true and the safe get gives null, so taskId
        // becomes null; an empty list leaves taskId unchanged.
        if (data?.audit_list?.size != 0) {
            taskId  = data?.audit_list?.get(0)?.task_id
        }
    }

    /**
     * Stores both entities, copies each audit entry's status, user_id and user_name into a new
     * SingListEntity for the grid, feeds history to the log list, then recomputes the buttons.
     */
    fun bindData(data: ProjectCheckDetailEntity?, auditData : ProjectAuditTaskDetailEntity?) {
        projectAuditDetailEntity = data
        audit_Data = auditData


        var arr : ArrayList<ProjectCheckDetailEntity.SingListEntity> = ArrayList<ProjectCheckDetailEntity.SingListEntity>()




        // A null audit detail or list gives an empty grid.
        for ( i in audit_Data?.audit_list?: arrayListOf()) {
            var i_2 : ProjectCheckDetailEntity.SingListEntity = ProjectCheckDetailEntity.SingListEntity()
            i_2.status = i.status
            i_2.user_id = i.user_id
            i_2.user_name = i.user_name

            arr.add(i_2)
        }
        single_list =arr
        adapter.setDataList(projectAuditDetailEntity?.history)
        processAdapter.setDataList(arr)
        setButton()
    }

    /**
     * Hides all five buttons first, so only those re-enabled below stay visible after each bind.
     */
    private fun setButton() {
        requireView().findViewById<Button>(R.id.applyButton).visibility = View.GONE
        requireView().findViewById<Button>(R.id.recallButton).visibility = View.GONE
        requireView().findViewById<Button>(R.id.approveButton).visibility = View.GONE
        requireView().findViewById<Button>(R.id.approveAndConfirmButton).visibility = View.GONE
        requireView().findViewById<Button>(R.id.rejectButton).visibility = View.GONE
        // The bar is hidden only when more_button is non-null and empty; a null list or null audit
        // data leaves it visible even if every button is hidden.
        requireView().findViewById<LinearLayout>(R.id.bottomView).visibility = if (audit_Data?.more_button!=null&&audit_Data?.more_button!!.isEmpty()) View.GONE else View.VISIBLE
        audit_Data?.more_button?.forEach {
            // Only the keys "approve" and "rejected" show a button; other keys and null entries
            // are ignored.
            when(it?.key){
                "approve"->
                    requireView().findViewById<Button>(R.id.approveButton).visibility = View.VISIBLE
                "rejected"->
                    requireView().findViewById<Button>(R.id.rejectButton).visibility = View.VISIBLE
            }
        }
        // Apply depends only on canapply == 1 in the check detail, not on more_button.
        if (projectAuditDetailEntity?.canapply == 1) {
            requireView().findViewById<Button>(R.id.applyButton).visibility = View.VISIBLE
        }
    }

    /**
     * On becoming visible again, it rebinds the stored data without fetching anything new.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden){ //由隐藏到显示，
            bindData(projectAuditDetailEntity, audit_Data)

        }
    }
}
