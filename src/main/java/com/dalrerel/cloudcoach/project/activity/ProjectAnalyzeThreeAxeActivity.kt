/*
 * Shows one "three axe" analysis item from the intent, with its text and a grid of the people it
 * lists. initView must call getData before it sets the title and texts, because those values come
 * from the extras. Tapping a person opens that person's role detail, using the project and logic
 * ids from the intent. The coach button either creates a coach or opens the existing coach detail,
 * based on the project detail's new_consult_id.
 */
package com.dalrerel.cloudcoach.project.activity

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.project.adapter.ProjectThreeAxeAnalyzeAdapter
import com.dalrerel.cloudcoach.project.model.ProjectAnalysisDetailThreeBroadAxeItem
import com.dalrerel.cloudcoach.project.model.ProjectDetailBean
import com.dalrerel.cloudcoach.utils.Constants
import kotlinx.android.synthetic.main.ch_activity_project_three_axe_analyze.*

class ProjectAnalyzeThreeAxeActivity: BaseActivity() {

    private var threeBroadAxeItem: ProjectAnalysisDetailThreeBroadAxeItem? = null
    // Read from the extras with a default of 0; the item-click callback uses its own position
    // parameter, not this field.
    private var position: Int? = null
    private var projectId: String? = null
    private var logicId: String? = null
    // Taken from detailData's name, not from a separate extra.
    private var projectName: String? = null

    private var projectThreeAxeAnalyzeAdapter: ProjectThreeAxeAnalyzeAdapter? = null
    var detailData: ProjectDetailBean? = null

    override fun getLayoutId(): Int {
        return R.layout.ch_activity_project_three_axe_analyze
    }

    override fun initView(savedInstanceState: Bundle?) {
        backButton.visibility = View.VISIBLE
        backButton.setOnClickListener {
            finish()
        }
        projectThreeAxeAnalyzeAdapter = ProjectThreeAxeAnalyzeAdapter(this)
        getData()
        titleBar.text = projectName
        // Three columns, with vertical scrolling turned off and auto-measure turned on, so the
        // grid sizes itself to fit all its rows.
        personnelListView.layoutManager = object : GridLayoutManager(this@ProjectAnalyzeThreeAxeActivity, 3) {
            override fun canScrollVertically(): Boolean {
                return false
            }
            override fun isAutoMeasureEnabled(): Boolean {
                return true
            }
        }
        personnelListView.adapter = projectThreeAxeAnalyzeAdapter
        analyzeTitle.text = threeBroadAxeItem?.sub_name
        analyzeAdvise.text = threeBroadAxeItem?.str_val
        analyzePersonnelTitle.text = threeBroadAxeItem?.str_val_people
        analyzeCoachButton.setOnClickListener {
            // Without a project detail from the intent, the button does nothing.
            if(detailData != null){
                onQueryCoachSuccess(detailData)
            }
        }
        // The adapter list is replaced only when the item has people, so a null str_people leaves
        // the adapter's default list.
        if(threeBroadAxeItem?.str_people != null){
            projectThreeAxeAnalyzeAdapter?.dataList = threeBroadAxeItem?.str_people
        }
        projectThreeAxeAnalyzeAdapter?.setOnItemClick(object : BaseAdapter.OnItemClick {
            override fun onItemClick(view: View, position: Int) {
                // Uses the tapped row's index in the adapter's current list. contacts may be null,
                // and then a null id is passed on.
                val contacts = projectThreeAxeAnalyzeAdapter?.dataList?.get(position)
                AppManager.gotoProjectAnalysisRoleDetail(projectId, projectName, logicId, contacts?.id)
            }
        })
    }

    private fun getData() {
        intent.extras?.let {
            threeBroadAxeItem = it.getSerializable(Constants.PROJECT_ANALYSIS) as ProjectAnalysisDetailThreeBroadAxeItem?
            position = it.getInt(Constants.PROJECT_ANALYSIS_POSITION, 0)
            projectId = it.getString(Constants.PROJECT_ID)
            logicId = it.getString(Constants.LOGIC_ID)
            detailData = it.getSerializable(Constants.PROJECT_DETAIL_BEAN) as ProjectDetailBean?
            projectName = detailData?.name
        }
    }

    // Handles a null or empty new_consult_id and a value of "0" the same way: both create a new
    // coach for the project's id and name. Any other value opens that consult's detail.
    fun onQueryCoachSuccess(data: ProjectDetailBean?) {
        if (data?.new_consult_id.isNullOrEmpty()) {
            AppManager.gotoCreateCoach(data?.id, data?.name)
        } else {
            if(data?.new_consult_id == "0"){
                AppManager.gotoCreateCoach(data?.id, data?.name)
            }else{
                AppManager.gotoViewCoachDetail(data?.new_consult_id)
            }
        }
    }
}
