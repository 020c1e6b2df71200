/*
 * Hosts ProjectAnalysisCountFragment under the history-trend title and passes it the id of the
 * project detail taken from the intent extras. getData runs first in initView so that detailData
 * is set before fragment.setId is called.
 */
package com.dalrerel.cloudcoach.project.activity

import android.os.Bundle
import android.view.View

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.project.fragment.ProjectAnalysisCountFragment
import com.dalrerel.cloudcoach.project.model.ProjectDetailBean
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView

class ProjectAnalysisCountActivity : BaseActivity() {
    /**
     * Created lazily once, so the same instance is added, shown and given the id.
     */
    private val fragment: ProjectAnalysisCountFragment by lazy { ProjectAnalysisCountFragment() }
    private var detailData: ProjectDetailBean? = null

    override fun getLayoutId(): Int {
        return R.layout.ch_project_analysis_count_activity
    }

    override fun initView(savedInstanceState: Bundle?) {
        getData(intent.extras)
        findViewById<NormalTextView>(R.id.titleBar).text = "历史趋势图"
        findViewById<ClickImageView>(R.id.backButton).visibility = View.VISIBLE
        findViewById<ClickImageView>(R.id.backButton).setOnClickListener { finish() }
        addFragment(R.id.fragment, fragment, "ProjectAnalysisCountFragment")
        showFragment(fragment)
        fragment.setId(detailData?.id)
    }

    private fun getData(bundle: Bundle?) {
        bundle?.let {
            // When extras exist, they must hold a ProjectDetailBean under DATA_KEY, because the
            // non-null cast fails otherwise. With no extras, detailData stays null and the
            // fragment receives a null id.
            detailData = it.getSerializable(Constants.DATA_KEY) as ProjectDetailBean
        }
    }
}
