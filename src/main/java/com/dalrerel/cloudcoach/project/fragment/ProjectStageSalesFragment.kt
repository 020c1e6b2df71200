/*
 * Shows a stage's sales actions in a list and routes each row action: folding a row, sending a
 * progress update through ProjectStageProcessDialog and the view model, opening the update
 * history, or starting a plan screen. bindData fills the adapter from a ProjectDetailStageEntity.
 * The fragment also receives the view model's results through LoadSucessView. A success posts the
 * refresh event so the stage data is bound again, and a failure shows the returned message.
 */
package com.dalrerel.cloudcoach.project.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.view.LoadSucessView
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.project.activity.ProjectPlanAddActivity
import com.dalrerel.cloudcoach.project.adapter.ProjectStageSalesAdapter
import com.dalrerel.cloudcoach.project.model.ProjectDetailStageEntity
import com.dalrerel.cloudcoach.project.viewmodel.ProjectDetailViewModel
import com.dalrerel.cloudcoach.utils.Constants

/**
 * The stage's sales actions (销售进程): each row folds open, takes a progress update,
 * opens its update history, or starts a plan for it.
 */
class ProjectStageSalesFragment : BaseFragment(), LoadSucessView {
    /**
     * Must be set from outside before updates are sent; a null value reaches the update call as an
     * empty string.
     */
    var projectID: String? = ""
    private val adapter by lazy { ProjectStageSalesAdapter(requireActivity()) }
    /**
     * The view model reports back to this fragment, which it receives as its LoadSucessView.
     */
    private val detailViewModel by lazy { ProjectDetailViewModel(this) }

    override fun getLayoutId(): Int = R.layout.ch_project_stage_action_fragment

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        val listView = view?.findViewById<RecyclerView>(R.id.listView)
        listView?.layoutManager = LinearLayoutManager(activity)
        listView?.adapter = adapter
        adapter.setCallBack(object : ProjectStageSalesAdapter.CallBack {
            override fun clickShowAndHidden(item: ProjectDetailStageEntity.SalesActionEntity, position: Int) {
                // The fold flag is kept on the item object itself, and only the tapped position is
                // rebound.
                item.salesIsShow = !item.salesIsShow
                adapter.notifyItemChanged(position)
            }

            override fun updataClick(item: ProjectDetailStageEntity.SalesActionEntity, position: Int) {
                // The item's current process seeds the seek bar. The update call receives the
                // project and item ids, with null ids sent as empty strings.
                ProjectStageProcessDialog.show(requireActivity(), item.process) { process, note ->
                    detailViewModel.updateStageSalesItem(projectID ?: "", item.id ?: "", process, note)
                }
            }

            override fun creatClick(item: ProjectDetailStageEntity.SalesActionEntity, position: Int) {
                val bundle = Bundle()
                bundle.putString(Constants.PROJECT_ID, projectID)
                bundle.putString(Constants.ACTION_ID, item.id)
                // The string "1" marks the plan screen as opened from a stage action, with the
                // action id passed alongside.
                bundle.putString(Constants.IS_PROJECT_STAGE, "1")
                ActivityUtils.startActivity(bundle, ProjectPlanAddActivity::class.java)
            }

            override fun lookClick(item: ProjectDetailStageEntity.SalesActionEntity, position: Int) {
                ProjectStageProcessDialog.openUpdates(projectID, item.id, item.funnel_stage_id)
            }
        })
    }

    fun bindData(data: ProjectDetailStageEntity) {
        // A null stage_info or sales_action is handed to the adapter as null.
        adapter.setDataList(data.stage_info?.sales_action)
    }

    override fun loadSucessComplete(t: String?) {
        // Posts the refresh event after any successful load reported by the view model.
        ProjectStageProcessDialog.refresh()
    }

    override fun loadPushComplete(t: String?) {}

    override fun loadFail(t: String?) {
        // The failure text is shown unchanged in the common message dialog.
        AppManager.showCommDialogMessage(activity, t)
    }
}
