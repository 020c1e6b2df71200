/*
 * Drives a searchable, filterable, pageable list screen whose rows open a client detail page when
 * tapped. The fragment hands every query setting (sort order, keyword, filter list, selected type
 * id) to a ClientOpenListViewModel and then asks it for the first page. The view model reports
 * back through the PageView, DelView, UpdateView and GongHaiView callbacks, which update the
 * status view, the refresh layout and the adapter. EventBus events from elsewhere in the app also
 * trigger reloads, so initView must register with EventBus and create the view model before
 * anything is loaded.
 */
package com.dalrerel.cloudcoach.client.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.view.OptionsPickerView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.adapter.ClientOpenListAdapter
import com.dalrerel.cloudcoach.client.model.ClientGongHaiTypeEntity
import com.dalrerel.cloudcoach.client.model.ClientOpenListDataEntity
import com.dalrerel.cloudcoach.client.view.GongHaiView
import com.dalrerel.cloudcoach.client.viewmodel.ClientOpenListViewModel
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.model.FilterEntity
import com.dalrerel.cloudcoach.comm.view.DelView
import com.dalrerel.cloudcoach.comm.view.PageView
import com.dalrerel.cloudcoach.comm.view.UpdateView
import com.dalrerel.cloudcoach.im.widget.LoadingDialog
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.RecycleViewDivider
import com.dalrerel.cloudcoach.widget.SmallTextView
import com.dalrerel.cloudcoach.widget.StatusView
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The class is open so subclasses can supply another view model through getViewModelMethod or
 * handle OnFilter differently. Each callback it implements is called by the view model, never
 * directly by the fragment.
 */
open class ClientOpenListFragment : BaseFragment(), PageView<Any?>, DelView,UpdateView,GongHaiView{
    /**
     * Set in initView from getViewModelMethod, so every safe call on it before that point does
     * nothing.
     */
    private var clientOpenListViewModel: ClientOpenListViewModel? = null
    private var adapter: ClientOpenListAdapter? = null

    protected fun getClientOpenListViewModel(): ClientOpenListViewModel? {
        return clientOpenListViewModel
    }

    protected fun setClientOpenListViewModel(value: ClientOpenListViewModel?) {
        clientOpenListViewModel = value
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_client_open_list_fragment
    }

    /**
     * Holds the id of the last tapped row, stored before navigating so that callers of getClientID
     * can read it.
     */
    private var clientID: String = ""

    public fun getClientID(): String {
        return this.clientID
    }

    public fun setClientID(value: String) {
        this.clientID = value
    }

