/*
 * Displays one follow-up record of the analysis-report kind. The base RecordView binds the shared
 * parts, then bindData reads the FollowReportEntity in data.extend and fills in the project score,
 * win index and risk count as HTML with a green number. All three otherType hooks hide the contact
 * name. Tapping the report block either shows a project-deleted notice or opens the analysis
 * history detail screen with a ProjectDetailBean built from the record.
 */
package com.dalrerel.cloudcoach.project.widget

import android.content.Context
import android.os.Bundle
import android.text.Html
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.project.activity.ProjectAnalysisHistoryDetailActivity
import com.dalrerel.cloudcoach.project.model.FollowDataEntity
import com.dalrerel.cloudcoach.project.model.FollowReportEntity
import com.dalrerel.cloudcoach.project.model.ProjectDetailBean
import com.dalrerel.cloudcoach.project.widget.expandlayout.ExpandLayout
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.SmallTextView

import java.text.DecimalFormat

/**
 * 分析
 */
class ReportRecordView: RecordView {

    constructor(context: Context): super(context) {

        init()
    }

    constructor(context: Context, attrs: AttributeSet): super(context, attrs) {

        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int): super(context, attrs, defStyleAttr) {

        init()
    }

    /**
     * The layout must contain textContactName, the three score texts and projectReportLayout,
     * since they are looked up by id with non-null types.
     */
    override fun getLayoutId(): Int {
        return R.layout.ch_project_report_record_view
    }

    /**
     * The same hiding step is repeated in each of the three hooks below.
     */
    override fun otherTypeClientView() {
        findViewById<SmallTextView>(R.id.textContactName).setVisibility(View.GONE)
    }

    override fun otherTypeContactView() {
        findViewById<SmallTextView>(R.id.textContactName).setVisibility(View.GONE)
    }

    override fun otherTypeProjectView() {
        findViewById<SmallTextView>(R.id.textContactName).setVisibility(View.GONE)
    }

    override fun bindData(data: FollowDataEntity.ItemData, expand: Boolean, listener: ExpandLayout.OnExpandListener) {

        // The shared fields are bound before the report fields. The cast requires extend to hold a
        // FollowReportEntity for this view.
        super.bindData(data, expand, listener)

        val extendModel: FollowReportEntity = data.extend as FollowReportEntity

        // The pattern "#" rounds away the fraction, so 87.6 becomes "88" and 72.4 becomes "72";
        // the risk count is inserted without this formatting.
        val decimalFormat = DecimalFormat("#")

        //项目得分，赢单指数，风险项
        val projectScore = decimalFormat.format(isNullOrEmptyNumber(extendModel.pro_defen).toDouble()).toString()
        val projectIndex = decimalFormat.format(isNullOrEmptyNumber(extendModel.winindex).toDouble()).toString()

        // Html.fromHtml turns the font tag into a coloured span, so only the number is green.
        val projectScoreSpanned = "项目得分：<font color=#24b673>${projectScore}</font>"
        findViewById<NormalTextView>(R.id.textProjectScore).setText(Html.fromHtml(projectScoreSpanned))

        val winIndex = "赢单指数：<font color=#24b673>${projectIndex}</font>"
        findViewById<NormalTextView>(R.id.textProjectIndex).setText(Html.fromHtml(winIndex))

        val riskTxt = "风险项：<font color=#24b673>${isNullOrEmptyNumber(extendModel.risk_warning_count)}</font>"
        findViewById<NormalTextView>(R.id.textProjectRisk).setText(Html.fromHtml(riskTxt))

        //detail
        findViewById<LinearLayout>(R.id.projectReportLayout).setOnClickListener {

            // Only the string "1" marks deletion; null, empty or any other value falls through to
            // the detail screen.
            if (!(extendModel.is_pro_del.isNullOrEmpty()) && (extendModel.is_pro_del == "1")) {
                AppManager.showCommDialogMessage(context, "该项目已删除")
                return@setOnClickListener
            }

            val bundle = Bundle()

            // The bean carries the record's id and name plus the report's logic_id, stored as
            // Serializable under Constants.DATA_KEY.
            val detailBean = ProjectDetailBean()
            detailBean.id = data.pro_id
            detailBean.name = data.pro_name
            detailBean.pro_anaylse_logic_id = (data.extend as FollowReportEntity)?.logic_id
            bundle.putSerializable(Constants.DATA_KEY, detailBean)

            // The two zeros are the enter and exit animation arguments of
            // ActivityUtils.startActivity.
            ActivityUtils.startActivity(bundle, ProjectAnalysisHistoryDetailActivity::class.java, 0, 0)
        }
    }
}
