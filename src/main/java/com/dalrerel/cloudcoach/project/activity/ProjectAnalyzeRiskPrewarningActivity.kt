/*
 * Shows one risk-warning item passed in through the intent and, when that item has a role radar,
 * loads and draws that radar. initView reads the extras through getData and fills the title and
 * texts. It then calls startLoad only if roleRadar equals 1. startLoad asks the view model to load
 * data for the item's project_id. The result returns through the RefreshItemView callbacks:
 * refreshComplete builds the chart and refreshFail puts statusView into its failed state.
 */
package com.dalrerel.cloudcoach.project.activity

import android.os.Bundle
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.interface_.Loading
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.project.model.ProjectAnalyseRoleRadar
import com.dalrerel.cloudcoach.project.model.ProjectAnalysisDetailWarningItem
import com.dalrerel.cloudcoach.project.model.ProjectDetailBean
import com.dalrerel.cloudcoach.project.viewmodel.ProjectAnalyseRoleRadarViewModel
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.chartsview.ChartsData
import com.dalrerel.cloudcoach.widget.chartsview.RadarData
import com.dalrerel.cloudcoach.widget.chartsview.RadarIndicator
import kotlinx.android.synthetic.main.ch_activity_project_analyze_risk_prewarning.*

class ProjectAnalyzeRiskPrewarningActivity: BaseActivity(), RefreshItemView<ProjectAnalyseRoleRadar>, Loading {

    // Set only by getData from the PROJECT_ANALYSIS extra; stays null if the extra is missing, and
    // then no radar is loaded.
    private var warningItem: ProjectAnalysisDetailWarningItem? = null

    // Created on first use with this activity, so it is created only when startLoad runs.
    private val projectAnalyseRoleRadarViewModel by lazy {
        ProjectAnalyseRoleRadarViewModel(this)
    }

    var detailData: ProjectDetailBean? = null

    override fun getLayoutId(): Int {
        return R.layout.ch_activity_project_analyze_risk_prewarning
    }

    override fun refreshComplete(t: ProjectAnalyseRoleRadar?) {
        onLoadDataSuccess(t)
    }

    override fun refreshFail(t: String?) {
        statusView.onFail()
    }

    override fun startLoad() {
        statusView.onLoad()
        // A null warningItem passes a null project id to loadData.
        projectAnalyseRoleRadarViewModel?.loadData(warningItem?.project_id)
    }

    // statusView is marked successful even when roleEutcRadarParams is null, in which case nothing
    // is drawn.
    private fun onLoadDataSuccess(t: ProjectAnalyseRoleRadar?) {
        statusView.onSuccess()
        val data = RadarData()
        data.radarIndicatorList = ArrayList()
        data.chartsDataList = ArrayList()
        val chartsData = ChartsData()
        // The series name comes from the first roleRadarParams entry, while the points come from
        // roleEutcRadarParams.
        chartsData.name = t?.roleRadarParams?.getOrNull(0)?.name
        chartsData.data = ArrayList()
        if(t?.roleEutcRadarParams != null){
            // Every axis gets the same scale. With values 2, 7 and 3 the maximum is 7, so each
            // indicator's max is 12.
            val maxValue = getMaxValue(t)
            t.roleEutcRadarParams!!.forEach { type ->
                val radarIndicator = RadarIndicator()
                radarIndicator.text = type.name
                radarIndicator.max = 5 + maxValue
                data.radarIndicatorList.add(radarIndicator)
                // An entry whose value is null still adds an axis but adds no point to the series.
                type.value?.toFloat()?.let {
                    chartsData.data?.add(it)
                }
            }
            data.chartsDataList.add(chartsData)
            chartView.drawRadar(data, "1")
        }
    }

    // Only called after the caller has checked roleEutcRadarParams for null, which the !! depends
    // on.
    private fun getMaxValue(t: ProjectAnalyseRoleRadar?): Float {
        // Starting at 0 means that, when all values are negative or null, the result is 0 and each
        // axis max becomes 5.
        var maxRole = 0f
        t?.roleEutcRadarParams!!.forEach {
            it.value?.toFloat()?.let {
                if (maxRole < it) {
                    maxRole = it
                }
            }
        }
        return maxRole
    }

     private fun getData() {
        intent.extras?.let {
            // The nullable cast lets a missing key give null instead of throwing.
            warningItem = it.getSerializable(Constants.PROJECT_ANALYSIS) as ProjectAnalysisDetailWarningItem?
            detailData = it.getSerializable(Constants.PROJECT_DETAIL_BEAN) as ProjectDetailBean?
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        statusView.bindView(this)
        backButton.visibility = View.VISIBLE
        titleBar.text = "风险预警"
        backButton.setOnClickListener {
            finish()
        }
        getData()
        // The fixed title stays unless the project detail has a non-empty name.
        if(!detailData?.name.isNullOrEmpty()){
            titleBar.text = detailData?.name
        }
        analyzeTitle.text = warningItem?.title
        analyzeAdvise.text = warningItem?.str_val

        if(warningItem?.roleRadar == 1){
            chartView.visibility = View.VISIBLE
            startLoad()
        }
    }
}
