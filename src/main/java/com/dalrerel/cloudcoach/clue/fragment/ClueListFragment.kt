/*
 * Shows a searchable, sortable, filterable list of clue records whose paging is done by
 * ClueListViewModel. initView wires every widget, registers with EventBus and calls startLoad.
 * Each user action sets a field on the view model (keyword, order, status or filterList) and then
 * calls refreshData, which requests the first page again. onFirstPageSuccess replaces the
 * adapter's list, onNextPageSuccess appends to it, and setLoadMore turns paging on or off from
 * hasNextPage. init should run before initView, because the adapter it creates is attached to the
 * list during initView.
 */
package com.dalrerel.cloudcoach.clue.fragment

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.viewmodel.ClientListViewModel
import com.dalrerel.cloudcoach.clue.adapter.ClueAdapter
import com.dalrerel.cloudcoach.clue.model.ClueListDataEntity
import com.dalrerel.cloudcoach.clue.model.ClueTabEntity
import com.dalrerel.cloudcoach.clue.viewmodel.ClueListViewModel
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.model.FilterEntity
import com.dalrerel.cloudcoach.comm.view.PageView
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.im.widget.LoadingDialog
import com.dalrerel.cloudcoach.widget.RecycleViewDivider
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import java.util.ArrayList
import kotlinx.android.synthetic.main.ch_clue_list_fragment.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

open class ClueListFragment constructor(): BaseFragment(), PageView<Any?>, RefreshListView<ClueTabEntity> {
    protected var listViewModel: ClueListViewModel? = null;
    var adapter: ClueAdapter? = null;
    /**
     * Copied into the view model only in startLoad, so a change made after startLoad has no effect
     * until startLoad runs again.
     */
    var loadType: Int = ClientListViewModel.LOAD_ALL;
    var clue_ids: String = ""


    override fun getLayoutId(): Int
        = R.layout.ch_clue_list_fragment

    /**
     * Pushes loadType and clue_ids into the view model before the first page request, so callers
     * must set both beforehand.
     */
    override fun startLoad() {
        statusView.onLoad();
        listViewModel?.loadType = loadType;
        listViewModel?.ids = clue_ids;
        listViewModel?.firstPage(false)
    }

    fun init(activity: Activity) {
        adapter = ClueAdapter(activity)
    }

