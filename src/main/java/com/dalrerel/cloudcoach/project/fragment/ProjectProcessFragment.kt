/*
 * Shows a project's process list as a collapsible section, and opens a simple edit screen when its
 * edit button is tapped. initView inflates the layout and wires the list's adapter and layout
 * manager, hands the content to the parent through bindView, then calls notifyDataSetChanged.
 * Whenever detailData changes, notifyDataSetChanged refreshes the list from situation_logic and
 * recomputes whether the edit button is shown.
 */
package com.dalrerel.cloudcoach.project.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.manager.AutoHeightLinearLayoutManager
import com.dalrerel.cloudcoach.project.activity.ProjectProcessSimpleEditActivity
import com.dalrerel.cloudcoach.project.adapter.ProjectProcessAdapter
import com.dalrerel.cloudcoach.utils.Constants
import java.io.Serializable

class ProjectProcessFragment : ProjectExpandViewFragment() {
    private var listView: RecyclerView? = null
    private var projectProcessAdapter: ProjectProcessAdapter? = null

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        super.initView(view, savedInstanceState)
        // The layout is inflated with no parent, so the parent fragment gets it only through
        // bindView below.
        val contentView =
            LayoutInflater.from(requireActivity()).inflate(R.layout.ch_project_process_layout, null)
        this.listView = contentView!!.findViewById<RecyclerView>(R.id.listView)
        val layoutManager = AutoHeightLinearLayoutManager(requireActivity())
        this.projectProcessAdapter = ProjectProcessAdapter(requireActivity())
        this.listView?.setAdapter(projectProcessAdapter)
        this.listView?.setLayoutManager(layoutManager)
        // With nested scrolling turned off, the enclosing view scrolls the whole list, and the
        // auto-height manager sizes the list to its content.
        this.listView?.setHasFixedSize(true)
        this.listView?.setNestedScrollingEnabled(false)
        // editButton comes from the parent, so the safe call skips wiring when it is null.
        this.editButton?.setOnClickListener {
            val bundle = Bundle()
            // The edit screen gets the current detailData under Constants.PROJECT_PROCESS, or null
            // if none is loaded yet.
            bundle.putSerializable(Constants.PROJECT_PROCESS, detailData as Serializable?);
            ActivityUtils.startActivity(
                bundle,
                ProjectProcessSimpleEditActivity::class.java,
                0,
                0
            )
        }
        bindView(contentView)
        this.setTitle("项目形势")
        // Runs once here so that data already set before the view existed is shown at once.
        notifyDataSetChanged()
    }

    /**
     * Both branches check for null because this can be called before initView has made the adapter
     * or the button exists.
     */
    override fun notifyDataSetChanged() {
        if (this.projectProcessAdapter != null) {
            projectProcessAdapter!!.setDataList(detailData?.situation_logic)
        }
        if (this.editButton != null) {
            // INVISIBLE keeps the button's space in the layout, while the later audit check uses
            // GONE and frees that space.
            if (this.detailData == null || !this.detailData!!.canEdit()) {
                this.editButton?.setVisibility(View.INVISIBLE)
            } else {
                this.editButton?.setVisibility(View.VISIBLE)
            }
            // This runs after the canEdit branch and overrides it, so an editable item with
            // audit_status "0" still ends up GONE.
            if (this.detailData?.audit_status == "0") {
                this.editButton?.setVisibility(View.GONE)
            }
        }
    }
}
