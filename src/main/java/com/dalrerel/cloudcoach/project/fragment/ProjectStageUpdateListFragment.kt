/*
 * Loads and shows a list of stage update items for one project, funnel stage and action. initView
 * binds the status view, sets up the recycler and its adapter, and creates the view model with
 * this fragment as its BaseView. It then starts loading straight away, so the three id fields must
 * be set before the view is created. Results come back through refreshComplete or refreshFail,
 * which switch the status view and fill the adapter.
 */
package com.dalrerel.cloudcoach.project.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.interface_.Loading
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.project.adapter.ProjectStageUpdateListAdapter
import com.dalrerel.cloudcoach.project.model.ProjectStageUpdateListItem
import com.dalrerel.cloudcoach.project.viewmodel.ProjectDetailViewModel
import com.dalrerel.cloudcoach.widget.StatusView

class ProjectStageUpdateListFragment : BaseFragment(), RefreshListView<Any?> {

    /**
     * Each id defaults to an empty string. A null here would be sent as the text null, because
     * loadFirst calls toString on each id.
     */
    var pro_id: String? = "";
    var funnel_stage_id: String? = "";
    var action_id: String? = "";

    private var adapter: ProjectStageUpdateListAdapter? = null
    private var detailViewModel: ProjectDetailViewModel? = null

    override fun getLayoutId(): Int {
        return R.layout.ch_project_stage_update_fragment
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        requireView().findViewById<StatusView>(R.id.statusView).bindView(this as Loading)
        adapter = ProjectStageUpdateListAdapter(requireActivity())
        val layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.listView)?.layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.listView)?.adapter = adapter
        // The view model reports back through this fragment's RefreshListView callbacks.
        detailViewModel = ProjectDetailViewModel(this as BaseView)
        loadFirst()
    }

    private fun loadFirst() {
        // Shows the loading state before the request starts.
        requireView().findViewById<StatusView>(R.id.statusView)?.onLoad()
        detailViewModel?.loadProjectStageUpdateList(
            funnel_stage_id.toString(),
            pro_id.toString(),
            action_id.toString()
        );
    }

    override fun refreshComplete(list: List<Any?>?) {
        // Unchecked cast: the items are assumed to be ProjectStageUpdateListItem.
        onLoadListEnd(list as List<ProjectStageUpdateListItem>?)
    }

    override fun refreshFail(t: String?) {
        // Uses view?. so a failure that arrives after the view is gone does nothing.
        view?.findViewById<StatusView>(R.id.statusView)?.onFail()
    }

    private fun onLoadListEnd(list: List<ProjectStageUpdateListItem>?) {
        // Only a non-null empty list shows the empty state. A null list falls through to the
        // success state and is passed to the adapter as null.
        if (list != null && list.isEmpty()) {
            requireView().findViewById<StatusView>(R.id.statusView)?.onEmpty()
            return
        }
        view?.findViewById<StatusView>(R.id.statusView)?.onSuccess()
        adapter?.setDataList(list)
    }
}