    /**
     * Wires every control to the view model and then calls startLoad, so the first request goes
     * out only after all listeners are attached.
     */
    override fun initView(view: android.view.View, savedInstanceState: Bundle?) {
        getView()!!.findViewById<StatusView>(R.id.statusView)!!.bindView(this)
        EventBus.getDefault().register(this)
        clientOpenListViewModel = getViewModelMethod()
        this.adapter = ClientOpenListAdapter(requireActivity())
        val manager = LinearLayoutManager(activity)
        getView()?.findViewById<RecyclerView>(R.id.listView)?.setLayoutManager(manager)
        getView()?.findViewById<RecyclerView>(R.id.listView)?.setAdapter(adapter)
        getView()?.findViewById<RecyclerView>(R.id.listView)?.addItemDecoration(
            RecycleViewDivider(
                requireActivity()!!,
                0,
                (1),
                ContextCompat.getColor(requireActivity(), R.color.line_color)
            )
        )
        adapter?.setOnItemClick(object : BaseAdapter.OnItemClick {
            override fun onItemClick(view: android.view.View, position: Int) {
                // Looks up the tapped row by its adapter position, giving null when the adapter
                // has no list.
                val data = if(adapter != null && adapter!!.dataList != null) adapter!!.dataList!!.get(position) else null
                setClientID(data?.id.toString())
                AppManager.gotoClientDetailOpen(
                    data?.id
                )
            }
        })

        // Tapping the type filter only requests the type list; the picker opens later, in
        // loadGongHaiSuccess.
        getView()!!.findViewById<LinearLayout>(R.id.statusFilterView)!!.setOnClickListener { v: View? ->
            clientOpenListViewModel?.loadGongHaiTypeList()
        }
        // Toggles the order, so ASC becomes DESC and any other value becomes ASC, then sets the
        // arrow label to match and reloads from page one.
        getView()!!.findViewById<SmallTextView>(R.id.updateTimeView)!!.setOnClickListener{ v: View? ->
            if (clientOpenListViewModel?.order == ClientOpenListViewModel.ASC) {
                clientOpenListViewModel?.order = ClientOpenListViewModel.DESC
            } else {
                clientOpenListViewModel?.order = ClientOpenListViewModel.ASC
            }
            val order = clientOpenListViewModel?.order
            if (order == ClientOpenListViewModel.DESC) {
                getView()?.findViewById<SmallTextView>(R.id.updateTimeView)!!.setText("更新时间↓")
            } else if (order == ClientOpenListViewModel.ASC) {
                getView()?.findViewById<SmallTextView>(R.id.updateTimeView)!!.setText("更新时间↑")
            }
            refreshData()
        }
        // The starting label follows the view model's order, as the client list's does.
        if (clientOpenListViewModel?.order == ClientOpenListViewModel.DESC) {
            getView()?.findViewById<SmallTextView>(R.id.updateTimeView)!!.setText("更新时间↓")
        } else if (clientOpenListViewModel?.order == ClientOpenListViewModel.ASC) {
            getView()?.findViewById<SmallTextView>(R.id.updateTimeView)!!.setText("更新时间↑")
        }
        // Load-more is enabled only when setLoadMore saw hasNextPage equal to 1.
        getView()!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.setOnLoadMoreListener {
            clientOpenListViewModel?.nextPage(true)
        }

        // Typing does not search; it only shows the clear button while the field has text and
        // hides it when the field is empty.
        getView()!!.findViewById<EditText>(R.id.editSearch)!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
            override fun afterTextChanged(s: Editable?) {
                if (!TextUtils.isEmpty(s.toString())) {
                    getView()?.findViewById<ImageView>(R.id.deleteButton)!!.setVisibility(android.view.View.VISIBLE)
                } else {
                    getView()?.findViewById<ImageView>(R.id.deleteButton)!!.setVisibility(android.view.View.GONE)
                }
            }
        })
        // The keyword reaches the view model only when the search button is pressed.
        getView()!!.findViewById<Button>(R.id.searchButton)!!.setOnClickListener { v: View? ->
            clientOpenListViewModel?.keyword = (
                getView()!!.findViewById<EditText>(R.id.editSearch)!!.getText().toString()
            )
            refreshData()
        }
        // Clears both the field and the stored keyword before reloading, so the next page-one
        // request carries an empty keyword.
        getView()!!.findViewById<ImageView>(R.id.deleteButton)!!.setOnClickListener { v: View? ->
            getView()!!.findViewById<EditText>(R.id.editSearch)!!.setText("")
            clientOpenListViewModel?.keyword = ""
            refreshData()
        }
        getView()?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setOnRefreshListener {
            clientOpenListViewModel?.firstPage(true)
        }
        startLoad()
    }

    /**
     * Puts the status view into its loading state and passes false to firstPage, while
     * pull-to-refresh and refreshData pass true.
     */
    override fun startLoad() {
        view?.findViewById<StatusView>(R.id.statusView)?.onLoad()
        clientOpenListViewModel?.firstPage(false)
    }

    /**
     * Used by the EventBus handlers; unlike refreshData it shows no loading dialog.
     */
    private fun refresh() {
        clientOpenListViewModel?.firstPage(true)
    }

    /**
     * Shows the shared loading dialog before every reload the user starts: sort, search, clear,
     * filter and type choice.
     */
    private fun refreshData() {
        LoadingDialog.getInstance(requireActivity()).show()
        clientOpenListViewModel?.firstPage(true)
    }

    /**
     * Creates the view model lazily on first call and reuses it afterwards.
     */
    public open fun getViewModelMethod(): ClientOpenListViewModel {
        if(clientOpenListViewModel == null)
            clientOpenListViewModel = ClientOpenListViewModel(this)
        return clientOpenListViewModel ?: ClientOpenListViewModel(this)
    }

    /**
     * After a delete, the list reloads through startLoad, so the status view shows loading again.
     */
    override fun onDelSuccess(obj: Any?) {
        startLoad()
    }

    override fun onDelFail(exception: String?) {
        if (getActivity() != null) {
            MaterialDialog.Builder(getActivity()!!).title("提示信息")
                .content("删除失败：$exception")
                .positiveText("我知道了").build().show()
        }
    }

    /**
     * autoRefresh starts the refresh layout's own refresh, which calls the onRefresh listener and
     * so firstPage(true).
     */
    override fun onUpdateSuccess(obj: Any?) {
        AppManager.showCommDialogMessage(activity, "操作成功");
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.autoRefresh();
    }

    override fun onUpdateFail(exception: String?) {
        if (getActivity() != null) {
            MaterialDialog.Builder(getActivity()!!).title("提示信息")
                .content("领取失败：$exception")
                .positiveText("我知道了").build().show()
        }
    }

    /**
     * Runs on the main thread because it touches views through refresh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnClientOpenList(event: Event.OnClientOpenList) {
        refresh()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnUpdateClient(event: Event.OnUpdateClient) {
        refresh()
    }

    /**
     * Replaces the contents of the existing filter list instead of swapping the reference, so the
     * list returned by getFilterList sees the new filters.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun OnFilter(event: Event.OnFilter) {
        val filterEntities = event.list
        clientOpenListViewModel?.filterList?.clear()
        clientOpenListViewModel?.filterList?.addAll(
            filterEntities
        )
        refreshData()
    }

    fun getFilterList(): java.util.ArrayList<FilterEntity>? {
        return clientOpenListViewModel?.filterList
    }

    /**
     * Builds the picker's choices with a "全部" entry at index 0 ahead of the loaded types, so
     * picker index n maps to alllist[n]; for example, two loaded types give three options.
     */
    override fun loadGongHaiSuccess(list: List<ClientGongHaiTypeEntity>?) {
        val alllist = ArrayList<ClientGongHaiTypeEntity>()
        val item = ClientGongHaiTypeEntity()
        item.setId("-1")
        item.setName("全部")
        alllist.add(item)
        if(list !== null){
            alllist.addAll(list)
        }
        val options1Items = ArrayList<String>()
        for (entity in alllist) {
            val name = entity.getName()
            // A null name still takes a slot, so the option indexes stay aligned with alllist.
            options1Items.add(name ?: "")
        }
        val optionsPV: OptionsPickerView<String> = OptionsPickerBuilder(
            requireActivity()
        ) { options1: Int, option2: Int, options3: Int, v: android.view.View? ->
            val gonghaiEntity = alllist[options1]
            view?.findViewById<NormalTextView>(R.id.statusNameView)!!.setText(gonghaiEntity.getName())
            // The chosen entry's id, including "-1" for the first entry, becomes gongHaiId before
            // the reload.
            getViewModelMethod().gongHaiId = gonghaiEntity.getId().toString()
            refreshData();
        }.setContentTextSize(24)
            .setLineSpacingMultiplier(2F)
            .build()
        optionsPV.setPicker(options1Items)
        optionsPV.show()
    }

    override fun loadDepartSuccess(departNavEntities: MutableList<*>?) {

    }

    /**
     * Ends the pull-to-refresh and shows the total from the view model's count before it looks at
     * the rows.
     */
    override fun onFirstPageSuccess(dataEntityList: MutableList<*>?) {
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.finishRefresh(true);
        view?.findViewById<NormalTextView>(R.id.countView)!!.setText("总数：" + clientOpenListViewModel?.count)
        // Only a non-null empty list shows the empty state; a null list goes to the success branch
        // and is handed to the adapter as it is.
        if (dataEntityList != null && dataEntityList.isEmpty()) {
            view?.findViewById<StatusView>(R.id.statusView)!!.onEmpty()
        } else {
            view?.findViewById<StatusView>(R.id.statusView)!!.onSuccess()
            setLoadMore()
            if(adapter != null){
                adapter!!.setDataList(dataEntityList as MutableList<ClientOpenListDataEntity.DataDTO.ListDTO?>?)
            }
            // When the page came from cached data, autoRefresh starts a network reload through the
            // refresh listener.
            if(clientOpenListViewModel != null && clientOpenListViewModel!!.readCacheData){
                view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.autoRefresh()
            }
        }
    }

    private fun setLoadMore() {
        if (clientOpenListViewModel?.hasNextPage == 1) {
            view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.setEnableLoadMore(true);
        } else {
            view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.setEnableLoadMore(false);
        }
    }

    /**
     * Builds a new list from the rows already shown plus the new page, so a page of 5 after 20
     * shown gives 25 rows; load-more is then re-evaluated.
     */
    override fun onNextPageSuccess(dataEntityList: MutableList<*>?) {
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.finishLoadMore(true);
        val list = ArrayList<ClientOpenListDataEntity.DataDTO.ListDTO?>()
        if(adapter != null && adapter!!.dataList != null) list.addAll(adapter!!.dataList!!)
        if( dataEntityList != null) list.addAll(
            dataEntityList as MutableList<ClientOpenListDataEntity.DataDTO.ListDTO>
        )
        if(adapter != null){
            adapter!!.setDataList(list)
        }
        setLoadMore()
    }

    /**
     * Ends both the refresh and the load-more indicators, since either request may be the one that
     * failed.
     */
    override fun onFail(exception: String?) {
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh(false)
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore(false)
        view?.findViewById<StatusView>(R.id.statusView)?.onSuccess()
        if (getActivity() != null) {
            MaterialDialog.Builder(getActivity()!!).title("提示信息")
                .content("加载失败：$exception")
                .positiveText("我知道了").build().show()
        }
    }

    override fun onLoadFail(exception: String?) {
    }

    override fun onUpPageSuccess(dataEntityList: MutableList<*>?) {
    }

}
