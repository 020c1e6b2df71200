/*
 * Shows a block of suggestion text for a project analysis. initView looks up five TextViews from
 * the layout, and bindData copies five strings from the bean's xiaoluo section into them. bindData
 * has to run after initView, because before that every view field is still null.
 */
package com.dalrerel.cloudcoach.project.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.project.model.ProjectAnalysisDetailBean

class ProjectAnalysisSuggestFragment : BaseFragment() {
    var textAnalysisSuggestTitle: TextView? = null
    var textAnalysisSuggestTitleTwo: TextView? = null
    var textAnalysisSuggestContent: TextView? = null
    var textAnalysisSuggestShould: TextView? = null
    var textAnalysisSuggestShouldNot: TextView? = null

    override fun getLayoutId() = R.layout.ch_project_analysis_suggest_fragment

    override fun initView(view: View?, savedInstanceState: Bundle?) {

        textAnalysisSuggestTitle = view?.findViewById(R.id.textAnalysisSuggestTitle)
        textAnalysisSuggestTitleTwo = view?.findViewById(R.id.textAnalysisSuggestTitleTwo)
        textAnalysisSuggestContent = view?.findViewById(R.id.textAnalysisSuggestContent)
        textAnalysisSuggestShould = view?.findViewById(R.id.textAnalysisSuggestShould)
        textAnalysisSuggestShouldNot = view?.findViewById(R.id.textAnalysisSuggestShouldNot)

    }

    /**
     * Every step uses a safe call. A null bean or a null xiaoluo therefore sets each text to null,
     * which clears those views. A call made before initView changes nothing.
     */
    fun bindData(detailData: ProjectAnalysisDetailBean?) {
        textAnalysisSuggestTitle?.text = detailData?.xiaoluo?.title
        textAnalysisSuggestTitleTwo?.text = detailData?.xiaoluo?.title_two
        textAnalysisSuggestContent?.text = detailData?.xiaoluo?.content
        textAnalysisSuggestShould?.text = detailData?.xiaoluo?.suitable
        textAnalysisSuggestShouldNot?.text = detailData?.xiaoluo?.no_suitable
    }

}
