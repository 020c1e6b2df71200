/*
 * Shows one saved project analysis. The ProjectDetailBean from the launching intent's extras
 * supplies the title bar text and is handed to a ProjectAnalysisDetailNewFragment placed in
 * fragmentContainerView. initView reads the extras first, so the title and the fragment see the
 * parsed bean.
 */
package com.dalrerel.cloudcoach.project.activity

import android.os.Bundle
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.project.fragment.ProjectAnalysisDetailNewFragment
import com.dalrerel.cloudcoach.project.model.ProjectDetailBean
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView

class ProjectAnalysisHistoryDetailActivity() : BaseActivity() {
    private val projectAnalysisDetailFragment: ProjectAnalysisDetailNewFragment by lazy {
        ProjectAnalysisDetailNewFragment()
    }


    private var detailData: ProjectDetailBean? = null

    override fun initView(savedInstanceState: Bundle?) {
        getData(intent?.extras)
        val backButton: ClickImageView = findViewById(R.id.backButton)
        backButton.visibility = View.VISIBLE
        backButton.setOnClickListener { finish() }
        var titleBar: NormalTextView = findViewById(R.id.titleBar)
        titleBar.text = detailData?.name
        replaceFragment(R.id.fragmentContainerView, projectAnalysisDetailFragment)
        // The bean is assigned after the fragment transaction is requested; it is null when the
        // intent carried no extras.
        projectAnalysisDetailFragment.detailData = detailData
    }

    private fun getData(bundle: Bundle?) {
        bundle?.run {
            // A null bundle skips this block and leaves detailData null. A present bundle must
            // hold a ProjectDetailBean under DATA_KEY, because the cast is to a non-null type.
            detailData = getSerializable(Constants.DATA_KEY) as ProjectDetailBean
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_project_analysis_history_detail
    }
}
