/*
 * A project list based on ProjectListFragment, driven by its own ProjectCountListViewModel, with
 * the expand/collapse button and search bar hidden. refresh stores a new ids filter on the view
 * model and then starts the refresh layout's auto refresh. The year callback does nothing.
 */
package com.dalrerel.cloudcoach.project.fragment

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.project.view.CarryDownYearView
import com.dalrerel.cloudcoach.project.viewmodel.ProjectCountListViewModel

open class ProjectCountListFragment : ProjectListFragment(), CarryDownYearView {

    private var tempViewModel: ProjectCountListViewModel? = null
    /**
     * Creates the view model on first call under a class-wide lock and returns that same instance
     * afterward.
     */
    override fun getViewModelMethod(): ProjectCountListViewModel {
        synchronized(ProjectCountListViewModel::class) {
            if (tempViewModel == null) {
                tempViewModel = ProjectCountListViewModel(this)
            }
            return tempViewModel!!
        }
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        super.initView(view, savedInstanceState)
        getExpandOrClosedButton()?.visibility = View.GONE
        getView()!!.findViewById<RelativeLayout>(R.id.searchLayout).visibility = View.GONE
    }

    fun refresh(ids: String?){
        // tempViewModel is null until getViewModelMethod has run, and in that case the ids are
        // dropped while the refresh still starts.
        tempViewModel?.ids = ids
        getRefreshLayout()?.autoRefresh()
    }

    override fun onGetYearSuccess(t: Any?) {

    }


}
