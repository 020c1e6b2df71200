/*
 * Reuses DetailProjectFragment's project list as a picker. Tapping a row sends that project back
 * to the calling activity with RESULT_OK and closes it. The list gets a manager that never scrolls
 * vertically and measures itself automatically.
 */
package com.dalrerel.cloudcoach.client.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalrerel.cloudcoach.project.fragment.DetailProjectFragment
import com.dalrerel.cloudcoach.project.model.ProjectListSub
import com.dalrerel.cloudcoach.utils.Constants

class ClientFollowSelectProjectFragment : DetailProjectFragment() {
    override fun itemClickFunction(position: Int) {
        // If the adapter or its list is null, data is null and the result is still RESULT_OK.
        val data = adapter?.dataList?.get(position)
        val intent = Intent()
        val bundle = Bundle()
        bundle.putSerializable(Constants.SELECT_DATA_KEY, data)
        intent.putExtras(bundle)
        activity?.setResult(Activity.RESULT_OK, intent)
        activity?.finish()
    }

    override fun setListViewStyle() {
        val linearLayoutManager: LinearLayoutManager =
            object : LinearLayoutManager(activity) {
                // Turning off vertical scrolling leaves scrolling to whatever contains the list.
                override fun canScrollVertically(): Boolean {
                    return false
                }
            }
        projectListView?.layoutManager = linearLayoutManager
        linearLayoutManager.isAutoMeasureEnabled = true
    }

    override fun getProjectAdapter() {
        // Builds the adapter only once and keeps it across calls.
        if (adapter == null) {
            adapter = ProjectAdapter(
                requireActivity()
            )
        }
    }
}
