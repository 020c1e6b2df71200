/*
 * Shows a contact list that can be searched and paged, with pull-to-refresh and load-more.
 * initView wires the RecyclerView, the group-header decoration, the search box and the refresh
 * layout, then starts the first load. The lazily created ContactListViewModel fetches the data and
 * reports back through onFirstPageSuccess, onNextPageSuccess and onFail. Search and clear set the
 * view model's keyword and then reload page one. EventBus contact events call autoRefresh(), which
 * runs the refresh listener and so calls viewModel.refresh().
 */
package com.dalrerel.cloudcoach.contact.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.adapter.SuspensionDecoration
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.NewPageView
import com.dalrerel.cloudcoach.contact.adapter.ClientContactAdapter
import com.dalrerel.cloudcoach.contact.model.ContactListEntity
import com.dalrerel.cloudcoach.contact.viewmodel.ContactListViewModel
import com.dalrerel.cloudcoach.im.widget.LoadingDialog
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.widget.RecycleViewDivider
import com.dalrerel.cloudcoach.widget.StatusView
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

open class ContactFragment : BaseFragment(), NewPageView<ContactListEntity.DataDTO.ListDTO> {
    var listViewModel: ContactListViewModel? = null
    /**
     * Creates one ContactListViewModel on first access and keeps it in listViewModel, so every
     * caller shares the same keyword and paging state. Subclasses may override it to supply a
     * different instance.
     */
    open val viewModel: ContactListViewModel?
        get() {
            if (listViewModel == null) {
                listViewModel = ContactListViewModel(this)
            }
            return listViewModel
        }
    var adapter: ClientContactAdapter? = null
    private var groupDecoration: SuspensionDecoration? = null
    private var layoutManger: LinearLayoutManager? = null
    override fun getLayoutId(): Int {
        return R.layout.ch_contact_fragment
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        // Registers this fragment so the two @Subscribe methods below receive contact refresh
        // events on the main thread.
        EventBus.getDefault().register(this)
        val statusView = requireView().findViewById<StatusView>(R.id.statusView)
        statusView.bindView(this)
        adapter = ClientContactAdapter(requireActivity())
        // Vertical scrolling is always reported as possible, whatever LinearLayoutManager's own
        // check would return.
        layoutManger = object : LinearLayoutManager(activity) {
            override fun canScrollVertically(): Boolean {
                return true
            }
        }
        val listView = getView()?.findViewById<RecyclerView>(R.id.listView)
        listView?.layoutManager = layoutManger
        getView()?.findViewById<RecyclerView>(R.id.listView)?.adapter = adapter
        // The decoration starts with an empty list. Title height 35dp and font size 14sp are
        // turned into pixels with the current display metrics, so 35dp at density 2.0 gives 70px.
        groupDecoration = SuspensionDecoration(activity, ArrayList())
        getView()?.findViewById<RecyclerView>(R.id.listView)?.addItemDecoration(groupDecoration!!
                .setmTitleHeight(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        35f, resources.displayMetrics).toInt())
                .setColorTitleBg(requireActivity().resources.getColor(R.color.main_back_color))
                .setTitleFontSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14f, resources.displayMetrics).toInt())
                .setColorTitleFont(requireActivity().resources.getColor(R.color.first_title_color)))
        getView()?.findViewById<RecyclerView>(R.id.listView)?.addItemDecoration(
                RecycleViewDivider(requireActivity(), LinearLayoutManager.HORIZONTAL, 2, ContextCompat.getColor(requireActivity(), R.color.line_color)))

        adapter?.setOnItemClick(object : BaseAdapter.OnItemClick {
            override fun onItemClick(view: View, position: Int) {
                // The clicked position indexes adapter.dataList directly. The detail screen gets
                // both the row's id and its clientId, and both are null if the lookup gives null.
                val dto: ContactListEntity.DataDTO.ListDTO? = adapter?.dataList?.get(position)
                AppManager.gotoContactDetail(dto?.id, dto?.clientId)
            }
        })
        // Every pull-to-refresh, including those started by autoRefresh() in this class, goes to
        // viewModel.refresh().
        getView()?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setOnRefreshListener {
            viewModel?.refresh()
        }
        // Load-more asks the view model for the following page, passing true.
        getView()?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setOnLoadMoreListener {
            viewModel?.nextPage(true)
        }

        var textWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // The clear button shows only while the search box holds text. An empty box hides it
            // with GONE, so it takes no space.
            override fun afterTextChanged(s: Editable?) {
                val isEmpty = TextUtils.isEmpty(s.toString())
                if (!isEmpty) {
                    requireView().findViewById<ImageView>(R.id.deleteButton).visibility = View.VISIBLE
                } else {

                    requireView().findViewById<ImageView>(R.id.deleteButton).visibility = View.GONE
                }
            }

        }
        requireView().findViewById<EditText>(R.id.editSearch).addTextChangedListener(textWatcher)

        // Clearing resets both the box and the view model's keyword before reloading, so the next
        // first page is requested without a keyword.
        requireView().findViewById<ImageView>(R.id.deleteButton).setOnClickListener { v ->
            requireView().findViewById<EditText>(R.id.editSearch).setText("")
            viewModel?.keyword = ""
            refreshData()
        }
        // The search is applied only when the button is pressed. Typing alone never changes the
        // keyword.
        requireView().findViewById<Button>(R.id.searchButton).setOnClickListener { v ->
            val searchString = requireView().findViewById<EditText>(R.id.editSearch).text.toString()
            viewModel?.keyword = searchString
            refreshData()
        }
        startLoad()
    }


    /**
     * Shows a loading dialog and requests page one with true. loadFirst instead shows the
     * StatusView loading state and passes false.
     */
    fun refreshData() {
        LoadingDialog.getInstance(activity).show()
        viewModel?.firstPage(true)
    }

    fun refresh() {
        // The isCreated check keeps requireView() from being called before the view exists.
        if (isCreated) {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        }
    }


    private fun loadFirst() {
        view?.findViewById<StatusView>(R.id.statusView)?.onLoad()
        viewModel?.firstPage(false)
    }

    override fun startLoad() {
        loadFirst()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnContactRefresh(event: Event.OnContactRefresh) {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnContactDetailRefresh(event: Event.OnContactDetailRefresh) {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
    }

    /**
     * On failure both the refresh and the load-more animations are ended as unsuccessful, so the
     * layout does not stay spinning.
     */
    override fun onFail(t: String?) {
        requireView().findViewById<StatusView>(R.id.statusView).onFail()
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(false)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(false)
    }

    override fun onFirstPageSuccess(t: MutableList<ContactListEntity.DataDTO.ListDTO>?) {
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh(true)
        // Only a non-null empty list shows the empty state. A null list takes the else branch and
        // is passed to setDataList.
        if (t?.isEmpty() == true) {
            requireView().findViewById<StatusView>(R.id.statusView).onEmpty()
        } else {
            view?.findViewById<StatusView>(R.id.statusView)?.onSuccess()
            setLoadMore()
            adapter?.setDataList(t)
            // Data shown so far came from the cache, so reload it
            if (viewModel?.readCacheData == true) {
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
            }
        }
    }

    /**
     * Any refresh or load-more still running when the fragment pauses is ended and marked as not
     * successful.
     */
    override fun onPause() {
        super.onPause()
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(false)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(false)
    }

    private fun setLoadMore() {
        // hasNextPage is compared with 1. Any other value, including null when there is no view
        // model, disables load-more.
        if (viewModel?.hasNextPage == 1) {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(true)
        } else {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)
        }
    }

    override fun onNextPageSuccess(t: MutableList<ContactListEntity.DataDTO.ListDTO>?) {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(true)
        // A null page appends nothing, but load-more availability is still recomputed from
        // hasNextPage.
        if (t != null) {
            adapter?.dataList?.addAll(t)
        }
        setLoadMore()
    }
}
