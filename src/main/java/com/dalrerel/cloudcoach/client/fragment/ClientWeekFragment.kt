/*
 * Shows a searchable, sortable, pull-to-refresh list of clients that ClientWeekListViewModel
 * loads, with results coming back through the RefreshListView and LoadListView callbacks. initView
 * sets up the list, search box, clear button and sort dialog, registers with EventBus, and then
 * starts the first load. Every load or refresh result goes through bindData, which updates the
 * status view, ends the refresh and fills the adapter. Search text, sort picks and two EventBus
 * events all go back to the same view model, through filter or refresh. When isResource is "yes",
 * a tap posts the chosen client and finishes the activity instead of opening client detail.
 */
package com.dalrerel.cloudcoach.client.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.adapter.ClientWeekAdapter
import com.dalrerel.cloudcoach.client.model.ClientItem
import com.dalrerel.cloudcoach.client.viewmodel.ClientWeekListViewModel
import com.dalrerel.cloudcoach.comm.activity.BaseListActivity
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.LoadListView
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.comm.viewmodel.CommFilterViewModel
import com.dalrerel.cloudcoach.im.widget.LoadingDialog
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.widget.RecycleViewDivider
import com.dalrerel.cloudcoach.widget.SmallTextView
import com.dalrerel.cloudcoach.widget.StatusView
import com.dalrerel.cloudcoach.widget.filterview.FilterView
import com.dalrerel.cloudcoach.widget.filterview.SortDesc
import com.dalrerel.cloudcoach.widget.filterview.SortDialog
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Open so that subclasses can replace getViewModelMethod, refreshData or OnClientRefresh. Every
 * other path that reaches the view model goes through getViewModelMethod.
 */
