/*
 * Shows a searchable, pull-to-refresh list of client link entries and opens the clue detail screen
 * for a tapped row. GetClientLinkListViewModel loads and filters the data. It reports back through
 * the RefreshListView and LoadListView callbacks, which update the StatusView, the
 * SmartRefreshLayout and the adapter. initView wires up the widgets and ends with startLoad, which
 * passes activityId and linkId to the view model. Set both properties before the view is created,
 * or the first load will not see them.
 */
package com.dalrerel.cloudcoach.act.fragment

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
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.act.activity.GetClientClueDetailActivity
import com.dalrerel.cloudcoach.act.adapter.GetClientLinkListAdapter
import com.dalrerel.cloudcoach.act.model.GetClientLinkListEntity
import com.dalrerel.cloudcoach.act.viewmodel.GetClientLinkListViewModel
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.LoadListView
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.im.widget.LoadingDialog
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.RecycleViewDivider
import com.dalrerel.cloudcoach.widget.StatusView
import com.dalrerel.cloudcoach.widget.WrapContentLinearLayoutManager
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class GetClientLinkFragment : BaseFragment(), RefreshListView<GetClientLinkListEntity>, LoadListView<GetClientLinkListEntity> {
    private var adapter: GetClientLinkListAdapter? = null
    /**
     * Read only in loadFirst, so a later change has no effect until startLoad runs again.
     */
    var activityId: String? = null
    var linkId: String? = null

    /**
     * Created on first use, with this fragment as its BaseView, so load and refresh results come
     * back to the callbacks below.
     */
    val viewModel by lazy {
        GetClientLinkListViewModel(this as BaseView)
    }

    /**
     * After the first load shows its rows, a refresh is requested straight away; its result
     * arrives through refreshComplete or refreshFail.
     */
    override fun loadComplete(list: MutableList<GetClientLinkListEntity>?) {
        onLoadListEnd(list)

        viewModel.refresh()
    }

    override fun refreshComplete(list: MutableList<GetClientLinkListEntity>?) {
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh(true)
        onLoadListEnd(list)
    }

    /**
     * Unlike refreshFail, this leaves the StatusView in the loading state that loadFirst set, and
     * only shows the message and stops the spinner.
     */
    override fun loadFail(t: String?) {
        AppManager.showCommDialogMessage(activity, t)
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh(false)
    }

    override fun refreshFail(t: String?) {
        requireView().findViewById<StatusView>(R.id.statusView).onFail()
        AppManager.showCommDialogMessage(activity, t)
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh(false)
    }

    private fun onLoadListEnd(list: MutableList<GetClientLinkListEntity>?) {

        // Only a non-null empty list counts as empty, and then the adapter keeps its previous
        // rows. A null list falls through to onSuccess and is passed to the adapter as is.
        val empty: Boolean = list != null && list.isEmpty()
        if (empty) {
            requireView().findViewById<StatusView>(R.id.statusView).onEmpty()
            return
        }

        view?.findViewById<StatusView>(R.id.statusView)?.onSuccess()
        adapter?.setDataList(list)
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_get_client_link_list_fragment
    }

    /**
     * The view parameter is ignored; every lookup goes through the fragment's own root view.
     */
    override fun initView(view: View?, savedInstanceState: Bundle?) {
        requireView().findViewById<StatusView>(R.id.statusView).bindView(this)
        val activity = requireActivity()
        adapter = GetClientLinkListAdapter(activity)
        val linearLayoutManager = WrapContentLinearLayoutManager(
                requireActivity(), LinearLayoutManager.VERTICAL, false)
        this.view?.findViewById<RecyclerView>(R.id.listView)?.layoutManager = linearLayoutManager

        this.view?.findViewById<RecyclerView>(R.id.listView)?.adapter = adapter
        this.view?.findViewById<RecyclerView>(R.id.listView)?.addItemDecoration(RecycleViewDivider(
                requireActivity(), LinearLayoutManager.HORIZONTAL, 1, ContextCompat.getColor(requireActivity(), R.color.line_color)))

        adapter?.setOnItemClick(object : BaseAdapter.OnItemClick {
            override fun onItemClick(view: View, position: Int) {
                // If the adapter has no data list, both the entity and clue_id are null, and the
                // detail screen opens with a null ID.
                val getClientLinkListEntity: GetClientLinkListEntity? = adapter?.dataList?.get(position)
                val bundle = Bundle()

                bundle.putString(Constants.ID, getClientLinkListEntity?.clue_id)
                ActivityUtils.startActivity(bundle, GetClientClueDetailActivity::class.java, 0, 0)
            }
        })

        // Pull-to-refresh reloads without the loading dialog that refreshData shows.
        this.view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setOnRefreshListener {
            viewModel.refresh()
        }

        requireView().findViewById<EditText>(R.id.editSearch).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // The clear button shows only while there is text. The query goes to the view
                // model on every change, including when it becomes empty.
                val b = TextUtils.isEmpty(s.toString())

                if (!b) {
                    requireView().findViewById<ImageView>(R.id.deleteButton).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<ImageView>(R.id.deleteButton).visibility = View.GONE
                }

                viewModel.filter(s.toString())
            }
        })

        requireView().findViewById<ImageView>(R.id.deleteButton).setOnClickListener {
            // setText fires the watcher above, which already hides the button and filters with an
            // empty query; the next line filters again.
            requireView().findViewById<EditText>(R.id.editSearch).setText("")
            viewModel.filter("")
        }

        startLoad()
    }


    /**
     * Reload entry point for other callers: it shows the loading dialog, then refreshes without
     * putting the StatusView back into its loading state.
     */
    fun refreshData() {
        LoadingDialog.getInstance(activity).show()
        viewModel.refresh()
    }

    override fun startLoad() {
        loadFirst()
    }

    /**
     * The IDs are copied into the view model just before loadData, so the request uses their
     * current values.
     */
    private fun loadFirst() {
        view?.findViewById<StatusView>(R.id.statusView)?.onLoad()
        viewModel.setActivityid(activityId)
        viewModel.setLinkid(linkId)
        viewModel.loadData()
    }
}
