/*
 * Shows the inherited detailData's procedure_logic list in a non-scrolling RecyclerView and
 * controls an edit button that opens the buy-process editor. initView builds the list and its
 * adapter, wires the button, hands the inflated header to bindView and then calls
 * notifyDataSetChanged once. That method can be called again whenever detailData changes, to push
 * the list into the adapter and recompute the button's visibility.
 */
package com.dalrerel.cloudcoach.project.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.manager.AutoHeightLinearLayoutManager
import com.dalrerel.cloudcoach.project.activity.ProjectProcessSimpleBuyEditActivity
import com.dalrerel.cloudcoach.project.adapter.ProjectProcessAdapter
import com.dalrerel.cloudcoach.utils.Constants

class ProjectProcessBuyFragment : ProjectExpandViewFragment() {

    private var listView: RecyclerView? = null
    private var projectProcessAdapter: ProjectProcessAdapter? = null

    /**
     * Until initView has created the adapter, the data assignment is skipped by the safe call and
     * only the button is updated.
     */
    override  fun notifyDataSetChanged() {

        projectProcessAdapter?.dataList = detailData?.procedure_logic

        if (editButton != null) {
            if (detailData?.canEdit() == true) {
                editButton!!.visibility = View.VISIBLE
            } else {
                editButton!!.visibility = View.INVISIBLE
            }

            // This check runs after canEdit, so an audit_status of "0" always hides the button and
            // removes its space (GONE), even when canEdit() is true.
            if (detailData?.audit_status == "0") {
                editButton!!.visibility = View.GONE
            }
        }

    }


    override fun initView(view: View?, savedInstanceState: Bundle?) {
        super.initView(view, savedInstanceState)

        // Inflated with no parent, so its layout params are decided by the container bindView
        // places it in.
        val  headerView = LayoutInflater.from(requireActivity()).inflate(R.layout.ch_project_process_layout, null)
        listView = headerView!!.findViewById(R.id.listView)

        // Nested scrolling is turned off below, so the list grows inside its parent's scroll
        // instead of scrolling on its own.
        val layoutManager=  AutoHeightLinearLayoutManager(requireActivity())
        projectProcessAdapter = ProjectProcessAdapter(requireActivity())
        listView?.adapter = projectProcessAdapter
        listView?.layoutManager = layoutManager
        listView?.setHasFixedSize(true)
        listView?.isNestedScrollingEnabled = false

        if (editButton != null) {
            editButton!!.setOnClickListener {
                 val bundle = Bundle()
                 // detailData is read when the button is tapped, so the editor gets whatever the
                 // fragment holds at that moment, not at initView time.
                 bundle.putSerializable(Constants.PROJECT_PROCESS, detailData)
                 ActivityUtils.startActivity(bundle, ProjectProcessSimpleBuyEditActivity::class.java, 0, 0)
            }
        }

        bindView(headerView)

        setTitle("采购流程")
        // Fills the list at once with any data set before the view existed.
        notifyDataSetChanged()
    }
}
