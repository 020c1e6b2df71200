/*
 * Shows a searchable, paged project list with pull-to-refresh, and returns the tapped project to
 * the host activity as its result. The fragment asks SelectProjectListViewModel for pages and gets
 * them back through the NewPageView callbacks, which update the StatusView, the SmartRefreshLayout
 * and the adapter. Keyword, filter list, clientId and loadType live on the view model, and the
 * fragment copies them onto it before it loads. EventBus events for client refresh and filter
 * changes trigger reloads, so initView registers the fragment with the default bus.
 */
package com.dalrerel.cloudcoach.project.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.model.FilterEntity
import com.dalrerel.cloudcoach.comm.view.NewPageView
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.im.widget.LoadingDialog
import com.dalrerel.cloudcoach.project.adapter.NewSubProjectAdapter
import com.dalrerel.cloudcoach.project.model.ProjectListEntity
import com.dalrerel.cloudcoach.project.model.ProjectListSub
import com.dalrerel.cloudcoach.project.viewmodel.SelectProjectListViewModel
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.RecycleViewDivider
import com.dalrerel.cloudcoach.widget.StatusView
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

open class SelectProjectFragment : BaseFragment(), BaseAdapter.OnItemClick, NewPageView<ProjectListEntity.DataDTO.ListDTO> {

    protected var listViewModel: SelectProjectListViewModel? = null
    private var adapter: NewSubProjectAdapter? = null
    var clientId: String? = null
    /**
     * Copied onto the view model in startLoad, refresh and refreshData, so a new value applies
     * from the next load.
     */
    var loadType = SelectProjectListViewModel.LOAD_SELF

    /**
     * Runs at the end of initView, after the view model exists; clientId is pushed only here, so a
     * later clientId change takes effect only on the next startLoad.
     */
    override fun startLoad() {
        requireView().findViewById<StatusView>(R.id.statusView).onLoad()
        listViewModel?.clientId = clientId
        listViewModel?.loadType = loadType
        listViewModel?.firstPage(false)
    }

