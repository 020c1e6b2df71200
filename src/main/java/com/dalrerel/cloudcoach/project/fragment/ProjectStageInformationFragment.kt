/*
 * Shows a project's stage information, with a header that expands and collapses three detail rows.
 * bindData stores the entity and fills the text fields. The click handler set in initView reads
 * and flips stage_info.inforIsShow on that same entity. So the expanded state is kept in the data
 * object, and bindData must run before a tap has anything to toggle.
 */
package com.dalrerel.cloudcoach.project.fragment

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.project.model.ProjectDetailStageEntity
import com.dalrerel.cloudcoach.widget.SmallTextView

class ProjectStageInformationFragment : BaseFragment() {
    /**
     * Shared between bindData, which sets it, and the header click handler, which reads and
     * updates its flag.
     */
    var currentDetail: ProjectDetailStageEntity? = null

    override fun getLayoutId(): Int {
        return R.layout.ch_project_stage_information_fragement
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        // Each tap toggles the rows: shown when inforIsShow was false, hidden when it was true.
        requireView().findViewById<LinearLayout>(R.id.topView).setOnClickListener {
          // With no bound data or no stage_info this is false, so the rows are only ever hidden
          // and no flag is stored.
          var isExpand:Boolean  = currentDetail?.stage_info != null && !currentDetail!!.stage_info!!.inforIsShow;
            if (isExpand) {
                requireView().findViewById<LinearLayout>(R.id.fristLayout).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.secondLayout).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.thirdLayout).visibility = View.VISIBLE
                // Stores the new state on the entity, so binding the same object again keeps the
                // flag, and the next tap reads it.
                currentDetail?.stage_info?.inforIsShow = true;
            } else {
                requireView().findViewById<LinearLayout>(R.id.fristLayout).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.secondLayout).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.thirdLayout).visibility = View.GONE
                currentDetail?.stage_info?.inforIsShow = false;
            }
        }
    }

    /**
     * Uses requireView, so it throws IllegalStateException if called before the view is created or
     * after it is destroyed.
     */
    fun bindData(data: ProjectDetailStageEntity) {
        this.currentDetail = data
        // String templates print a missing field as "null", so a null stage_info fills every label
        // with "null", and a rate of 35 shows as "35%".
        requireView().findViewById<SmallTextView>(R.id.fxjdText).text = "分析阶段:${data.stage_info?.system_stage_name}"
        requireView().findViewById<SmallTextView>(R.id.jzylText).text = "基准赢率:${data.stage_info?.benchmark_win_rate}%"
        requireView().findViewById<SmallTextView>(R.id.tlsjText).text = "停留时间:${data.stage_info?.idle_days}天"
        requireView().findViewById<SmallTextView>(R.id.sjtxText).text =
            "商机提醒天数:${data.stage_info?.remind_days}天"
        requireView().findViewById<SmallTextView>(R.id.sjhcText).text =
            "商机缓冲关闭天数:${data.stage_info?.send_back_days}天"

        requireView().findViewById<SmallTextView>(R.id.sjbhText).text =
            "商机保护天数:${data.stage_info?.protect_days}天"
    }
}
