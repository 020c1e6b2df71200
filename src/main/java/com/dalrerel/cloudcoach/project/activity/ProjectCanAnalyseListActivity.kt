/*
 * Hosts the analysable-project list. It sets up a back button and a fixed title. It then places a
 * single ProjectCanAnalyseListFragment in the container view.
 */
package com.dalrerel.cloudcoach.project.activity

import android.os.Bundle
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.project.fragment.ProjectCanAnalyseListFragment
import kotlinx.android.synthetic.main.ch_activity_project_can_analyse_list_activity.*

class ProjectCanAnalyseListActivity: BaseActivity() {

    // Created lazily the first time initView uses it, then reused for the life of this activity
    // instance.
    private val projectCanAnalyseListFragment: ProjectCanAnalyseListFragment by lazy {
        ProjectCanAnalyseListFragment()
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_activity_project_can_analyse_list_activity
    }

    override fun initView(savedInstanceState: Bundle?) {
        backButton.visibility = View.VISIBLE
        backButton.setOnClickListener {
            finish()
        }
        titleBar.text = "项目列表"
        // Replaces whatever the container holds with this fragment.
        replaceFragment(R.id.container, projectCanAnalyseListFragment)
    }

}