    /**
     * Reloads through the refresh layout's listener set in initView, which calls firstPage(true),
     * so the reload follows the same path as a pull.
     */
    fun refresh() {
        listViewModel?.loadType = loadType
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .autoRefresh()
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_select_project_fragment
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<StatusView>(R.id.statusView).bindView(this)
        EventBus.getDefault().register(this)
        // Must come before the listeners below, which all go through listViewModel.
        listViewModel = getViewModelMethod()
        adapter = NewSubProjectAdapter(requireActivity())
        adapter!!.isSelect = true
        val layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.listView)?.layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.listView)?.adapter = adapter
        val lineColor = ContextCompat.getColor(requireActivity(), R.color.line_color)
        requireView().findViewById<RecyclerView>(R.id.listView)?.addItemDecoration(
            RecycleViewDivider(requireActivity(), 0, 1, lineColor)
        )
        adapter!!.setOnItemClick(this@SelectProjectFragment)

        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            ?.setOnRefreshListener { listViewModel?.firstPage(true) }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setOnLoadMoreListener { listViewModel?.nextPage(true) }
        // The keyword is read from the edit text only when this button is pressed; typing alone
        // changes only the clear button's visibility.
        requireView().findViewById<Button>(R.id.searchButton).setOnClickListener { v: View? ->
            if (listViewModel != null)
                listViewModel!!.keyword = requireView().findViewById<EditText>(R.id.editSearch).text.toString()
            refreshData()
        }
        requireView().findViewById<EditText>(R.id.editSearch).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // The clear button is visible only while there is text: "" hides it and "a" shows it.
            override fun afterTextChanged(s: Editable?) {
                val isEmpty = TextUtils.isEmpty(s.toString())
                if (!isEmpty) requireView().findViewById<ImageView>(R.id.deleteButton)
                    .visibility = View.VISIBLE
                else
                    requireView().findViewById<ImageView>(R.id.deleteButton)
                        .visibility = View.GONE
            }
        })
        // Resets both the text and the view model keyword before reloading, so the next request
        // carries an empty keyword.
        requireView().findViewById<ImageView>(R.id.deleteButton).setOnClickListener {
            requireView().findViewById<EditText>(R.id.editSearch).setText("")
            listViewModel?.keyword = ""
            refreshData()
        }
        startLoad()
    }

    /**
     * Creates the view model on first call and returns the same one afterwards; subclasses can
     * override it to return a different SelectProjectListViewModel.
     */
    open fun getViewModelMethod(): SelectProjectListViewModel {
        if (listViewModel == null) listViewModel = SelectProjectListViewModel(this)
        return listViewModel!!
    }

    /**
     * Unlike refresh, this shows a loading dialog and calls firstPage directly instead of going
     * through the refresh layout.
     */
    open fun refreshData() {
        listViewModel?.loadType = loadType
        LoadingDialog.getInstance(activity).show()
        listViewModel?.firstPage(true)
    }

    fun getFilterList(): ArrayList<FilterEntity>? {
        return listViewModel?.filterList
    }

    /**
     * Replaces the contents in place and keeps the same list object; it does nothing if the view
     * model or its filter list is null.
     */
    fun setFilterList(list: ArrayList<FilterEntity>) {
        listViewModel?.filterList?.clear()
        listViewModel?.filterList?.addAll(list)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun OnClientRefresh(event: Event.OnClientRefresh) {
        refresh()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun OnFilter(event: Event.OnFilter) {
        val list = event.list
        listViewModel?.filterList?.clear()
        listViewModel?.filterList?.addAll(list)
        refreshData()
    }

    /**
     * Stops both spinners as failed. The failure page appears only when no rows are listed yet, so
     * rows already shown stay visible after a failed request.
     */
    override fun onFail(error: String?) {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(false)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(false)
        if (adapter?.getDataList().isNullOrEmpty())
            requireView().findViewById<StatusView>(R.id.statusView).onFail()
        ToastUtils.alert(activity, error)
    }

    override fun onFirstPageSuccess(data: List<ProjectListEntity.DataDTO.ListDTO>?) {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            ?.finishRefresh(true)
        // A null list takes the success branch, because data?.isEmpty() == true is false for null.
        if (data?.isEmpty() == true) {
            requireView().findViewById<StatusView>(R.id.statusView).onEmpty()
        } else {
            requireView().findViewById<StatusView>(R.id.statusView)
                ?.onSuccess()
            setLoadMore()
            adapter?.setDataList(data)
            // Cached data was shown, so fetch fresh data
            if (listViewModel?.readCacheData == true) {
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                    .autoRefresh()
            }
        }
    }

    /**
     * Load-more is enabled only when hasNextPage equals 1; any other value, or a null view model,
     * disables it.
     */
    private fun setLoadMore() {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setEnableLoadMore(listViewModel?.hasNextPage == 1)
    }

    /**
     * Stops any running refresh or load-more animation when the fragment pauses.
     */
    override fun onPause() {
        super.onPause()
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(false)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(false)
    }

    /**
     * Builds a new list of the current rows followed by the new page: 20 shown plus 10 fetched
     * gives 30. A null page keeps the current rows.
     */
    override fun onNextPageSuccess(data: List<ProjectListEntity.DataDTO.ListDTO>?) {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(true)
        val total = ArrayList<ProjectListEntity.DataDTO.ListDTO>()
        adapter?.getDataList()?.let { total.addAll(it) }
        data?.let { total.addAll(it) }
        adapter?.setDataList(total)
        setLoadMore()
    }

    /**
     * Wraps the tapped row's id, name and client fields in a ProjectListSub under
     * Constants.DATA_KEY, sets RESULT_OK and finishes the host activity, so the caller receives
     * the project in its activity result.
     */
    override fun onItemClick(view: View, position: Int) {
        val data = adapter?.dataList?.get(position)
        val intent = Intent()
        val bundle = Bundle()
        val projectListSub = ProjectListSub()
        projectListSub.id = data?.id
        projectListSub.name = data?.name
        projectListSub.client_id = data?.clientId
        projectListSub.client_name = data?.clientName
        bundle.putSerializable(Constants.DATA_KEY, projectListSub)
        intent.putExtras(bundle)
        activity?.setResult(Activity.RESULT_OK, intent)
        activity?.finish()
    }
}
