/*
 * Shows a pull-to-refresh list of project analysis entries, and tapping a row opens that project's
 * detail. initView wires up the views and calls startLoad. startLoad puts the status view into its
 * loading state and asks the view model, which was built with this activity, for the data. The
 * load and refresh callbacks both pass their lists through bindData, which switches the status
 * view between empty and success and hands the list to the adapter. Failures show a dialog with
 * the message. The right toolbar button opens ProjectCanAnalyseListActivity, and onResume ends any
 * refresh still running.
 */
package com.dalrerel.cloudcoach.project.activity

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.interface_.Loading
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.LoadListView
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.project.model.ProjectAnalyseItmEntity
import com.dalrerel.cloudcoach.project.viewmodel.ProjectAnalysisListViewModel
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.StatusView
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class ProjectAnalyseListActivity : BaseActivity(), LoadListView<ProjectAnalyseItmEntity>, RefreshListView<ProjectAnalyseItmEntity> {
    /**
     * Created on first access, so the same adapter instance is attached to the RecyclerView in
     * initView and later filled by bindData.
     */
    private val adapter by lazy { Adapter(this) }
    /**
     * Receives this activity, which implements both the load and the refresh list-view interfaces.
     */
    private val projectAnalysisListViewModel by lazy { ProjectAnalysisListViewModel(this) }

    /**
     * The header is closed as successful before rebinding, so it closes even when the new list is
     * empty.
     */
    override fun refreshComplete(list: List<ProjectAnalyseItmEntity>?) {
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(true)
        bindData(list)
    }

    override fun loadComplete(list: List<ProjectAnalyseItmEntity>?) {
        bindData(list)
        // autoRefresh starts the refresh animation and fires the listener set in initView, so a
        // completed first load is followed at once by a view-model refresh.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
    }

    /**
     * Only a non-null empty list shows the empty state. A null list makes the check null == true,
     * which is false, so it shows success and the adapter receives null.
     */
    private fun bindData(t: List<ProjectAnalyseItmEntity>?) {
        if (t?.isEmpty() == true) {
            findViewById<StatusView>(R.id.statusView).onEmpty()
        } else {
            findViewById<StatusView>(R.id.statusView).onSuccess()
        }
        adapter.setDataList(t)
    }

    /**
     * A failed refresh leaves the current list and status view as they are; only the header is
     * closed as failed and the message is shown.
     */
    override fun refreshFail(t: String?) {
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(false)
        AppManager.showCommDialogMessage(this, t)
    }

    /**
     * Unlike refreshFail, a failed initial load switches the whole status view to its failure
     * state.
     */
    override fun loadFail(t: String?) {
        findViewById<StatusView>(R.id.statusView).onFail()
        AppManager.showCommDialogMessage(this, t)
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_activity_project_analyse_list
    }

    override fun initView(savedInstanceState: Bundle?) {
        //返回按钮
        findViewById<ClickImageView>(R.id.backButton).visibility = View.VISIBLE
        findViewById<ClickImageView>(R.id.backButton).setOnClickListener { finish() }
        findViewById<NormalTextView>(R.id.titleBar).text = "项目分析"

        // The anonymous layout manager always reports that vertical scrolling is possible.
        findViewById<RecyclerView>(R.id.listView).layoutManager =
            object : LinearLayoutManager(this) {
                override fun canScrollVertically(): Boolean {
                    return true
                }
            }
        findViewById<RecyclerView>(R.id.listView).adapter = adapter
        findViewById<NormalTextView>(R.id.rightButton).visibility = View.VISIBLE
        findViewById<NormalTextView>(R.id.rightButton).setOnClickListener {
            // Passing 0 for both the enter and exit animation resources opens the screen with no
            // transition animation.
            ActivityUtils.startActivity(ProjectCanAnalyseListActivity::class.java, 0, 0)
        }
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            projectAnalysisListViewModel.refresh()
        }
        // Bound before startLoad, which is the first call that changes the status view's state.
        findViewById<StatusView>(com.dalrerel.cloudcoach.R.id.statusView).bindView(this@ProjectAnalyseListActivity)
        startLoad()
    }

    override fun startLoad() {
        findViewById<StatusView>(com.dalrerel.cloudcoach.R.id.statusView).onLoad()
        projectAnalysisListViewModel.loadData()
    }

    class Adapter(context: Context) : BaseAdapter<ProjectAnalyseItmEntity>(context) {
        override fun getLayoutId(): Int {
            return R.layout.ch_activity_project_analyse_list_item
        }

        override fun getViewHolder(itemView: View): BaseViewHolder {
            return ViewHolder(itemView)
        }

        /**
         * Each row is read from dataList, which bindData replaces. Each text view takes one entity
         * field, and the title_* fields supply the captions for the stage, client, role count and
         * time values.
         */
        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            super.onBindViewHolder(holder, position)
            val itemData = dataList?.get(position)
            // This cast holds because getViewHolder always returns this adapter's ViewHolder.
            holder as ViewHolder
            holder.projectAmount?.text = itemData?.amount.toString()
            holder.projectName?.text = itemData?.pro_name
            holder.textStageCaption?.text = itemData?.title_one
            holder.textStageName?.text = itemData?.stage
            holder.textClientCaption?.text = itemData?.title_two
            holder.textClientName?.text = itemData?.client_name
            holder.textRoleCaption?.text = itemData?.title_three
            holder.textRoleCount?.text = itemData?.people_count
            holder.textTimeCaption?.text = itemData?.title_four
            holder.textTime?.text = itemData?.logic_time_name
            holder.textTagFirst?.text = itemData?.jinpo
            holder.textTagSecond?.text = itemData?.competition
            holder.textTagThird?.text = itemData?.chance
            // The listener captures this row's itemData at bind time, so a recycled view is
            // pointed at its new project on every bind.
            holder.itemView.setOnClickListener {
                AppManager.gotoProjectDetail(itemData?.project_id)
            }
        }

        /**
         * Each lookup uses a safe call on itemView, so a missing view leaves its field null and
         * the matching assignment in onBindViewHolder is skipped.
         */
        class ViewHolder(itemView: View?) : BaseViewHolder(itemView) {
            var projectName: TextView? = itemView?.findViewById(R.id.projectName)
            var projectAmount: TextView? = itemView?.findViewById(R.id.projectAmount)
            var textStageCaption: TextView? = itemView?.findViewById(R.id.textStageCaption)
            var textClientCaption: TextView? = itemView?.findViewById(R.id.textClientCaption)
            var textClientName: TextView? = itemView?.findViewById(R.id.textClientName)
            var textRoleCaption: TextView? = itemView?.findViewById(R.id.textRoleCaption)
            var textRoleCount: TextView? = itemView?.findViewById(R.id.textRoleCount)
            var textTagFirst: TextView? = itemView?.findViewById(R.id.textTagFirst)
            var textTagSecond: TextView? = itemView?.findViewById(R.id.textTagSecond)
            var textTagThird: TextView? = itemView?.findViewById(R.id.textTagThird)
            var textTimeCaption: TextView? = itemView?.findViewById(R.id.textTimeCaption)
            var textTime: TextView? = itemView?.findViewById(R.id.textTime)
            var textStageName: TextView? = itemView?.findViewById(R.id.textStageName)
        }
    }

    override fun onResume() {
        super.onResume()
        // If a refresh is still running when the screen returns to the foreground,
        // finishRefresh(0) closes the header with no delay.
        if (findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.isRefreshing == true) {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh(0)
        }
    }
}
