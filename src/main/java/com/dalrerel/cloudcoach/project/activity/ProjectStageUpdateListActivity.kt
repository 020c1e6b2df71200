/*
 * Shows a log list for a project stage by hosting a ProjectStageUpdateListFragment in
 * R.id.mainView. initView reads the action, project and funnel stage IDs from the launching
 * intent's extras, copies them onto the fragment, and only then swaps the fragment in, so the
 * fragment holds its IDs before it is attached.
 */
package com.dalrerel.cloudcoach.project.activity

import android.os.Bundle
import android.view.View

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.project.fragment.ProjectStageUpdateListFragment
import com.dalrerel.cloudcoach.utils.Constants

import kotlinx.android.synthetic.main.ch_project_stage_update_list_activity.*

class ProjectStageUpdateListActivity : BaseActivity() {

    // These start as empty strings and stay empty when the intent has no extras; when extras exist
    // but a key is missing, Bundle.getString sets that field to null.
    var action_id: String? = ""
    var pro_id: String? = ""
    var funnel_stage_id: String? = ""

    private val projectStageUpdateListFragment: ProjectStageUpdateListFragment by lazy {
        ProjectStageUpdateListFragment()
    }

    override fun initView(savedInstanceState: Bundle?) {
        titleBar.text = "日志列表"
        backButton.visibility = View.VISIBLE
        backButton.setOnClickListener { finish() }

        // This must run before the three copies below, or the fragment would receive the initial
        // empty strings.
        getData()
        rightButton.visibility = View.GONE

        projectStageUpdateListFragment.action_id = action_id
        projectStageUpdateListFragment.pro_id = pro_id
        projectStageUpdateListFragment.funnel_stage_id = funnel_stage_id
        replaceFragment(R.id.mainView, projectStageUpdateListFragment)
    }

    private fun getData() {
        var bundle = intent.extras
        bundle?.let {
            action_id = bundle.getString(Constants.ACTION_ID)
            funnel_stage_id = bundle.getString(Constants.FUNNEL_STAGE_ID)
            pro_id = bundle.getString(Constants.PROJECT_ID)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_project_stage_update_list_activity
    }
}
