/*
 * Shows a paged list of summary records with pull-to-refresh and load-more. The fragment
 * implements PageView, and the lazily built view model is given this fragment, so page results
 * come back through onFirstPageSuccess, onNextPageSuccess and onFail. startLoad sets the view
 * model's module and asks for the first page. Refresh restarts from the first page, and load-more
 * asks for the next one. The inner Adapter keeps the rows in its dataList: first-page results
 * replace them and next-page results are appended, and each row is bound through
 * SummeryViewHolder.
 */
package com.dalrerel.cloudcoach.weekly.fragment

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.view.PageView
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.weekly.entity.WeeklySummeryDataEntity
import com.dalrerel.cloudcoach.weekly.viewmodel.WeeklySummeryListViewModel
import com.dalrerel.cloudcoach.widget.RecycleViewDivider
import com.dalrerel.cloudcoach.widget.StatusView
import com.dalrerel.cloudcoach.widget.WrapContentLinearLayoutManager
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class ReportCommitHistoryFragment : BaseFragment(), PageView<WeeklySummeryDataEntity.ListEntity> {

    /**
     * Built on first use. The fragment is passed in as the page view that receives the result
     * callbacks.
     */
    private val viewModel: WeeklySummeryListViewModel by lazy {
        WeeklySummeryListViewModel(this)
    }

    /**
     * Built on first use with requireActivity(), so it must first be touched while the fragment is
     * attached to an activity.
     */
    private val adapter: Adapter by lazy {
        Adapter(requireActivity())
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        // Pull-to-refresh discards paging progress by asking for the first page again. Its result
        // then replaces the list in onFirstPageSuccess.
        this.view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.setOnRefreshListener {
            viewModel.firstPage()
        }

        this.view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.setOnLoadMoreListener {
            viewModel.nextPage()
        }

        this.view?.findViewById<RecyclerView>(R.id.listView)?.addItemDecoration(
            RecycleViewDivider(
                requireActivity(), LinearLayoutManager.HORIZONTAL, 1,
                ContextCompat.getColor(requireActivity(), R.color.line_color)
            )
        )

        this.view?.findViewById<RecyclerView>(R.id.listView)
            ?.layoutManager = WrapContentLinearLayoutManager(requireActivity(), LinearLayoutManager.VERTICAL, false)
        // The reload button in this layout is hidden. Retrying is left to pull-to-refresh.
        this.view?.findViewById<Button>(R.id.reloadButton)!!.visibility = View.GONE
        this.view?.findViewById<RecyclerView>(R.id.listView)!!.adapter = adapter
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_report_history_fragment
    }

    /**
     * Puts the status view into its loading state before the first request. onFirstPageSuccess or
     * onFail moves it out of that state.
     */
    override fun startLoad() {
        view?.findViewById<StatusView>(R.id.statusView)!!.onLoad()
        // The module is assigned before firstPage is called, so it is already in place when the
        // first page is requested.
        viewModel.module = "new_weekly_summery"
        viewModel.firstPage()
    }

    override fun onFirstPageSuccess(list: List<WeeklySummeryDataEntity.ListEntity>?) {
        view?.findViewById<StatusView>(R.id.statusView)!!.onSuccess()
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.finishRefresh(true)
        // The old rows are cleared before the new ones are added. For example, if five rows are
        // shown and a refresh returns an empty list, the adapter ends with zero rows and the empty
        // state is shown.
        adapter.dataList?.clear()
        list?.let {
            adapter.dataList?.addAll(it)
        }
        adapter.notifyDataSetChanged()

        // This decides empty versus content from the adapter itself, so an empty or null list
        // that left no rows shows the empty state.
        if (adapter.itemCount == 0) {
            view?.findViewById<StatusView>(R.id.statusView)!!.onEmpty()
        } else {
            view?.findViewById<StatusView>(R.id.statusView)!!.onSuccess()
        }
    }

    /**
     * Appends to the current rows rather than replacing them. A null list leaves the rows as they
     * were. The status view is not touched, because an empty next page does not mean the whole
     * list is empty.
     */
    override fun onNextPageSuccess(list: List<WeeklySummeryDataEntity.ListEntity>?) {
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.finishLoadMore()
        list?.let {
            adapter.dataList?.addAll(it)
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * One failure handler serves both pull-to-refresh and load-more, so both indicators are
     * stopped. The current rows stay; the status view leaves the loading state startLoad put it in
     * and shows the failure.
     */
    override fun onFail(message: String?) {
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.finishRefresh(false)
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.finishLoadMore(false)
        view?.findViewById<StatusView>(R.id.statusView)!!.onFail()
    }

    override fun loadDepartSuccess(list: List<WeeklySummeryDataEntity.ListEntity>?) {

    }

    override fun onUpPageSuccess(list: List<WeeklySummeryDataEntity.ListEntity>?) {

    }

    override fun onLoadFail(message: String?) {

    }

    inner class Adapter(context: Context) : BaseAdapter<WeeklySummeryDataEntity.ListEntity>(context) {
        override fun getLayoutId(): Int {
            return R.layout.ch_weekly_summery_list_item_layout
        }

        override fun getViewHolder(itemView: View): BaseViewHolder {
            return SummeryViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            super.onBindViewHolder(holder, position)
            // The position comes from the RecyclerView, so it lies within the adapter's item
            // count.
            val entity = dataList?.get(position)
            // This cast holds because getViewHolder only ever creates SummeryViewHolder.
            val summeryViewHolder = holder as SummeryViewHolder
            // Each field is shown after a fixed label. A null entity or a null field is rendered
            // by the string template as the text null.
            summeryViewHolder.typeNameView?.text = "类型:${entity?.type_name}"
            summeryViewHolder.dateView?.text = "日期:${entity?.date}"
            summeryViewHolder.contentView?.text = "内容:${entity?.content}"
            summeryViewHolder.addTimeView?.text = "创建时间:${entity?.addtime_str}"
            summeryViewHolder.updateTimeView?.text = "提交时间:${entity?.update_time_str}"
            summeryViewHolder.realNameView?.text = "提交人:${entity?.realname}"
            summeryViewHolder.depNameView?.text = "所属部门:${entity?.dep_name}"
            summeryViewHolder.statusView?.text = "审核状态:${entity?.view_status_str}"
            summeryViewHolder.statusView?.text = "审核状态:${entity?.view_status_str}"
            summeryViewHolder.commitStatusView?.text = "提交状态:${entity?.status_str}"

            // The click listener captures this row's entity and passes its id, which may be null,
            // to the detail screen.
            summeryViewHolder.itemView.setOnClickListener {
                AppManager.gotoSummeryDetail(entity?.id)
            }
        }
    }


    /**
     * Looks up all row views once, when the holder is created, so binding does no further lookups.
     * An id that is missing from the row layout leaves its field null, and the ?. writes then skip
     * it.
     */
    open inner class SummeryViewHolder(itemView: View) : BaseViewHolder(itemView) {
        var typeNameView: TextView? = null
        var dateView: TextView? = null
        var contentView: TextView? = null
        var addTimeView: TextView? = null
        var updateTimeView: TextView? = null
        var depNameView: TextView? = null
        var statusView: TextView? = null
        var commitStatusView: TextView? = null
        var realNameView: TextView? = null
        init {
            typeNameView = itemView.findViewById(R.id.typeNameView)
            dateView = itemView.findViewById(R.id.dateView)
            contentView = itemView.findViewById(R.id.contentView)
            addTimeView = itemView.findViewById(R.id.addTimeView)
            updateTimeView = itemView.findViewById(R.id.updateTimeView)
            depNameView = itemView.findViewById(R.id.depNameView)
            statusView = itemView.findViewById(R.id.statusView)
            commitStatusView = itemView.findViewById(R.id.commitStatusView)
            realNameView = itemView.findViewById(R.id.realNameView)
        }
    }
}
