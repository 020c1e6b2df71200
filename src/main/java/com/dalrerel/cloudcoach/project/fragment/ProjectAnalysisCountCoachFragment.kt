/*
 * Reuses the feedback count screen, but shows the coach section of the refreshed count data under
 * its own title.
 */
package com.dalrerel.cloudcoach.project.fragment

import android.os.Bundle
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.project.model.AnalysisCountDataEntity
import com.dalrerel.cloudcoach.widget.NormalTextView

class ProjectAnalysisCountCoachFragment : ProjectAnalysisCountFeedbackFragment() {
    override fun refreshComplete(t: AnalysisCountDataEntity?) {
        this.data = t
        // A null result leaves both data and subData null before bindData draws.
        subData = this.data?.coach
        bindData()
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        super.initView(view, savedInstanceState)
        requireView().findViewById<NormalTextView>(R.id.titleView).text = "内线变化图"
    }
}
