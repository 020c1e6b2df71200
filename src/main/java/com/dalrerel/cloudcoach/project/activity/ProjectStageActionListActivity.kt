/*
 * Shows the action plan list for one project stage by hosting a ProjectActionPlanListFragment.
 * initView first reads the project id and the stage flag from the intent extras, copies them onto
 * the fragment, and then places it in fragment_layout, so the fields are set before the replace.
 */
package com.dalrerel.cloudcoach.project.activity

import android.os.Bundle
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.project.fragment.ProjectActionPlanListFragment
import com.dalrerel.cloudcoach.utils.Constants

class ProjectStageActionListActivity: BaseActivity() {

    private var projectId: String? = null
    /**
     * Stays empty only when there are no extras; with a bundle that lacks the key it becomes null.
     */
    private var is_projectStage: String? = ""
    private val projectActionPlanListFragment: ProjectActionPlanListFragment by lazy {
        ProjectActionPlanListFragment()
    }

    override fun initView(savedInstanceState: Bundle?) {
        val bundle = intent.extras
        getData(bundle)
        projectActionPlanListFragment.projectId = projectId
        projectActionPlanListFragment.is_projectStage = is_projectStage
        replaceFragment(R.id.fragment_layout, projectActionPlanListFragment)
    }

    private fun getData(bundle: Bundle?) {
        bundle?.also {
            projectId = it.getString(Constants.PROJECT_ID)
            is_projectStage = it.getString(Constants.IS_PROJECT_STAGE)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_project_stage_action_list_activity
    }
}
