/*
 * Shows an analysis summary for one id. Once the view exists and an id has been set, it asks the
 * view model to load data. It then draws three charts from script strings held by the view model
 * and passes the same entity to two child fragments that share one container. Load progress is
 * shown on the status view, and a failure opens a message dialog.
 */
package com.dalrerel.cloudcoach.project.fragment

import android.os.Bundle
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.interface_.Loading
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.project.model.AnalysisCountDataEntity
import com.dalrerel.cloudcoach.project.viewmodel.ProjectAnalysisCountViewModel
import com.dalrerel.cloudcoach.widget.StatusView
import com.dalrerel.cloudcoach.widget.chartsview.ChartsView
import kotlinx.android.synthetic.main.ch_project_analysis_count_fragment.*

class ProjectAnalysisCountFragment: BaseFragment(),
    RefreshItemView<AnalysisCountDataEntity> {

    private val projectAnalysisCountViewModel by lazy { ProjectAnalysisCountViewModel(this) }
    private val projectAnalysisCountFeedbackFragment by lazy { ProjectAnalysisCountFeedbackFragment() }
    private val projectAnalysisCountCoachFragment by lazy{ ProjectAnalysisCountCoachFragment()}
    private var data: AnalysisCountDataEntity? = null

    override fun getLayoutId(): Int {
        return R.layout.ch_project_analysis_count_fragment
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        statusView.bindView(this as Loading)
        // Both children are added to the same container and both are shown, so the two appear
        // together.
        addFragment(R.id.container,projectAnalysisCountFeedbackFragment)
        addFragment(R.id.container,projectAnalysisCountCoachFragment)
        normalShowFragment(projectAnalysisCountFeedbackFragment)
        normalShowFragment(projectAnalysisCountCoachFragment)

        // Covers the case where setId ran before the view existed, because startLoad returns early
        // until isCreated is set.
        startLoad()
    }

    private var id_2 : String? = null
    fun getId_2():String?{
        return id_2
    }
    // Only stores the id and never starts a load, so a caller whose view is already created must
    // call startLoad afterwards.
    fun setId(id:String?){
        this.id_2 = id
    }

    override fun startLoad() {
        if(!isCreated){return}
        // Returns for both null and empty ids: for null, id_2?.isEmpty() gives null, and null !=
        // false is true.
        if((id_2?.isEmpty()) != false){return}

        statusView.onLoad()
        // The view model is built with this fragment, and the result comes back through
        // refreshComplete or refreshFail.
        projectAnalysisCountViewModel.loadData(id_2!!)
    }


    override fun refreshComplete(t: AnalysisCountDataEntity) {
        this.data = t
        statusView.onSuccess()

        // Chart input comes from the view model's supportJs, engagementJs and indexJs fields, not
        // from t.
        supportView.drawComm(projectAnalysisCountViewModel.supportJs,"support")
        engagementView.drawComm(projectAnalysisCountViewModel.engagementJs,"engagement")
        indexView.drawComm(projectAnalysisCountViewModel.indexJs,"index")

        projectAnalysisCountFeedbackFragment.refreshComplete(t)
        projectAnalysisCountCoachFragment.refreshComplete(t)
    }

    override fun refreshFail(t: String) {
        statusView.onFail()
        AppManager.showCommDialogMessage(getActivity(),t)
    }
}
