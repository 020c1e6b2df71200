/*
 * Shows a stage's primary mission text and lets a header tap expand or collapse a section. The
 * open state is stored in stage_info.taskIsShow on the bound entity, so bindData must run after
 * the view exists and before a tap can expand the section.
 */
package com.dalrerel.cloudcoach.project.fragment

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.project.model.ProjectDetailStageEntity
import com.dalrerel.cloudcoach.widget.SmallTextView

class ProjectStageTaskFragment : BaseFragment() {
    var currentDetail : ProjectDetailStageEntity? = null

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        // The safe calls mean no listener is attached if the fragment's view is still null at this
        // point.
        this.view?.findViewById<LinearLayout>(R.id.topView)?.setOnClickListener {
            // Example: with taskIsShow false, a tap expands the section and sets the flag to true.
            // The next tap sees true and collapses it.
            if (currentDetail != null && currentDetail?.stage_info != null && !currentDetail?.stage_info!!.taskIsShow) {
                requireView().findViewById<LinearLayout>(R.id.fristLayout).visibility = View.VISIBLE
                currentDetail?.stage_info?.taskIsShow = true
            }else{
                requireView().findViewById<LinearLayout>(R.id.fristLayout).visibility = View.GONE
                currentDetail?.stage_info?.taskIsShow = false
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_project_stage_task_fragement
    }

    /**
     * Replaces the held entity and shows primary_mission, which is null when stage_info is
     * missing.
     */
    fun bindData(data: ProjectDetailStageEntity) {
        currentDetail = data;
        requireView().findViewById<SmallTextView>(R.id.taskContentText).setText(data.stage_info?.primary_mission)
    }
}
