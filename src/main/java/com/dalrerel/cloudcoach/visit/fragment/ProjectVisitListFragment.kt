/*
 * Adapts the shared detail visit list to one project: it sets up a ProjectVisitListViewModel that
 * carries projectId, shows the title bar controls, and makes the right button open
 * VisitAddActivity with the project detail most recently passed to bindData. projectId must be set
 * before initViewModel runs, because that is the only place it is copied into the view model.
 * bindData must run after initView, since initView makes the right button visible again.
 */
package com.dalrerel.cloudcoach.visit.fragment

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.project.model.ProjectDetailBean
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.visit.activity.VisitAddActivity
import com.dalrerel.cloudcoach.visit.viewmodel.ProjectVisitListViewModel
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView
import java.io.Serializable

class ProjectVisitListFragment : DetailVisitListFragment() {
    var projectId: String? = null
    private var detailData: ProjectDetailBean? = null

    /**
     * Keeps the detail for the add-visit button and hides that button when audit_status is "0".
     * requireView throws if this runs before the fragment has a view.
     */
    fun bindData(t: ProjectDetailBean?) {
        detailData = t
        if (t?.audit_status == "0") {
            requireView().findViewById<NormalTextView>(R.id.rightButton).visibility = View.GONE
        }
    }

    override fun initViewModel() {
        // The cast on the next line depends on this instance. projectId is copied once, so later
        // changes to the field do not reach the view model.
        detailVisitListViewModel = ProjectVisitListViewModel(this)
        (detailVisitListViewModel as ProjectVisitListViewModel).projectId = projectId
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        super.initView(view, savedInstanceState)

        requireView().findViewById<NormalTextView>(R.id.titleBar).text = "项目详情"

        requireView().findViewById<ClickImageView>(R.id.backButton).visibility = View.VISIBLE
        requireView().findViewById<NormalTextView>(R.id.rightButton).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.rightView).visibility = View.VISIBLE

        requireView().findViewById<ClickImageView>(R.id.backButton).setOnClickListener {
            activity?.finish()
        }

        requireView().findViewById<NormalTextView>(R.id.rightButton).setOnClickListener {
            val bundle = Bundle()
            // If bindData has not run yet, detailData is null and null is stored under DATA_KEY.
            bundle.putSerializable(Constants.DATA_KEY, detailData as Serializable?)
            // The two zeros are the enter and exit animation resources that ActivityUtils takes.
            ActivityUtils.startActivity(bundle, VisitAddActivity::class.java, 0, 0)
        }

    }
}
