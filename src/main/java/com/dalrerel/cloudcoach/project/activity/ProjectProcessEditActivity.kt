/*
 * Shows a fragment and passes it the project detail taken from the launching intent. initView sets
 * up the title bar and back button and places the fragment. It then reads the extra and binds it.
 * If the intent carries no bean, bindData does nothing and the fragment gets no data.
 */
package com.dalrerel.cloudcoach.project.activity

import android.os.Bundle
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.project.fragment.ProjectAnalysisEditFragment
import com.dalrerel.cloudcoach.project.model.ProjectDetailBean
import com.dalrerel.cloudcoach.utils.Constants
import kotlinx.android.synthetic.main.ch_activity_project_process_edit.*

class ProjectProcessEditActivity: BaseActivity() {

    // Lazy, so the instance that is placed in the container is the same one that later receives
    // bindData.
    private val projectAnalysisEditFragment by lazy { ProjectAnalysisEditFragment() }

    private var projectDetailBean: ProjectDetailBean? = null

    override fun getLayoutId(): Int {
        return R.layout.ch_activity_project_process_edit
    }

    override fun initView(savedInstanceState: Bundle?) {

        backButton.visibility = View.VISIBLE
        titleBar.text = "形势与流程"
        backButton.setOnClickListener {
            finish()
        }

        replaceFragment(R.id.fragmentContent, projectAnalysisEditFragment)

        // getData must run before bindData, because bindData reads the field that getData fills.
        getData()
        bindData(projectDetailBean)
    }

    private fun bindData(projectDetailBean: ProjectDetailBean?) {
        projectDetailBean?.let { projectAnalysisEditFragment.bindData(it) }
    }

    private fun getData() {
        intent.extras?.let {
            // A missing key gives null here, so bindData skips the fragment.
            projectDetailBean = it.getSerializable(Constants.PROJECT_DETAIL_BEAN) as ProjectDetailBean?
        }
    }

}
