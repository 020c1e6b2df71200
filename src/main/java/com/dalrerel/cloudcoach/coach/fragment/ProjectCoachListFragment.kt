/*
 * Shows the coach list for one project by reusing the base list screen with its tabs hidden.
 * Project details arrive through bindData, which sets the add-coach buttons from the user's rights
 * and the project fields, passes the project id to the view model and then starts loading. The
 * view model is created on the first read of listViewModel and reused after that.
 */
package com.dalrerel.cloudcoach.coach.fragment

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.coach.viewmodel.CoachListViewModel
import com.dalrerel.cloudcoach.coach.viewmodel.ProjectCoachListViewModel
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.manager.AuthManager
import com.dalrerel.cloudcoach.project.model.ProjectDetailBean

class ProjectCoachListFragment : CoachListFragment() {

    private var detailData: ProjectDetailBean? = null
    /**
     * Both add buttons show only when the user holds "jurisdiction_project_consult" and
     * consult_style equals "0". Each lookup goes through view?, so if no view exists yet, only the
     * stored data, the project id and the load take effect.
     */
    fun bindData(detailData: ProjectDetailBean?){
        this.detailData = detailData
       if (AuthManager.getInstance().hasAuth("jurisdiction_project_consult") &&
            detailData?.consult_style == "0"){
           view?.findViewById<Button>(R.id.addNewCoach)?.visibility = View.VISIBLE
           view?.findViewById<Button>(R.id.emptyNewCoach)?.visibility = View.VISIBLE
       }else {
           view?.findViewById<Button>(R.id.addNewCoach)?.visibility = View.GONE
           view?.findViewById<Button>(R.id.emptyNewCoach)?.visibility = View.GONE
       }
        // This runs after the branch above and overrides it. For example, with the right held and
        // style "0" but consult_auth 0, all three views end up GONE.
        if (detailData?.consult_auth == 0){
            view?.findViewById<Button>(R.id.addNewCoach)?.visibility = View.GONE
            view?.findViewById<Button>(R.id.emptyNewCoach)?.visibility = View.GONE
            view?.findViewById<TextView>(R.id.guideText)?.visibility = View.GONE
        }

        (viewModel as ProjectCoachListViewModel).setProjectId(detailData?.id)
        // Loading starts only after the project id is set, so the request is for this project.
        startLoad()
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        listViewModel
        // The listener reads detailData at click time, so it uses whatever bindData stored last.
        this.view?.findViewById<Button>(R.id.addNewCoach)?.setOnClickListener {
            AppManager.gotoCreateCoach(detailData?.id, detailData?.name)
        }
        //隐藏tabLayout
        this.view?.findViewById<TabLayout>(R.id.tabs)?.visibility = View.GONE

        // listViewModel was read first, so the view model already exists when the base
        // setup runs.
        super.initView(view, savedInstanceState)
    }

    /**
     * Creates a ProjectCoachListViewModel tied to this fragment and stores it in viewModel, so
     * every later read and the cast in bindData see the same instance.
     */
    override val listViewModel: CoachListViewModel?
        get() {
        if (viewModel ==null) {
            viewModel = ProjectCoachListViewModel(this)
        }

        return viewModel
    }

    /**
     * This base-class hook opens the same create-coach screen as the add button, with the current
     * project id and name (both null if bindData never ran).
     */
    override fun onCheckTimePass() {
        AppManager.gotoCreateCoach(detailData?.id, detailData?.name)
    }

}
