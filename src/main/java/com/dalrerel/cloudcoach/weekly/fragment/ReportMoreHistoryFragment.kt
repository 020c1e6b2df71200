/*
 * Shows a paged, pull-to-refresh list of weekly summary entries and feeds it from
 * WeeklySummeryListViewModel, which reports results back through this fragment's PageView
 * callbacks. startLoad puts the status view into its loading state and requests the first page. A
 * first-page result replaces the adapter's list, a next-page result appends to it, and a failure
 * closes both refresh indicators. A separate total count arrives through EventBus and is written
 * to countText. The inner Adapter binds each entry to a SummeryViewHolder, and tapping a row opens
 * that entry's detail by id.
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
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.PageView
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.weekly.entity.WeeklySummeryDataEntity
import com.dalrerel.cloudcoach.weekly.viewmodel.WeeklySummeryListViewModel
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.RecycleViewDivider
import com.dalrerel.cloudcoach.widget.StatusView
import com.dalrerel.cloudcoach.widget.WrapContentLinearLayoutManager
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ReportMoreHistoryFragment : BaseFragment(), PageView<WeeklySummeryDataEntity.ListEntity> {
    override fun getLayoutId(): Int {
        return R.layout.ch_report_history_fragment
    }

    /**
     * The view model receives this fragment, which implements PageView, so its page results come
     * back through the onFirstPageSuccess, onNextPageSuccess and onFail methods below.
     */
    private val viewModel: WeeklySummeryListViewModel by lazy {
        WeeklySummeryListViewModel(this)
    }

    override fun loadDepartSuccess(t: MutableList<WeeklySummeryDataEntity.ListEntity>?) {
    }

    /**
     * EventBus runs this on the main thread because it sets view text; it is only delivered after
     * initView registers the fragment, and the safe call skips it when the view is gone.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnShowWeeklyTotalCount(event: Event.OnShowWeeklyTotalCount) {
        view?.findViewById<NormalTextView>(R.id.countText)?.text = "汇报总数：" + event.total
    }

    /**
     * Being lazy, requireActivity() is first called from initView, when the fragment is attached.
     */
    private val adapter: Adapter by lazy {
        Adapter(requireActivity())
    }

    /**
     * The `!!` calls require the layout to contain refreshLayout, listView and reloadButton;
     * pull-to-refresh restarts from the first page, while load-more asks for the next one.
     */
    override fun initView(view: View?, savedInstanceState: Bundle?) {
        EventBus.getDefault().register(this)
        this.view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!
            .setOnRefreshListener { viewModel?.firstPage() }
        this.view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!
            .setOnLoadMoreListener { viewModel?.nextPage() }
        this.view?.findViewById<RecyclerView>(R.id.listView)
            ?.addItemDecoration(
                RecycleViewDivider(
                    requireActivity(),
                    LinearLayoutManager.HORIZONTAL,
                    1,
                    ContextCompat.getColor(requireActivity(), R.color.line_color)
                )
            )
        val layoutManager = WrapContentLinearLayoutManager(requireActivity(), RecyclerView.VERTICAL, false)
        this.view?.findViewById<RecyclerView>(R.id.listView)
            ?.let { it.layoutManager = layoutManager }
        this.view?.findViewById<Button>(R.id.reloadButton)!!
            .visibility = View.GONE
        this.view?.findViewById<RecyclerView>(R.id.listView)!!.adapter = adapter
    }

    /**
     * The module is set before firstPage so that the first request already carries it.
     */
    override fun startLoad() {
        view?.findViewById<StatusView>(R.id.statusView)!!.onLoad()
        viewModel.module = "new_weekly_summery_all"
        viewModel?.firstPage()
    }

    /**
     * A refresh discards earlier pages rather than merging them: with 30 rows loaded and a refresh
     * returning 10, the list ends with 10.
     */
    override fun onFirstPageSuccess(t: MutableList<WeeklySummeryDataEntity.ListEntity>?) {
        view?.findViewById<StatusView>(R.id.statusView)!!.onSuccess()
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.finishRefresh(true)
        adapter.dataList?.clear()
        t?.let { adapter.dataList?.addAll(it) }
        adapter.notifyDataSetChanged()
        // Checked after adding, so an empty or null page that leaves the adapter empty shows the
        // empty state.
        if (adapter.itemCount == 0) {
            view?.findViewById<StatusView>(R.id.statusView)!!.onEmpty()
        } else {
            view?.findViewById<StatusView>(R.id.statusView)!!.onSuccess()
        }
    }

    override fun onUpPageSuccess(t: MutableList<WeeklySummeryDataEntity.ListEntity>?) {
    }

    /**
     * A null page adds nothing but still closes the load-more indicator; notifyDataSetChanged
     * rebinds every row, not just the new ones.
     */
    override fun onNextPageSuccess(t: MutableList<WeeklySummeryDataEntity.ListEntity>?) {
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.finishLoadMore()
        t?.let { adapter.dataList?.addAll(it) }
        adapter.notifyDataSetChanged()
    }

    /**
     * Both indicators are closed as failed, since this callback does not say which request failed.
     * The status view leaves the loading state startLoad put it in and shows the failure.
     */
    override fun onFail(t: String?) {
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.finishRefresh(false)
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.finishLoadMore(false)
        view?.findViewById<StatusView>(R.id.statusView)!!.onFail()
    }

    override fun onLoadFail(t: String?) {
    }


    /**
     * The list lives in BaseAdapter's dataList, and the fragment's page callbacks change it
     * directly before notifying.
     */
    inner class Adapter(context: Context):
        BaseAdapter<WeeklySummeryDataEntity.ListEntity>(context) {
        override fun getLayoutId(): Int {
            return R.layout.ch_weekly_summery_list_item_layout
        }

        override fun getViewHolder(itemView: View): BaseViewHolder {
            return SummeryViewHolder(itemView)
        }

        /**
         * Each field gets a label prefix; a null value is concatenated as the text "null", so an
         * entry without a date shows the label followed by "null".
         */
        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            super.onBindViewHolder(holder, position)
            val data = dataList?.get(position)
            val sum = holder as SummeryViewHolder
            sum.typeNameView?.text = "类型:" +  data?.type_name
            sum.dateView?.text = "日期:" + data?.date
            sum.contentView?.text = "内容:" + data?.content
            sum.addTimeView?.text = "创建时间:" + data?.addtime_str
            sum.updateTimeView?.text = "提交时间:" + data?.update_time_str
            sum.realNameView?.text = "提交人:" + data?.realname
            sum.depNameView?.text = "所属部门:" + data?.dep_name
            sum.statusView?.text = "审核状态:" + data?.view_status_str
            sum.statusView?.text = "审核状态:" + data?.view_status_str
            sum.commitStatusView?.text = "提交状态:" + data?.status_str
            // The listener captures the entry from this bind, so a recycled holder opens whichever
            // entry it was last bound to; a null id is passed on as is.
            holder.itemView.setOnClickListener {
                AppManager.gotoSummeryDetail(data?.id)
            }

        }
    }

    /**
     * Each TextView is looked up once when the holder is built, so binding does not search the
     * tree again; an id missing from the item layout leaves its field null, and the safe calls
     * skip it.
     */
    open inner class SummeryViewHolder(itemView: View): BaseViewHolder(itemView) {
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
            // This is the row's TextView from the item layout, not the fragment's StatusView,
            // which uses the same id name.
            statusView = itemView.findViewById(R.id.statusView)
            commitStatusView = itemView.findViewById(R.id.commitStatusView)
            realNameView = itemView.findViewById(R.id.realNameView)
        }
    }
}
