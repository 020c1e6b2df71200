/*
 * Shows a searchable, refreshable list of ActListEntity items and opens ActDetailActivity for the
 * tapped one. ActListViewModel is given this fragment as its view, so its results come back
 * through loadComplete, refreshComplete, loadFail and refreshFail. Each of those drives
 * statusView, the refresh layout and the adapter. Pull-to-refresh, refreshData and the
 * OnActListRefresh EventBus event all end in viewModel.refresh(). Every search-box edit calls
 * viewModel.filter with the current text. initView must run first, because it registers with
 * EventBus, binds statusView, creates the adapter and starts the first load.
 */
package com.dalrerel.cloudcoach.act.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.act.activity.ActDetailActivity
import com.dalrerel.cloudcoach.act.adapter.ActListAdapter
import com.dalrerel.cloudcoach.act.model.ActListEntity
import com.dalrerel.cloudcoach.act.viewmodel.ActListViewModel
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.LoadListView
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.im.widget.LoadingDialog
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.RecycleViewDivider
import com.dalrerel.cloudcoach.widget.WrapContentLinearLayoutManager
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import kotlinx.android.synthetic.main.ch_activity_list_fragment.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ActListFragment : BaseFragment(),
    RefreshListView<ActListEntity>, LoadListView<ActListEntity>{

    /**
     * Created in initView; until then every adapter?. call in the callbacks does nothing.
     */
    private var adapter: ActListAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.ch_activity_list_fragment
    }

    /**
     * Built on first access. Passing this fragment lets the view model report back through the
     * callback methods below.
     */
    val viewModel : ActListViewModel by lazy {
        return@lazy ActListViewModel(this)
    }
    /**
     * After the first load's list is shown, a refresh starts at once, so refreshComplete receives
     * a second result.
     */
    override fun loadComplete(list: List<ActListEntity>?) {
        onLoadListEnd(list)
        viewModel.refresh()
    }

    override fun refreshComplete(list: List<ActListEntity>?) {
        // view? is null once the fragment's view is gone, so finishing the refresh animation is
        // then skipped.
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh(true)

        onLoadListEnd(list)
    }

    /**
     * Unlike refreshFail, this leaves statusView as it is, so the loading state set in loadFirst
     * stays visible.
     */
    override fun loadFail(t: String?) {
        AppManager.showCommDialogMessage(activity, t)
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh(false)
    }

    override fun refreshFail(t: String?) {
        statusView.onFail()

        AppManager.showCommDialogMessage(activity, t)
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh(false)
    }

    /**
     * Only a non-null empty list shows the empty state, and the adapter keeps its old rows. A null
     * list takes the success path and sets the adapter's dataList to null. Three items show
     * success and replace the rows.
     */
    private fun onLoadListEnd(list: List<ActListEntity>?) {

        if (list != null && list.isEmpty()) {
            statusView.onEmpty()
            return
        }

        statusView?.onSuccess()

        adapter?.dataList = list
    }

    /**
     * The adapter must exist before its click listener is set. startLoad runs last, after every
     * view it touches is configured.
     */
    override fun initView(view: View, savedInstanceState: Bundle?) {
        EventBus.getDefault().register(this)

        statusView.bindView(this)

        adapter = ActListAdapter(requireActivity())
        val manager = WrapContentLinearLayoutManager(requireActivity(), RecyclerView.VERTICAL, false)
        listView?.layoutManager = manager
        listView?.adapter = adapter

        val color = ContextCompat.getColor(requireActivity(), R.color.line_color)
        listView?.addItemDecoration(RecycleViewDivider(requireActivity(), RecyclerView.HORIZONTAL, 1, color))

        adapter?.setOnItemClick(object : BaseAdapter.OnItemClick {
            override fun onItemClick(view: View, position: Int) {
                // position indexes the adapter's current dataList, which may be the filtered one.
                // A null entity puts a null id in the bundle.
                val entity = adapter?.dataList?.get(position)

                val bundle = Bundle()
                bundle.putString(Constants.ID, entity?.id)

                ActivityUtils.startActivity(bundle, ActDetailActivity::class.java, 0,0)
            }
        })

        refreshLayout?.setOnRefreshListener { viewModel.refresh() }

        // Runs on every edit, including one that clears the box, so the list is refiltered with an
        // empty string.
        editSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if(!TextUtils.isEmpty(s.toString())){
                    deleteButton.setVisibility(View.VISIBLE)
                } else {
                    deleteButton.setVisibility(View.GONE)
                }

                viewModel.filter(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        // setText("") already fires afterTextChanged, which hides this button and filters with "".
        // The explicit call then filters with "" a second time.
        deleteButton.setOnClickListener {
            editSearch.setText("")
            viewModel.filter("")
        }

        startLoad()
    }

    /**
     * Shows the loading dialog before refreshing. Nothing in this fragment dismisses it.
     */
    fun refreshData(){
        LoadingDialog.getInstance(activity).show()
        viewModel.refresh()
    }

    override fun startLoad() {
        loadFirst()
    }

    private fun loadFirst() {
        statusView?.onLoad()

        viewModel.loadData()
    }

    /**
     * Delivered on the main thread, so the refresh starts from the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnActListRefresh(event : Event.OnActListRefresh){
        viewModel.refresh()
    }
}
