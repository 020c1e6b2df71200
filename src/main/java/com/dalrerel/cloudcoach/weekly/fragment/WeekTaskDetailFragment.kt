/*
 * Shows a task's title, content, related item and end time in four text views. setDetail stores
 * the detail and calls bindData. bindData returns early when there is no detail, and its safe
 * calls set nothing before initView has found the views. A detail passed in before initView is
 * therefore stored but not shown until bindData runs again.
 */
package com.dalrerel.cloudcoach.weekly.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.weekly.entity.TaskDetail

open class WeekTaskDetailFragment : BaseFragment() {
    private var weekTitle: TextView? = null
    private var weekContent: TextView? = null
    private var correlation: TextView? = null
    private var endTime: TextView? = null
    protected var taskDetail: TaskDetail? = null

    /**
     * This is open, so subclasses can extend how a new detail is stored and shown.
     */
    open fun setDetail(taskDetail: TaskDetail?) {
        this.taskDetail = taskDetail
        bindData()
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_week_task_detail_fragment
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        weekTitle = view?.findViewById(R.id.weekTitle)
        weekContent = view?.findViewById(R.id.weekContent)
        correlation = view?.findViewById(R.id.correlation)
        endTime = view?.findViewById(R.id.endTime)

    }

    open fun bindData() {
        if (taskDetail == null) {
            return
        }
        weekTitle?.text = taskDetail?.title
        weekContent?.text = taskDetail?.content
        // A null or empty value shows the placeholder "无" instead of leaving the field blank.
        correlation?.text = if (taskDetail?.correlation.isNullOrEmpty()) {
            "无"
        } else taskDetail?.correlation
        endTime?.text = taskDetail?.endTime
    }

}
