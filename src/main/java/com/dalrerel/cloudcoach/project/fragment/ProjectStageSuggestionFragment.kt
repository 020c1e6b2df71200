/*
 * Shows a stage's recommended action and resources, with a header tap that expands or collapses a
 * section. The open state is kept in suggestionIsShow on the bound entity's stage_info, so
 * bindData must run before a tap can expand anything.
 */
package com.dalrerel.cloudcoach.project.fragment

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.project.model.ProjectDetailStageEntity
import com.dalrerel.cloudcoach.widget.SmallTextView

class ProjectStageSuggestionFragment : BaseFragment() {
    /**
     * Set only by bindData; while it is null, every tap takes the collapse branch.
     */
    var currentDetail: ProjectDetailStageEntity? = null

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        requireView().findViewById<LinearLayout>(R.id.topView).setOnClickListener {
            // Expands only when the detail and stage_info exist and the flag is false. Any other
            // case, including no data bound yet, hides the section and clears the flag.
            if (currentDetail != null && currentDetail?.stage_info != null && !currentDetail?.stage_info!!.suggestionIsShow) {
                requireView().findViewById<LinearLayout>(R.id.fristLayout).visibility = View.VISIBLE
                currentDetail?.stage_info?.suggestionIsShow = true
            } else {
                requireView().findViewById<LinearLayout>(R.id.fristLayout).visibility = View.GONE
                currentDetail?.stage_info?.suggestionIsShow = false
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_project_stage_suggestion_fragement
    }

    /**
     * Call only after the view exists, because requireView throws otherwise. A null stage_info
     * makes Kotlin string concatenation append the text null after each label.
     */
    fun bindData(data: ProjectDetailStageEntity) {
        currentDetail = data;
        requireView().findViewById<SmallTextView>(R.id.jydzText).setText("建议动作:" + data.stage_info?.recommended_action)
        requireView().findViewById<SmallTextView>(R.id.zyzjText).setText("建议资源:" + data.stage_info?.recommended_resources)
    }
}
