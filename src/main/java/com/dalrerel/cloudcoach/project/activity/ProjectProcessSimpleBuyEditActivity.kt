/*
 * Reuses the simple edit screen for procedures: different title, lists the detail's
 * procedure_logic entries, and selects the view model's procedure-data method.
 */
package com.dalrerel.cloudcoach.project.activity

import android.os.Bundle
import com.dalrerel.cloudcoach.project.model.ProjectDetailBean
import kotlinx.android.synthetic.main.ch_activity_project_process_simple_edit.*

class ProjectProcessSimpleBuyEditActivity: ProjectProcessSimpleEditActivity() {

    override fun initView(savedInstanceState: Bundle?) {
        // The base initView sets its own title, so this title must be set after it.
        super.initView(savedInstanceState)
        titleBar.text = "修改采购流程"
    }

    override fun getViewListData(): List<ProjectDetailBean.LogicSituationEntity>? {
        return detailData?.procedure_logic
    }

    override fun setViewModelMethod() {
        projectProcessEditViewModel.setGetProcedureDataMethod()
    }


}
