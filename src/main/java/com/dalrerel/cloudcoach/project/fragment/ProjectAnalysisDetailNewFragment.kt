/*
 * Reuses the analysis detail screen as it is, except that after the parent's setup it hides the
 * top title bar.
 */
package com.dalrerel.cloudcoach.project.fragment

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import com.dalrerel.cloudcoach.R

class ProjectAnalysisDetailNewFragment : ProjectAnalysisDetailFragment() {
    override fun initView(view: View?, savedInstanceState: Bundle?) {
        super.initView(view, savedInstanceState)
        requireView().findViewById<RelativeLayout>(R.id.top_title_view).visibility = View.GONE
    }
}
