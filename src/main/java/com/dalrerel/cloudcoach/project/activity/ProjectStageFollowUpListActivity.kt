/*
 * Shows the follow-up records of a funnel stage by hosting a ProjectFollowUpRecordFragment.
 * initView reads four string extras, copies them onto the fragment and then places it in
 * fragment_layout, so the fragment gets its values before it is shown.
 */
package com.dalrerel.cloudcoach.project.activity

import android.os.Bundle
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.project.fragment.ProjectFollowUpRecordFragment
import com.dalrerel.cloudcoach.utils.Constants

/**
 * 查看漏斗阶段的跟进记录
 */
class ProjectStageFollowUpListActivity : BaseActivity() {


    private var projectId: String? = null
    private var is_projectStage: String? = ""
    /**
     * The empty defaults hold only when there is no extras bundle at all; with a bundle, any
     * missing key gives null.
     */
    private var funnel_stage_id: String? = ""
    private var follow_add: String? = ""

    private val projectFollowUpRecordFragment: ProjectFollowUpRecordFragment by lazy {
        ProjectFollowUpRecordFragment()
    }

    override fun initView(savedInstanceState: Bundle?) {
        val bundle = intent.extras
        getData(bundle)
        // The project id goes into the fragment's field named id.
        projectFollowUpRecordFragment.id = projectId
        projectFollowUpRecordFragment.is_projectStage = is_projectStage
        projectFollowUpRecordFragment.follow_add = follow_add
        projectFollowUpRecordFragment.funnel_stage_id = funnel_stage_id
        replaceFragment(R.id.fragment_layout, projectFollowUpRecordFragment)
    }

    private fun getData(bundle: Bundle?) {
        bundle?.also {
            projectId = it.getString(Constants.PROJECT_ID)
            is_projectStage = it.getString(Constants.IS_PROJECT_STAGE)
            funnel_stage_id = it.getString(Constants.FUNNEL_STAGE_ID)
            follow_add = it.getString(Constants.FUNNEL_FOLLOW_ADD)
        }
    }
    override fun getLayoutId(): Int {
        return R.layout.ch_project_stage_followup_list_activity
    }

}