    /**
     * Ends any running refresh or load-more as failed, so the header or footer does not stay in
     * its loading state while the screen is paused.
     */
    override fun onPause() {
        super.onPause()
        refreshLayout.finishRefresh(false);// 传入false表示刷新失败
        refreshLayout.finishLoadMore(false);// 传入false表示加载失败
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        statusView.bindView(this);
        EventBus.getDefault().register(this);
        // Goes through the open factory so that a subclass can supply its own view model; the
        // instance is created lazily and then reused.
        listViewModel = getViewModelMethod()
        val laLayoutManager = LinearLayoutManager(activity)
        listView?.setLayoutManager(laLayoutManager);
        listView?.adapter = adapter;
        listView?.addItemDecoration(
            RecycleViewDivider(
                requireActivity(),
                LinearLayoutManager.HORIZONTAL,
                1,
                ContextCompat.getColor(requireActivity(), R.color.line_color)
            )
        )
        // Pull-to-refresh restarts from the first page, while load-more asks for the next page
        // after the ones already shown.
        refreshLayout?.setOnRefreshListener { listViewModel?.firstPage(true) };
        refreshLayout.setOnLoadMoreListener { listViewModel?.nextPage(true) };

        statusFilterView.setOnClickListener {
            listViewModel?.loadTas();
        }

        updateTimeView.setOnClickListener{
            // Toggles the sort order: ASC becomes DESC, and any other value becomes ASC. The label
            // then shows ↓ for DESC and ↑ for ASC before the list reloads.
            if (listViewModel?.order==ClueListViewModel.ASC) {
                listViewModel?.order= ClueListViewModel.DESC;
            }else{
                listViewModel?.order = ClueListViewModel.ASC;
            }
            if (listViewModel?.order ==ClueListViewModel.DESC) {
                updateTimeView.text = "更新时间↓";
            } else if (listViewModel?.order ==ClueListViewModel.ASC) {
                updateTimeView.text = "更新时间↑";
            }
            refreshData();
        }



        // Sets the initial label from the current order. If the order matches neither constant,
        // the layout's text stays as it is.
        if (listViewModel?.order ==ClientListViewModel.DESC) {
            updateTimeView.text = "更新时间↓";
        } else if (listViewModel?.order ==ClientListViewModel.ASC) {
            updateTimeView.text = "更新时间↑";
        }


        searchButton.setOnClickListener{
            // The keyword is read only when search is clicked; typing alone does not reload the
            // list.
            listViewModel?.keyword = editSearch.text.toString();
            refreshData();
        }
        editSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Shows the clear button only while the box holds text.
            override fun afterTextChanged(s: Editable?) {
                if (!TextUtils.isEmpty(s.toString())) {
                    deleteButton.visibility = View.VISIBLE;
                } else {
                    deleteButton.visibility = View.GONE;
                }
            }
        })
        deleteButton.setOnClickListener{
            // Clears both the box and the stored keyword before reloading, so the results match
            // the empty box.
            editSearch.setText("");
            listViewModel?.keyword ="";
            refreshData();
        }
        startLoad();
    }

    open fun getViewModelMethod(): ClueListViewModel? {
        if (null == listViewModel) {
            listViewModel = ClueListViewModel(this)
        }
        return listViewModel
    }

    open fun refreshData() {
        // Shows the loading dialog, then restarts paging from the first page with the current
        // filters.
        LoadingDialog.getInstance(activity).show();
        getViewModelMethod()?.firstPage(true);
    }

    fun getFilterList(): ArrayList<FilterEntity>? {
        return listViewModel?.filterList
    }

    override fun onFail(msg: String?) {
        // Stops both the refresh and the load-more indicators as failed, whichever one was
        // running.
        refreshLayout.finishRefresh(false)
        refreshLayout.finishLoadMore(false)
        ToastUtils.alert(activity, msg)
    }

    override fun loadDepartSuccess(data: List<*>?) {

    }

    override fun onLoadFail(msg: String?) {

    }

    override fun onFirstPageSuccess(data: List<*>?) {
        countView.text = "总数：${listViewModel?.count}";
        val layout: SmartRefreshLayout = refreshLayout
        layout.finishRefresh(true);
        // When the page came from cache, autoRefresh triggers a fresh fetch on top of it.
        if (listViewModel?.readCacheData == true) {
            refreshLayout.autoRefresh();
        }
        // Only a non-null, empty list shows the empty view. A null list falls through and is
        // handed to the adapter as null.
        if (null != data &&  data.isEmpty()) { //如果后台没有数据，显示空页面
            statusView.onEmpty();
            return;
        }
        listView.smoothScrollToPosition(0);
        statusView.onSuccess();
        setLoadMore();
        adapter?.setDataList(data as List<ClueListDataEntity.DataDTO.ListDTO?>?);
    }

    private fun setLoadMore() {
        // Load-more is enabled only when hasNextPage is exactly 1; any other value, or a missing
        // view model, disables it.
        if (listViewModel?.hasNextPage == 1) {
            refreshLayout.setEnableLoadMore(true);
        } else {
            refreshLayout.setEnableLoadMore(false);
        }
    }

    override fun onUpPageSuccess(data: List<*>?) {}

    override fun onNextPageSuccess(data: List<*>?) {
        refreshLayout.finishLoadMore( true );
        // Builds a new list of the old items followed by the new page, e.g. 20 shown + 20 loaded =
        // 40. A null page keeps the existing items.
        val allList = ArrayList<ClueListDataEntity.DataDTO.ListDTO?>()
        if (null != adapter?.dataList) {
            allList.addAll(adapter!!.dataList!!)
        }
        if (null != data) {
            allList.addAll(data as Collection<ClueListDataEntity.DataDTO.ListDTO?>)
        }
        adapter?.setDataList(allList);
        setLoadMore();
    }

    override fun refreshComplete(data: List<ClueTabEntity>?) {
        // Picker labels are built in the same order as data, with null names shown as "", so the
        // picker index can be used directly on data.
        val tabList = ArrayList<String>()
        if (data != null) {
            for (item: ClueTabEntity in data ) {
                tabList.add(item.name?:"");
            }
        }

        val pvOptions: OptionsPickerView<String> = OptionsPickerBuilder(requireActivity(),
            OnOptionsSelectListener { options1, option2, options3, v ->
                //返回的分别是三个级别的选中位置
                val entity: ClueTabEntity? = data?.get(options1);
                statusNameView.setText(entity?.name)
                // Stores the selected tab's key, or "" if it has none, then reloads with that
                // status.
                listViewModel?.status = entity?.key?:"";
                refreshData();
            }).setLineSpacingMultiplier(2.0f).setContentTextSize(24).build()
        pvOptions.setPicker(tabList)
        pvOptions.show()
    }

    override fun refreshFail(msg: String?) {
        ToastUtils.alert(requireActivity(), msg)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnFilter(event: Event.OnFilter){
        // Replaces the view model's filter list with the event's list, rather than merging them,
        // and reloads on the main thread.
        val list: ArrayList<FilterEntity> = event.list;
        listViewModel?.filterList?.clear()
        listViewModel?.filterList?.addAll(list)
        refreshData();
    }
}