open class ClientWeekFragment : BaseFragment(), SortDialog.SortListenner, RefreshListView<ClientItem>,
    LoadListView<ClientItem> {

    /**
     * Created lazily by getViewModelMethod and cached here. initView assigns it through that
     * method, so an override can supply a different model.
     */
    protected var clientListViewModel: ClientWeekListViewModel? = null
    private var adapter: ClientWeekAdapter?= null

    /**
     * Holds the key of the last client sort picked, as a string. onSort copies it into the view
     * model before refreshing.
     */
    private var order: String = "0"

    private var sortDialog: SortDialog? = null

    /**
     * Read only once, in initView, to choose the click handler, so it must be set before the view
     * is created. Only the exact value "yes" turns on resource mode.
     */
    var isResource: String?= null

    override fun getLayoutId(): Int {
        return R.layout.ch_client_week_fragment
    }

    /**
     * Marks the status view as failed and ends the refresh as unsuccessful. Unlike refreshFail, it
     * leaves the loading dialog alone.
     */
    override fun loadFail(t: String?) {
        requireView().findViewById<StatusView>(R.id.statusView).onFail()
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh(false)
    }

    /**
     * Dismisses the LoadingDialog that refreshData shows, so a failed refresh does not leave it on
     * screen.
     */
    override fun refreshFail(t: String?) {
        requireView().findViewById<StatusView>(R.id.statusView).onFail()
        LoadingDialog.getInstance().dismiss();
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh(false)
    }

    override fun loadComplete(list: MutableList<ClientItem>?) {
        bindData(list)
    }

    override fun refreshComplete(list: MutableList<ClientItem>?) {
        LoadingDialog.getInstance().dismiss();
        bindData(list)
    }

    private fun bindData(list: MutableList<ClientItem>?) {
        // A null list is not treated as empty and falls through to the adapter. An empty list only
        // switches the status view, ends the refresh and returns, leaving the adapter's previous
        // rows in place.
        if (list?.isEmpty() == true) {
            requireView().findViewById<StatusView>(R.id.statusView).onEmpty()
            view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
            return
        }

        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
        view?.findViewById<StatusView>(R.id.statusView)?.onSuccess()
        // The cast only widens the element type to nullable, which is the type setDataList
        // expects.
        adapter?.setDataList(list as MutableList<ClientItem?>?)
        val act = activity
        // The view model is cast to CommFilterViewModel, so it must be one whenever the host
        // activity is a BaseListActivity.
        if (act is BaseListActivity) act.onLoadDataEnd(getViewModelMethod() as CommFilterViewModel)
    }

    override fun startLoad() {
        loadFirst()
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<StatusView>(R.id.statusView).bindView(this)
        // Needed for the two @Subscribe refresh handlers below to receive events.
        EventBus.getDefault().register(this)

        clientListViewModel = getViewModelMethod();

        adapter = ClientWeekAdapter(requireActivity())

        val linearLayoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.listView)?.layoutManager = linearLayoutManager
        requireView().findViewById<RecyclerView>(R.id.listView)?.adapter = adapter
        val dividerColor = ContextCompat.getColor(requireActivity(), R.color.line_color)
        requireView().findViewById<RecyclerView>(R.id.listView)?.addItemDecoration(
            RecycleViewDivider(requireActivity(), LinearLayoutManager.HORIZONTAL, 1, dividerColor)
        )
        // In resource mode a tap hands the picked client back and closes the screen
        if (isResource == "yes") {
            adapter?.setOnItemClick(object : BaseAdapter.OnItemClick {
                override fun onItemClick(view: View, position: Int) {
                    // The position indexes the adapter's current dataList, which may already be a
                    // filtered list.
                    val item = adapter?.dataList?.get(position)
                    EventBus.getDefault().post(Event.ResourceOnClientItem(item!!))
                    getActivity()?.finish()
                }
            })
        } else {
            adapter?.setOnItemClick(object : BaseAdapter.OnItemClick {

                override fun onItemClick(view: View, position: Int) {
                    var item: ClientItem? = null
                    // If the adapter or its list is missing, item stays null and gotoClientDetail
                    // receives a null id.
                    if (adapter != null && adapter?.dataList != null) {
                        item = adapter?.dataList?.get(position)
                    }
                    AppManager.gotoClientDetail(item?.id)
                }
            })
        }
        // A pull-to-refresh calls refresh directly, without the blocking dialog that refreshData
        // shows.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setOnRefreshListener { getViewModelMethod()?.refresh() }

        requireView().findViewById<EditText>(R.id.editSearch).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Runs on every change. For example, typing "a" shows the clear button and filters
                // by "a", while clearing the box hides the button and filters by "".
                val empty = TextUtils.isEmpty(s.toString())
                if (!empty) {
                    requireView().findViewById<ImageView>(R.id.deleteButton).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<ImageView>(R.id.deleteButton).visibility = View.GONE
                }
                getViewModelMethod()?.filter(s.toString())
            }
        })
        val deleteButton: ImageView = requireView().findViewById(R.id.deleteButton)
        // Setting empty text fires afterTextChanged, which hides the button and resets the filter.
        deleteButton.setOnClickListener { v: View? -> requireView().findViewById<EditText>(R.id.editSearch).setText("") }

        val mSortButton = requireView().findViewById<SmallTextView>(R.id.sortText)
        mSortButton?.setOnClickListener {
            val sortDialog = getSortDialog()
            // The popup is anchored to the sortButton view, although the click listener sits on
            // sortText.
            sortDialog.show(requireView().findViewById(R.id.sortButton), -3, -8)
        }

        startLoad()

    }

    /**
     * The view model is built with this fragment as its callback target, and the same instance is
     * returned on later calls.
     */
    open fun getViewModelMethod(): ClientWeekListViewModel? {
        if (clientListViewModel == null) {
            clientListViewModel = ClientWeekListViewModel(this)
        }
        return clientListViewModel
    }

    /**
     * The dialog shown here is dismissed in refreshComplete or refreshFail.
     */
    open fun refreshData() {
        LoadingDialog.getInstance(activity).show()
        getViewModelMethod()?.refresh()
    }

    /**
     * Puts the status view into its loading state, then calls refresh and loadData in turn. Their
     * results come back through refreshComplete and loadComplete, and both lead to bindData.
     */
    private fun loadFirst() {
        view?.findViewById<StatusView>(R.id.statusView)?.onLoad()
        getViewModelMethod()?.refresh()
        getViewModelMethod()?.loadData()
    }

    /**
     * Delivered on the main thread. It triggers a plain refresh with no loading dialog, as does
     * the detail event below.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun OnClientRefresh(event: Event.OnClientRefresh ) {
        getViewModelMethod()?.refresh()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnClientDetailRefresh(event: Event.OnClientDetailRefresh ) {
        getViewModelMethod()?.refresh()
    }

    /**
     * The dialog is created once and reused. The dismiss listener and the sort listener are set
     * again on every call.
     */
    private fun getSortDialog(): SortDialog {
        if (sortDialog == null) {
            sortDialog = SortDialog(requireActivity(), FilterView.CLIENT_SORT)
        }
        sortDialog?.setOnDismissListener { setSortStatus() }
        sortDialog?.addSortlistener(this)
        return sortDialog!!
    }

    /**
     * Resets the sort label to the normal title color only when no sort is active, and leaves its
     * color unchanged otherwise.
     */
    private fun setSortStatus() {
        if (sortDialog == null || !sortDialog!!.hasSortState()) {
            val mSort: SmallTextView? = view?.findViewById(R.id.sortText)
            mSort?.setTextColor(requireActivity().resources.getColor(R.color.first_title_color))
        }
    }

    /**
     * Ignores sort items from other dialog types. For a client sort with key 2, order becomes "2",
     * is stored in the view model, and refreshData reloads the list behind the loading dialog.
     */
    override fun onSort(sortItem: SortDesc) {
        if (sortItem.dialogType == FilterView.CLIENT_SORT) {
            order = sortItem.key.toString()
            getViewModelMethod()?.order = order
            refreshData()
        }
    }

}
