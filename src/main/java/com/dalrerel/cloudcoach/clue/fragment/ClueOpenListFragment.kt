/*
 * Shows a paged, pull-to-refresh list of open clues with keyword search, an update-time sort
 * toggle, a category picker and filters that arrive as events. ClueOpenListViewModel does the
 * loading and reports back through the PageView callbacks, while ClueDetailViewModel supplies the
 * categories through loadGongHaiSuccess. Keyword, order, category and filter changes are written
 * into the list view model, and then refreshData reloads from the first page. initView registers
 * the fragment with EventBus, so refresh and filter events reach it on the main thread.
 */
package com.dalrerel.cloudcoach.clue.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.view.OptionsPickerView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.viewmodel.ClientListViewModel
import com.dalrerel.cloudcoach.clue.adapter.ClueOpenAdapter
import com.dalrerel.cloudcoach.clue.model.ClueOpenListEntity
import com.dalrerel.cloudcoach.clue.model.GongHaiTypeEntity
import com.dalrerel.cloudcoach.clue.view.GongHaiView
import com.dalrerel.cloudcoach.clue.viewmodel.ClueDetailViewModel
import com.dalrerel.cloudcoach.clue.viewmodel.ClueListViewModel
import com.dalrerel.cloudcoach.clue.viewmodel.ClueOpenListViewModel
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.model.FilterEntity
import com.dalrerel.cloudcoach.comm.view.PageView
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.im.widget.LoadingDialog
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.widget.RecycleViewDivider
import kotlinx.android.synthetic.main.ch_clue_list_fragment.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

