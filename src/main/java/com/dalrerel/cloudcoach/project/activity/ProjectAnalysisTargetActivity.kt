/*
 * Shows the target analysis: loadData shows the loading state, then requests targetAnalysis with
 * the intent's ids.
 */
package com.dalrerel.cloudcoach.project.activity

import android.os.Bundle
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.widget.NormalTextView

class ProjectAnalysisTargetActivity : ProjectAnalysisProActivity() {

    override fun loadData() {
        super.loadData()
        projectAnalysisBaseDetailViewModel.targetAnalysis(projectID, analysisID)
    }

    /**
     * Sets the title and radar label after the base setup, which has already started loading.
     */
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        findViewById<NormalTextView>(R.id.titleBar).text = "目标分析"
        radarName = "目标"
    }
}
