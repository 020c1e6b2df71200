/*
 * Shows a project's analysis summary (score, win index, risk count, five progress bars with
 * titles) above five child fragments stacked in one container. bindData stores the project detail
 * and calls startLoad, which asks the view model to load by project id and analysis id. Results
 * arrive through refreshComplete and refreshFail. startLoad is also called from initView and
 * returns early until the view exists and detailData is set, so the load runs once both are in
 * place. onLoadDetail fills the header and hands the loaded bean and the project detail to every
 * child fragment.
 */
package com.dalrerel.cloudcoach.project.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.interface_.Loading
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.project.activity.ProjectAnalysisRolesCoverActivity
import com.dalrerel.cloudcoach.project.activity.ProjectAnalysisSituationActivity
import com.dalrerel.cloudcoach.project.activity.ProjectAnalysisTargetActivity
import com.dalrerel.cloudcoach.project.model.ProjectAnalysisDetailBean
import com.dalrerel.cloudcoach.project.model.ProjectDetailBean
import com.dalrerel.cloudcoach.project.viewmodel.ProjectAnalysisBaseDetailViewModel
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.StatusView
import kotlinx.android.synthetic.main.ch_project_analysis_base_detail_fragment.*
import java.text.DecimalFormat

class ProjectAnalysisBaseDetailFragment : BaseFragment(), RefreshItemView<ProjectAnalysisDetailBean>, Loading {
    /**
     * Set only through bindData; while null, startLoad does nothing, and the click handlers pass
     * null ids.
     */
    var detailData: ProjectDetailBean? = null
    /**
     * Last bean shown, with project_id overwritten by detailData's id when both are present.
     */
    var projectAnalysisDetailBean: ProjectAnalysisDetailBean? = null

    /**
     * Lazy single instances, so the fragment added in initView is the same one bound in
     * onLoadDetail.
     */
    private val projectAnalysisWarningFragment : ProjectAnalysisWarningFragment by lazy {
        ProjectAnalysisWarningFragment()
    }
    private val projectAnalysisThreePlateFragment: ProjectAnalysisThreePlateFragment by lazy {
        ProjectAnalysisThreePlateFragment()
    }
    private val projectAnalysisSuggestFragment: ProjectAnalysisSuggestFragment by lazy {
        ProjectAnalysisSuggestFragment()
    }
    private val projectAnalysisStrategySuggestFragment: ProjectAnalysisStrategySuggestFragment by lazy {
        ProjectAnalysisStrategySuggestFragment()
    }
    private val projectAnalysisActionSuggestFragment: ProjectAnalysisActionSuggestFragment by lazy {
        ProjectAnalysisActionSuggestFragment()
    }
    /**
     * Receives this fragment, which implements RefreshItemView and Loading for its results.
     */
    private val projectAnalysisBaseDetailViewModel : ProjectAnalysisBaseDetailViewModel by lazy {
        ProjectAnalysisBaseDetailViewModel(this)
    }

    override fun getLayoutId(): Int = R.layout.ch_project_analysis_base_detail_fragment

    private var textScore : TextView? = null
    private var textWinIndex : TextView? = null
    private var textRisk : TextView? = null

    override fun refreshComplete(t: ProjectAnalysisDetailBean?) {
        onLoadDetail(t)
    }

    override fun refreshFail(t: String?) {
        // Guards against touching views when the fragment has no view yet.
        if(!isCreated) return
        statusView?.onFail()
        AppManager.showCommDialogMessage(context, t)
    }

    override fun startLoad() {
        if(!isCreated) return
        // Without a project there are no ids to load by, so the status view is left unchanged.
        if(detailData ==null) return
        statusView?.onLoad()
        projectAnalysisBaseDetailViewModel.loadData(detailData?.id, detailData?.pro_anaylse_logic_id)
    }

