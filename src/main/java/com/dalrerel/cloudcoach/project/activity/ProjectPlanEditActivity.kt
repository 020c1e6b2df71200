/*
 * Reuses the plan-add form to edit an existing plan. getData reads the plan id, project id and
 * stage flag, and startLoad asks the view model for the detail. When is_projectStage is "1", both
 * loading and saving use the funnel endpoints. refreshComplete binds the loaded plan into the
 * form, and the save button validates with checkData before it sends the update. detailData keeps
 * the loaded plan so that getSelectDate can start from its time.
 */
package com.dalrerel.cloudcoach.project.activity

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.project.model.ProjectPlanItemBean
import com.dalrerel.cloudcoach.project.model.ProjectPlanTypeBean
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.utils.DateUtils
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.StatusView
import java.util.Calendar

open class ProjectPlanEditActivity : ProjectPlanAddActivity(),RefreshItemView<ProjectPlanItemBean> {
    /**
     * planId comes only from the extras and keys both the load and the update.
     */
    protected var planId: String? = null
    protected var detailData: ProjectPlanItemBean? = null

    /**
     * A load failure only switches statusView to its failure state, and the form stays as it was.
     */
    override fun refreshFail(message: String?) {
        findViewById<StatusView>(R.id.statusView).onFail()
    }

    override fun refreshComplete(data: ProjectPlanItemBean?) {
        onLoadDetail(data)
    }


    private fun onLoadDetail(data: ProjectPlanItemBean?) {
        bindData(data)
        findViewById<StatusView>(R.id.statusView).onSuccess()
    }

    /**
     * The parent's setup runs first, and this override then relabels the title and right button
     * for editing.
     */
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        findViewById<NormalTextView>(R.id.rightButton).text = "保存"
        findViewById<NormalTextView>(R.id.titleBar).text = "修改计划"
        findViewById<NormalTextView>(R.id.rightButton).setOnClickListener {
            // checkData returns an empty string when the input is valid. Any message is shown as a
            // toast and stops the save.
            val msg = checkData()
            if (msg.isNotEmpty()){
                ToastUtils.alert(this,msg)
                return@setOnClickListener
            }
            val paramsData = getParamsData()
            // Only the exact string "1" selects the funnel update, and null or any other value
            // takes the normal update.
            if (is_projectStage == "1"){
                projectPlanViewModel.projectFunnelPpdate(planId,paramsData)
            }else{
                projectPlanViewModel.update(planId,paramsData)
            }

        }
        // The load starts after the views are configured, so statusView and the form are ready for
        // the result.
        startLoad()
    }

    /**
     * Only these three extras are read here, and projectId and is_projectStage are stored in
     * fields the parent class declares.
     */
    override fun getData() {
        val extras = intent.extras
        planId = extras?.getString(Constants.PLAN_ID)
        projectId = extras?.getString(Constants.PROJECT_ID)
        is_projectStage = extras?.getString(Constants.IS_PROJECT_STAGE)
    }

    override fun startLoad() {
        findViewById<StatusView>(R.id.statusView).onLoad()
        if (is_projectStage == "1"){
            projectPlanViewModel.loadProjectFunnelDetail(planId)
        }else{
            projectPlanViewModel.loadDetail(planId)
        }
    }

    /**
     * Each date field keeps its millisecond value in the tag next to the formatted text. For
     * example, an overtime of 1600000000 becomes 1600000000000 ms.
     */
    private fun bindData(detail: ProjectPlanItemBean?) {
        detailData = detail
        peopleAdapter.setDataList(detail?.peopleList)
        // times arrive in seconds; a missing value counts as 0
        val planTime = (detail?.overtime?.toLong() ?: 0L) * 1000
        findViewById<EditText>(R.id.editPlanTime).setText(DateUtils.formatTime(planTime))
        findViewById<EditText>(R.id.editPlanTime).tag = planTime
        // The type field's tag holds the id and name together as a ProjectPlanTypeBean, while the
        // field itself shows the name.
        val actionTypeData = ProjectPlanTypeBean()
        actionTypeData.id = detail?.action_style
        actionTypeData.name = detail?.action_style_name
        findViewById<EditText>(R.id.editPlanType).setText(detail?.action_style_name)
        findViewById<EditText>(R.id.editPlanType).tag = actionTypeData
        findViewById<EditText>(R.id.editPlanContent).setText(detail?.action_target)
        // The end-time row appears only in stage mode and is removed from the layout otherwise.
        if (is_projectStage == "1"){
            findViewById<TextView>(R.id.editEndPlanTimeTitle).visibility = View.VISIBLE
            findViewById<EditText>(R.id.editEndPlanTime).visibility = View.VISIBLE
            val endTime = (detail?.end_time?.toLong() ?: 0L) * 1000
            findViewById<EditText>(R.id.editEndPlanTime).setText(DateUtils.formatTime(endTime))
            findViewById<EditText>(R.id.editEndPlanTime).tag = endTime
        }else{
            findViewById<TextView>(R.id.editEndPlanTimeTitle).visibility = View.GONE
            findViewById<EditText>(R.id.editEndPlanTime).visibility = View.GONE
        }

    }

    /**
     * The calendar starts at the loaded plan time. Before any detail has loaded, detailData is
     * null and the time falls back to 0 ms.
     */
    override fun getSelectDate(): Calendar {
        val instance = Calendar.getInstance()
        instance.timeInMillis = (detailData?.overtime?.toLong() ?: 0L)*1000
        return instance
    }
}