open class ClueOpenListFragment : BaseFragment(), BaseAdapter.OnItemClick,
    PageView<ClueOpenListEntity.DataDTO.ListDTO>, GongHaiView {

    /**
     * Created lazily on the first tap of the status filter. It gets this fragment as its
     * GongHaiView, so the categories come back in loadGongHaiSuccess.
     */
    private val clueCateViewModel: ClueDetailViewModel by lazy {
        ClueDetailViewModel(this)
    }
    /**
     * Copied into the view model only in startLoad. A value set after the first load takes effect
     * on the next startLoad, not on refreshes.
     */
    var loadType: Int = ClientListViewModel.LOAD_SELF
    var isSelect = false
    /**
     * Created on demand by getViewModelMethod. A subclass can supply its own instance through
     * setListViewModel or by overriding that method.
     */
    private var listViewModel: ClueOpenListViewModel? = null
    private var adapter: ClueOpenAdapter? = null


    protected fun getListViewModel(): ClueOpenListViewModel? {
        return listViewModel
    }

    protected fun setListViewModel(listViewModel: ClueOpenListViewModel?) {
        this.listViewModel = listViewModel
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_clue_list_fragment
    }

    /**
     * The first load passes false to firstPage, while refreshes the user starts pass true.
     */
    override fun startLoad() {
        statusView.onLoad()
        listViewModel?.loadType = loadType
        listViewModel?.firstPage(false)
    }

    override fun loadDepartSuccess(t: MutableList<ClueOpenListEntity.DataDTO.ListDTO>?) {

    }

    override fun onUpPageSuccess(t: MutableList<ClueOpenListEntity.DataDTO.ListDTO>?) {

    }


    override fun initView(view: View?, savedInstanceState: Bundle?) {
        statusView.bindView(this)
        EventBus.getDefault().register(this)
        // Must run before the listeners and labels below. Otherwise every null-safe listViewModel
        // call would do nothing and startLoad would load nothing.
        getViewModelMethod()
        adapter = ClueOpenAdapter(requireActivity())
        val manager = LinearLayoutManager(activity)
        listView?.layoutManager = manager
        listView?.adapter = adapter
        listView?.addItemDecoration(
            RecycleViewDivider(
                requireActivity(), LinearLayoutManager.HORIZONTAL, 1,
                ContextCompat.getColor(
                    requireActivity(),
                    R.color.line_color
                )
            )
        )
        adapter?.setOnItemClick(this)

        refreshLayout?.setOnRefreshListener {
            listViewModel?.firstPage(true)
        }
        refreshLayout.setOnLoadMoreListener {
            listViewModel?.nextPage(true)
        }

        statusFilterView.setOnClickListener {
            clueCateViewModel.loadGongHaiTypeList()
        }

        // Any order other than ASC becomes ASC, so the first tap on an unset order sorts
        // ascending. The label follows the new value, and the list reloads.
        updateTimeView.setOnClickListener {
            if (listViewModel?.order == ClueListViewModel.ASC) {
                listViewModel?.order = ClueListViewModel.DESC
            } else {
                listViewModel?.order = ClueListViewModel.ASC
            }
            when (listViewModel?.order) {
                ClueListViewModel.ASC -> {
                    updateTimeView.text = "更新时间↑"
                }

                ClueListViewModel.DESC -> {
                    updateTimeView.text = "更新时间↓"
                }

                else -> {}
            }
            refreshData()

        }

        // Sets the initial arrow from the view model's order. If the order matches neither
        // constant, the layout's own text stays.
        when (listViewModel?.order) {
            ClientListViewModel.ASC -> {
                updateTimeView.text = "更新时间↑"
            }

            ClientListViewModel.DESC -> {
                updateTimeView.text = "更新时间↓"
            }

            else -> {}
        }

        // The keyword is read only when the button is tapped. Typing by itself just shows or hides
        // the delete button.
        searchButton.setOnClickListener {
            listViewModel?.keyword = editSearch.text.toString()
            refreshData()
        }

        editSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                if (!TextUtils.isEmpty(s.toString())) {
                    deleteButton.visibility = View.VISIBLE
                } else {
                    deleteButton.visibility = View.GONE
                }
            }

        })

        // Clears both the field and the stored keyword before reloading, so the next load is
        // unfiltered by text.
        deleteButton.setOnClickListener {
            editSearch.setText("")
            listViewModel?.keyword = ""
            refreshData()
        }

        startLoad()
    }

    /**
     * Creates the view model once and returns the same instance after that. Subclasses override
     * this to use their own view model.
     */
    open fun getViewModelMethod(): ClueOpenListViewModel? {
        if (listViewModel == null) {
            listViewModel = ClueOpenListViewModel(this)
        }
        return listViewModel
    }

    open fun refreshData() {
        LoadingDialog.getInstance(activity).show()
        getViewModelMethod()?.firstPage(true)
    }

    fun getFilterList(): ArrayList<FilterEntity>? {
        return listViewModel?.filterList
    }
    /**
     * A leading option with id "-1" is placed before the loaded types, and the names are built in
     * the same order. Because of that, picker index i maps straight to list[i]. For example, with
     * loaded types A and B the picker shows 全部, A, B, and index 0 sets gongHaiId to "-1". A null
     * name is shown as an empty entry.
     */
    override fun loadGongHaiSuccess(t: List<GongHaiTypeEntity>?) {
        val list: ArrayList<GongHaiTypeEntity> = ArrayList<GongHaiTypeEntity>()
        // leading "all" option with id -1
        val allOption = GongHaiTypeEntity()
        allOption.id = "-1"
        allOption.name = "全部"
        list.add(allOption)
        if (t != null) {
            list.addAll(t)
        }
        val strings: ArrayList<String?> =
            ArrayList<String?>()
        for (item in list) {
            val name = item.name ?: ""
            strings.add(name)
        }
        val builder: OptionsPickerBuilder = OptionsPickerBuilder(
            requireActivity()
        ) { i: Int, i2: Int, i3: Int, v: View? ->
            val item: GongHaiTypeEntity = list[i]
            statusNameView.text = item.name
            listViewModel?.gongHaiId = item.id.toString()
            refreshData()
        }
        builder.setContentTextSize(24)
        builder.setLineSpacingMultiplier(2f)
        val pickerView: OptionsPickerView<String> = builder.build()
        pickerView.setPicker(strings)
        pickerView.show()
    }

    override fun onLoadFail(t: String?) {
        ToastUtils.alert(activity, t)
    }

    /**
     * Ends both the refresh and load-more animations as failed, since either kind of request may
     * have caused the failure.
     */
    override fun onFail(t: String?) {
        refreshLayout.finishRefresh(false)
        refreshLayout.finishLoadMore(false)
        ToastUtils.alert(activity, t)
    }

    /**
     * The total is updated before the empty check, so it also changes for an empty result. An
     * empty result returns early and leaves the adapter's old rows and the load-more setting
     * unchanged. A null list is not treated as empty and goes on to setDataList.
     */
    override fun onFirstPageSuccess(t: MutableList<ClueOpenListEntity.DataDTO.ListDTO>?) {
        refreshLayout.finishRefresh(true)
        countView.text = "总数：" + listViewModel?.count
        if (t?.isEmpty() == true) {
            statusView.onEmpty()
            return
        }
        statusView.onSuccess()
        setLoadMore()
        adapter?.setDataList(t)
        // autoRefresh fires the refresh listener, which calls firstPage(true). So when
        // readCacheData is true, the shown page is followed by another load.
        if (listViewModel?.readCacheData == true) {
            refreshLayout.autoRefresh()
        }
    }

    /**
     * Load-more is enabled only when hasNextPage equals exactly 1. Any other value, or a missing
     * view model, disables it.
     */
    private fun setLoadMore() {
        if (listViewModel?.hasNextPage == 1) {
            refreshLayout.setEnableLoadMore(true)
        } else {
            refreshLayout.setEnableLoadMore(false)
        }
    }

    /**
     * Builds a new list of the existing rows followed by the new page, so 20 shown plus 20 fetched
     * gives 40. A null page keeps the current rows.
     */
    override fun onNextPageSuccess(t: MutableList<ClueOpenListEntity.DataDTO.ListDTO>?) {
        refreshLayout.finishLoadMore(true)
        val list: ArrayList<ClueOpenListEntity.DataDTO.ListDTO> =
            ArrayList<ClueOpenListEntity.DataDTO.ListDTO>()
        adapter?.dataList?.let { list.addAll(it) }
        t?.let { list.addAll(it) }
        adapter?.setDataList(list)
        setLoadMore()
    }

    override fun onItemClick(view: View, position: Int) {
        // The position indexes the adapter's current dataList, which onFirstPageSuccess and
        // onNextPageSuccess keep in display order.
        val dto: ClueOpenListEntity.DataDTO.ListDTO? = adapter?.dataList?.get(position)
        AppManager.gotoClueOpenDetail(dto?.id)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnClueRefresh(event: Event.OnClueRefresh) {
        // Goes through the refresh listener, so the reload is firstPage(true) with no loading
        // dialog.
        refreshLayout.autoRefresh()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun OnFilter(event: Event.OnFilter) {
        // Replaces the filter contents rather than appending to them. If the view model or its
        // filterList is null, only the reload happens.
        val list: ArrayList<FilterEntity> = event.list
        listViewModel?.filterList?.clear()
        listViewModel?.filterList?.addAll(list)
        refreshData()
    }

}
