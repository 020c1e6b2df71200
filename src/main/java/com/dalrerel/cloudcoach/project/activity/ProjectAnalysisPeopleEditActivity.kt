/*
 * Shows a screen for editing a project's people by hosting a ProjectPeopleEditNoRunReportFragment
 * under a title bar with a back button. initView reads the project bean from the intent first,
 * then places the fragment and hands it the same bean, so getData must run before the title and
 * fragment are set up.
 */
package com.dalrerel.cloudcoach.project.activity

import android.os.Bundle
import android.view.View

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.project.fragment.ProjectPeopleEditNoRunReportFragment
import com.dalrerel.cloudcoach.project.model.ProjectDetailBean
import com.dalrerel.cloudcoach.utils.Constants

import kotlinx.android.synthetic.main.ch_project_analysis_rele_edit_activity.*

class ProjectAnalysisPeopleEditActivity : BaseActivity() {
    private var detailData: ProjectDetailBean? = null
    // Created on first access and then reused, so the placed fragment is the one that receives
    // bindData.
    private val projectPeopleEditFragment: ProjectPeopleEditNoRunReportFragment by lazy {
        ProjectPeopleEditNoRunReportFragment()
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_project_analysis_rele_edit_activity
    }

    override fun initView(savedInstanceState: Bundle?) {
        getData()
        titleBar.text = detailData?.name
        backButton.visibility = View.VISIBLE
        backButton.setOnClickListener {
            finish()
        }

        replaceFragment(R.id.projectPeopleEditFragment, projectPeopleEditFragment)
        projectPeopleEditFragment.bindData(detailData)
    }

    private fun getData() {
        detailData = intent.extras?.getSerializable(Constants.DATA_KEY) as ProjectDetailBean
    }
}
