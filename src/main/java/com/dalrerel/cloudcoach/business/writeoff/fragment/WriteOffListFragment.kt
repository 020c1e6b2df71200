/*
 * Shows a paged, pull-to-refresh list of write-off records. initView connects the list to
 * getListAdapter, refresh and load-more gestures to getListTool's firstPage and nextPage, and row
 * taps to the detail screen. Subclasses override those two getters to change the record type and
 * row behaviour. The view model answers through the PageView callbacks: a first page replaces the
 * adapter's list and is handed on to a hosting WriteOffListActivity, while later pages are
 * appended.
 */
package com.dalrerel.cloudcoach.business.writeoff.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.business.writeoff.activity.WriteOffListActivity
import com.dalrerel.cloudcoach.business.writeoff.adapter.WriteOffAdapter
import com.dalrerel.cloudcoach.business.writeoff.model.WriteOffDataEntity
import com.dalrerel.cloudcoach.business.writeoff.viewmodel.WriteOffListViewModel
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.view.PageView
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.manager.AppManager
import kotlinx.android.synthetic.main.ch_writeoff_list_fragment.*

open class WriteOffListFragment : BaseFragment(), PageView<WriteOffDataEntity.ListEntity> {

    override fun getLayoutId(): Int {
        return R.layout.ch_writeoff_list_fragment
    }

    override fun onUpPageSuccess(t: List<WriteOffDataEntity.ListEntity>?) {

    }

    var manager: LinearLayoutManager? = null

    override fun loadDepartSuccess(t: List<WriteOffDataEntity.ListEntity>?) {

    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        manager = LinearLayoutManager(requireActivity())
        manager?.orientation = LinearLayoutManager.VERTICAL
        dataListView.layoutManager = manager
        dataListView.addItemDecoration(DividerItemDecoration(activity, DividerItemDecoration.VERTICAL))
        // Going through the getter makes a subclass's adapter the one attached.
        dataListView.adapter = getListAdapter()

        refreshView.setOnRefreshListener {
            getListTool().firstPage()
        }
        refreshView.setOnLoadMoreListener {
            getListTool().nextPage()
        }

        getListAdapter().setOnItemClick(object : BaseAdapter.OnItemClick{
            override fun onItemClick(view: View, position: Int) {
                // position indexes the adapter's current list, which later pages extend.
                var data = getListAdapter().dataList?.get(position)
                AppManager.gotoWriteoffDetail(data?.getCommId())
            }
        })

        statusView.bindView(this)
    }

    // Set only by onFirstPageSuccess and never cleared, so after one successful load, showing the
    // fragment again does not reload; pull-to-refresh still does.
    private var isRefresh = false
    override fun onHiddenChanged(hidden: Boolean) {
        // onHiddenChanged fires only on hide/show changes, so this starts a load only when the
        // fragment is shown while no first page has succeeded.
        if(!hidden && !isRefresh){
            startLoad()
        }
    }
    open fun getListTool(): WriteOffListViewModel {
        // The type is written on every call, so each firstPage or nextPage request uses "3" unless
        // a subclass returns its own model.
        viewModel.type = "3"
        return viewModel
    }

    private val viewModel by lazy { WriteOffListViewModel(this) }

    private val adapter by lazy {
        WriteOffAdapter(requireActivity())
    }

    open fun getListAdapter(): WriteOffAdapter {
        return adapter
    }

    override fun onLoadFail(t: String?) {

    }

    override fun onFail(t: String?) {
        // Both indicators are stopped because the failure may come from either a refresh or a
        // load-more.
        refreshView.finishRefresh(false)
        refreshView.finishLoadMore(false)
        statusView.onFail()
        ToastUtils.alert(activity, t)
    }

    override fun onFirstPageSuccess(t: List<WriteOffDataEntity.ListEntity>?) {
        isRefresh = true
        refreshView.finishRefresh(true)
        refreshView.finishLoadMore(true)
        getListAdapter().dataList = t

        if (activity is WriteOffListActivity){
            (activity as WriteOffListActivity).setData(getListTool())
        }

        // onSuccess comes first so an empty list can then switch the status to empty; a null list
        // leaves it at success.
        statusView.onSuccess()
        getListAdapter().dataList?.let {
            if (it.isEmpty()){
                statusView.onEmpty()
            }
        }
    }

    override fun onNextPageSuccess(t: List<WriteOffDataEntity.ListEntity>?) {
        refreshView.finishLoadMore(true)
        t?.let {
            // If the first page left dataList null, these records are dropped.
            getListAdapter().dataList?.addAll(it)
        }
        // addAll changes the list in place, so the adapter must be told to redraw.
        getListAdapter().notifyDataSetChanged()
    }

    override fun startLoad() {
        // The loading status is shown before the first-page request so it covers the whole wait.
        statusView.onLoad()
        getListTool().firstPage()
    }
}
