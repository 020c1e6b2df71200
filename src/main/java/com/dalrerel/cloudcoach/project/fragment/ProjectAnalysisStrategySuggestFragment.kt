/*
 * Loads strategy suggestions for one project and shows each step as a child
 * ProjectAnalysisPeopleFragment. bindData stores the project, and initView and bindData both call
 * startLoad. startLoad only asks the view model to load once both the project and the view exist.
 * The StatusView shows loading, failure or success. On success, old child fragments are removed
 * and one child per returned entry is added, numbered in order.
 */
package com.dalrerel.cloudcoach.project.fragment

import android.os.Bundle
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.project.model.ProjectAnalysisStrategySuggestModel
import com.dalrerel.cloudcoach.project.model.ProjectDetailBean
import com.dalrerel.cloudcoach.project.view.ProjectAnalysisStrategySuggestView
import com.dalrerel.cloudcoach.project.viewmodel.ProjectAnalysisStrategySuggestViewModel
import com.dalrerel.cloudcoach.widget.StatusView

/*
项目-分析详情
 */
class ProjectAnalysisStrategySuggestFragment : BaseFragment(),
    ProjectAnalysisStrategySuggestView {

    private val viewModel by lazy {
        ProjectAnalysisStrategySuggestViewModel(this)
    }
    /**
     * Passed to every child fragment so that their row taps carry it.
     */
    var isViewHistory: Boolean? = false
    internal var detailData: ProjectDetailBean? = null
    override fun onLoadFail(t: String?) {
        getView()?.findViewById<StatusView>(R.id.statusView)?.onFail()
    }

    override fun startLoad() {
         // Both checks are needed because bindData and initView can come in either order; the
         // later of the two starts the load.
         if (detailData == null) return
        if (!isCreated) return
        getView()?.findViewById<StatusView>(R.id.statusView)?.onLoad()

        viewModel.loadData(detailData?.id,detailData?.pro_anaylse_logic_id)
    }

    override fun onLoadSuccess(t: ProjectAnalysisStrategySuggestModel?) {
        getView()?.findViewById<StatusView>(R.id.statusView)?.onSuccess()
        // Removes the previous children so that a repeated load does not stack duplicate steps.
        if (childFragmentManager.fragments.size>0){
            val trans = childFragmentManager.beginTransaction()
            childFragmentManager.fragments.forEach {
                trans.remove(it)
            }
            // Allows the commit even after the fragment's state has been saved.
            trans?.commitAllowingStateLoss()
            childFragmentManager.fragments.clear()
        }
        var i=0
        t?.allarray?.forEach {
            i++

            val f = ProjectAnalysisPeopleFragment()
            f.bindDetailData(detailData)
            // Changes the model entry's name in place, e.g. a third entry named X becomes "第3步
            // X".
            it.name = "第"+i+"步  "+it.name
            f.bindData(it,isViewHistory)
           addFragment(R.id.content,f)

        }
        getView()?.findViewById<View>(R.id.suggestTitle)?.visibility = View.GONE
    }
    fun bindData(detailData: ProjectDetailBean?) {
        this.detailData = detailData
        startLoad()
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        getView()?.findViewById<StatusView>(R.id.statusView)?.bindView(this)
        startLoad()
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_project_analysis_stratagy_suggest_fragment
    }

}
