/*
 * Shows the project's funnel-stage task list as an expandable section of the project detail
 * screen. initView inflates the list layout, attaches the adapter, passes the content to the base
 * class through bindView and then fills it. Later calls to notifyDataSetChanged push the current
 * detailData and its funnel_arr into the adapter and hide the edit button.
 */
package com.dalrerel.cloudcoach.project.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.manager.AutoHeightLinearLayoutManager
import com.dalrerel.cloudcoach.project.adapter.ProjectFunnelAdapter

class ProjectFunnelFragment : ProjectExpandViewFragment() {
    private var projectFunnelAdapter: ProjectFunnelAdapter? = null
    private var listView: RecyclerView? = null

    override fun notifyDataSetChanged() {
        projectFunnelAdapter?.setProjectDetailData(detailData)
        projectFunnelAdapter?.dataList = detailData?.funnel_arr
        // INVISIBLE hides the edit button but keeps its layout space.
        editButton?.visibility = View.INVISIBLE
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        super.initView(view, savedInstanceState)
        // With a null root, the layout params of the XML root element are dropped.
        val contentView = LayoutInflater.from(this.requireActivity()).inflate(R.layout.ch_project_funnel_layout,null)
        listView =  contentView.findViewById(R.id.listView)
        val layoutManager = AutoHeightLinearLayoutManager(this.requireActivity())
        isProjectStage = true
        projectFunnelAdapter = ProjectFunnelAdapter(this.requireActivity())
        listView?.layoutManager = layoutManager
        listView?.adapter = projectFunnelAdapter
        listView?.setHasFixedSize(true)
        // Nested scrolling is turned off, and the auto-height layout manager is used.
        listView?.isNestedScrollingEnabled = false
        bindView(contentView)
        setTitle("漏斗阶段任务")
        notifyDataSetChanged()
    }

}