    private fun onLoadDetail(t: ProjectAnalysisDetailBean?) {
        if(!isCreated) return
        try {
            // Pattern "#" prints a whole number with no decimals, rounding half-even, e.g. "72.5"
            // becomes "72" and "87.6" becomes "88".
            val decimalFormat = DecimalFormat("#")
            textScore?.text = decimalFormat.format(t?.pro_defen?.toDouble()).toString()
            textWinIndex?.text = decimalFormat.format(t?.Winindex?.toDouble()).toString()
        } catch (e : Exception){
            // Show the raw values when they cannot be parsed as numbers
            textScore?.text = t?.pro_defen
            textWinIndex?.text = t?.Winindex
        }

        textRisk?.text = t?.risk_warning_count
        // Copies the project id onto the bean so the children that receive it can use it.
        if(detailData !=null && t !=null) t?.project_id = detailData?.id
        projectAnalysisDetailBean = t

        // Null or 0 counts as a historical analysis. This is set before the child receives data.
        projectAnalysisStrategySuggestFragment.isViewHistory = (t?.is_newest_proAn ?: 0) == 0

        projectAnalysisSuggestFragment.bindData(t)
        projectAnalysisThreePlateFragment.bindData(t)
        projectAnalysisThreePlateFragment.bindDetailData(detailData)
        projectAnalysisWarningFragment.bindData(t)
        projectAnalysisActionSuggestFragment.bindData(t)
        projectAnalysisActionSuggestFragment.bindDetailData(detailData)
        projectAnalysisWarningFragment.bindDetailData(detailData)
        projectAnalysisStrategySuggestFragment.bindData(detailData)

        // A missing section shows as 0 progress.
        situationProgressBar.progress = t?.percentage?.situation?.percentage?:0
        targetProgressBar.progress = t?.percentage?.goal?.percentage?:0
        rolesCoverProgressBar.progress = t?.percentage?.role?.percentage?:0
        chanceProgressBar.progress = t?.percentage?.chance_class?.percentage?:0
        healthProgressBar.progress = t?.percentage?.health_degree?.percentage?:0

        situationTitleResult.text = t?.percentage?.situation?.title
        targetTitleResult.text = t?.percentage?.goal?.title
        rolesCoverTitleResult.text = t?.percentage?.role?.title
        chanceTitleResult.text = t?.percentage?.chance_class?.title
        healthTitleResult.text = t?.percentage?.health_degree?.title

        // Only exactly 1 shows the action suggestions; null or any other value hides them.
        if(1 == t?.is_newest_proAn){
            normalShowFragment(projectAnalysisActionSuggestFragment)
        } else {
            hideFragment(projectAnalysisActionSuggestFragment)
        }
        statusView?.onSuccess()
    }

    /**
     * Can be called before or after the view exists. Each call with a created view starts a new
     * load.
     */
    fun bindData(detailData : ProjectDetailBean?){
        this.detailData = detailData
        startLoad()
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        textScore = view?.findViewById(R.id.textScore)
        textWinIndex = view?.findViewById(R.id.textWinIndex)
        textRisk = view?.findViewById(R.id.textRisk)

        // All five children share layoutParent and are added in this order.
        addFragment(R.id.layoutParent, projectAnalysisWarningFragment)
        addFragment(R.id.layoutParent, projectAnalysisThreePlateFragment)
        addFragment(R.id.layoutParent, projectAnalysisSuggestFragment)
        addFragment(R.id.layoutParent, projectAnalysisStrategySuggestFragment)
        addFragment(R.id.layoutParent, projectAnalysisActionSuggestFragment)

        // Covers the case where bindData ran before the view was created.
        startLoad()

        // Each detail screen gets the same two ids read at click time, so it sees the most
        // recently bound project.
        situationLayout.setOnClickListener {
            val bundle = Bundle()
            bundle.putString(Constants.PROJECT_ID, detailData?.id)
            bundle.putString(Constants.PROJECT_ANALYSIS_ID, detailData?.pro_anaylse_logic_id)
            ActivityUtils.startActivity(bundle, ProjectAnalysisSituationActivity::class.java, 0, 0)
        }

        targetLayout.setOnClickListener {
            val bundle = Bundle()
            bundle.putString(Constants.PROJECT_ID, detailData?.id)
            bundle.putString(Constants.PROJECT_ANALYSIS_ID, detailData?.pro_anaylse_logic_id)
            ActivityUtils.startActivity(bundle, ProjectAnalysisTargetActivity::class.java, 0, 0)
        }

        rolesCoverLayout.setOnClickListener {
            val bundle = Bundle()
            bundle.putString(Constants.PROJECT_ID, detailData?.id)
            bundle.putString(Constants.PROJECT_ANALYSIS_ID, detailData?.pro_anaylse_logic_id)
            ActivityUtils.startActivity(bundle, ProjectAnalysisRolesCoverActivity::class.java, 0, 0)
        }
    }

}
