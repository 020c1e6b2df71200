/*
 * Lists the customer behaviour actions of a project stage, and passes updates and history views to
 * ProjectStageProcessDialog. bindData fills the adapter from the stage entity. The adapter's
 * callbacks fold a row open, open the progress dialog or open the history. A progress update goes
 * through ProjectDetailViewModel, and the fragment, as its LoadSucessView, refreshes the dialog on
 * success and shows the failure message otherwise.
 */
package com.dalrerel.cloudcoach.project.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.view.LoadSucessView
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.project.adapter.ProjectStageBehaviorAdapter
import com.dalrerel.cloudcoach.project.model.ProjectDetailStageEntity
import com.dalrerel.cloudcoach.project.viewmodel.ProjectDetailViewModel

/**
 * The stage's customer behaviour actions (行为数据): each row folds open, takes a progress update,
 * or opens its update history.
 */
class ProjectStageBehaviorFragment : BaseFragment(), LoadSucessView {
    /**
     * The project the updates are sent for. null is sent as "".
     */
    var projectID: String? = ""
    /**
     * Made on first use with requireActivity, so it must not be touched before the fragment is
     * attached. initView is the first to use it.
     */
    private val adapter by lazy { ProjectStageBehaviorAdapter(requireActivity()) }
    /**
     * Reports back to this fragment through the LoadSucessView methods.
     */
    private val detailViewModel by lazy { ProjectDetailViewModel(this) }

    override fun getLayoutId(): Int = R.layout.ch_project_stage_action_fragment

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        val listView = view?.findViewById<RecyclerView>(R.id.listView)
        listView?.layoutManager = LinearLayoutManager(activity)
        listView?.adapter = adapter
        adapter.setCallBack(object : ProjectStageBehaviorAdapter.CallBack {
            override fun clickShowAndHidden(item: ProjectDetailStageEntity.ClientActionEntity, position: Int) {
                // Flips only this row's open flag and redraws just that row.
                item.behaviorIsShow = !item.behaviorIsShow
                adapter.notifyItemChanged(position)
            }

            override fun updataClick(item: ProjectDetailStageEntity.ClientActionEntity, position: Int) {
                // The dialog opens at the item's current progress. Its answer, the new progress
                // and a note, is sent with the item's id, and a missing id goes as "".
                ProjectStageProcessDialog.show(requireActivity(), item.process) { process, note ->
                    detailViewModel.updateStageBejaviorItem(projectID ?: "", item.id ?: "", process, note)
                }
            }

            override fun lookClick(item: ProjectDetailStageEntity.ClientActionEntity, position: Int) {
                // History is looked up by project, action and funnel stage.
                ProjectStageProcessDialog.openUpdates(projectID, item.id, item.funnel_stage_id)
            }
        })
    }

    fun bindData(data: ProjectDetailStageEntity) {
        // A missing stage_info or client_action hands the adapter null.
        adapter.setDataList(data.stage_info?.client_action)
    }

    override fun loadSucessComplete(t: String?) {
        // After an update succeeds, the open dialog reloads.
        ProjectStageProcessDialog.refresh()
    }

    override fun loadPushComplete(t: String?) {}

    /**
     * A failure shows the server's message in a dialog.
     */
    override fun loadFail(t: String?) {
        AppManager.showCommDialogMessage(activity, t)
    }
}
