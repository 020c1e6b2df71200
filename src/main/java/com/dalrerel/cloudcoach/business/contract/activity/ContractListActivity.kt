/*
 * Shows a searchable, filterable, paged list of contracts and hands each page request to
 * ContractListViewModel, which reports back through this activity's PageView callbacks. Typing in
 * the search box, pull to refresh, a returned filter result and an EventBus refresh event all set
 * fields on the view model and call firstPage; load more calls nextPage. The callbacks then update
 * the adapter's list, the refresh layout and the status view. searchList keeps the last filter map
 * so the filter screen can be reopened with it.
 */
package com.dalrerel.cloudcoach.business.contract.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager

import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.business.contract.adapter.ContractAdapter
import com.dalrerel.cloudcoach.business.contract.model.ContractDataEntity
import com.dalrerel.cloudcoach.business.contract.viewmodel.ContractListViewModel
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.PageView
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.ToastUtil

import kotlinx.android.synthetic.main.ch_contract_list_activity.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ContractListActivity : BaseActivity(), PageView<ContractDataEntity.ListEntity> {

    companion object {
        /**
         * Request code passed to startActivityForResult for the filter screen and checked again in
         * onActivityResult to recognise its result.
         */
        const val CONTRACT_FILTER = 1
    }

    /**
     * Lazy, so it is built on first use inside initView; it receives this activity, which is the
     * PageView its results are delivered to.
     */
    private val viewModel by lazy { ContractListViewModel(this) }
    private val adapter by lazy { ContractAdapter(this) }
    var manager: LinearLayoutManager? = null

    /**
     * Last filter criteria; starts empty and is replaced by the map the filter screen returns,
     * read by the keys department, status, startamount, endamount, starttime and endtime.
     */
    private var searchList: HashMap<String, Any> = hashMapOf()

    override fun getLayoutId(): Int = R.layout.ch_contract_list_activity

    override fun initView(savedInstanceState: Bundle?) {
        backButton.visibility = View.VISIBLE
        titleBar.text = "合同列表"
        filterImageView.visibility = View.VISIBLE
        rightButton.visibility = View.VISIBLE
        filterImageView.setOnClickListener {
            val bundle = Bundle().apply {
                // HashMap is Serializable, so the current criteria travel in the bundle and the
                // filter screen can start from them.
                putSerializable(Constants.FILTER_DATA_KEY, searchList)
            }
            val intent = Intent().apply {
                setClass(this@ContractListActivity, ContractCommFilterActivity::class.java)
                putExtras(bundle)
            }
            startActivityForResult(intent, CONTRACT_FILTER)
        }

        rightButton.setOnClickListener {
            // Opens the contract creation screen, passing 0 for both animation arguments.
            ActivityUtils.startActivity(CreatContractActivity::class.java, 0, 0)
        }

        // 后退
        backButton.setOnClickListener {
            finish()
        }

        editSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {

                if (!TextUtils.isEmpty(editable.toString())) {
                    deleteButton.visibility = View.VISIBLE
                } else {
                    deleteButton.visibility = View.GONE
                }
                // Each text change reruns the query from the first page with the whole current
                // text, including an empty string after clearing.
                viewModel.searchstr = editable.toString()
                viewModel.firstPage()
            }

            override fun beforeTextChanged(
                charSequence: CharSequence?,
                i: Int, i1: Int, i2: Int
            ) {

            }

            override fun onTextChanged(
                charSequence: CharSequence?,
                i: Int, i1: Int, i2: Int
            ) {

            }
        })

        deleteButton.setOnClickListener {
            // Setting empty text fires afterTextChanged, which hides this button and reloads the
            // first page.
            editSearch.setText("")
        }

        manager = LinearLayoutManager(this@ContractListActivity)
        manager?.orientation = LinearLayoutManager.VERTICAL
        dataListView.addItemDecoration(
            DividerItemDecoration(
                this@ContractListActivity,
                DividerItemDecoration.VERTICAL
            )
        )
        dataListView.layoutManager = manager
        dataListView.adapter = adapter

        refreshView.setOnRefreshListener { viewModel.firstPage() }
        refreshView.setOnLoadMoreListener { viewModel.nextPage() }

        adapter.setOnItemClick(object : BaseAdapter.OnItemClick {
            override fun onItemClick(view: View, position: Int) {
                // position indexes the same dataList the adapter shows; if that list is null, the
                // item and the id passed on are null too.
                var item = adapter.dataList?.get(position)
                AppManager.gotoContractDetail(item?.getCommId())
            }
        })

        // Starts the refresh animation, which runs the refresh listener, so the first load goes
        // through viewModel.firstPage.
        refreshView.autoRefresh()
    }

    override fun onUpPageSuccess(t: List<ContractDataEntity.ListEntity>?) {
        // Only marks the status view as successful; the list is left as it is.
        statusView.onSuccess()
    }

    override fun onNextPageSuccess(t: List<ContractDataEntity.ListEntity>?) {
        // Stops the load-more indicator, then appends the page and redraws the whole list.
        refreshView.finishLoadMore(true)
        if (t != null) {
            adapter.dataList?.addAll(t)
        }
        adapter.notifyDataSetChanged()
    }

    override fun onFirstPageSuccess(t: List<ContractDataEntity.ListEntity>?) {
        refreshView.finishRefresh(true)
        // Both indicators are finished because a first-page load can overlap an active refresh or
        // load-more gesture.
        refreshView.finishLoadMore(true)
        // On an empty result the empty state is shown only when viewModel.isFirst is set;
        // otherwise the current rows stay on screen.
        if (t == null || t.isEmpty()) {
            if (viewModel.isFirst) {
                statusView?.onEmpty()
            }
        } else {

            if (viewModel.isFirst) {
                // When isFirst is set, the adapter's list is replaced outright; in the other case
                // the rows are appended and the list is redrawn.
                adapter.dataList = t
            } else {
                adapter.dataList?.addAll(t)
                adapter.notifyDataSetChanged()
            }
            statusView?.onSuccess()
        }

    }

    override fun onFail(t: String?) {
        // Failure stops both indicators in their failed state and shows the message as a short
        // toast.
        refreshView.finishRefresh(false)
        refreshView.finishLoadMore(false)
        ToastUtil.showShortToast(t)
    }

    override fun onLoadFail(t: String?) {

    }

    override fun loadDepartSuccess(t: List<ContractDataEntity.ListEntity>?) {

    }

    /**
     * Runs on the main thread when another screen posts this event, reloading from the first page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnBackRefreshContractItem(event: Event.OnBackRefreshContractItem) {
        viewModel.firstPage()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only RESULT_OK is handled, so cancelling the filter screen keeps the current criteria
        // and list.
        when (resultCode) {
            RESULT_OK -> {
                if (requestCode == CONTRACT_FILTER) {
                    var map = data?.extras?.get(Constants.FILTER_DATA_KEY) as HashMap<String, Any>?
                    if (map != null) {
                        searchList = map
                        // A missing key becomes "" and any other value is stored through
                        // toString().
                        var department = map["department"] ?: ""
                        var status = map["status"] ?: ""
                        var startamount = map["startamount"] ?: ""
                        var endamount = map["endamount"] ?: ""
                        var starttime = map["starttime"] ?: ""
                        var endtime = map["endtime"] ?: ""
                        viewModel.apply {
                            // Both branches give the same fields for absent keys: for example, the
                            // map {status=2} sets status to "2" and the other five to "", and an
                            // empty map sets all six to "".
                            if (map.size != 0) {
                                viewModel.department = department.toString()
                                viewModel.status = status.toString()
                                viewModel.startamount = startamount.toString()
                                viewModel.endamount = endamount.toString()
                                viewModel.starttime = starttime.toString()
                                viewModel.endtime = endtime.toString()
                            } else {
                                viewModel.department = ""
                                viewModel.status = ""
                                viewModel.startamount = ""
                                viewModel.endamount = ""
                                viewModel.starttime = ""
                                viewModel.endtime = ""
                            }
                            // Runs after the fields are set, so the new first page uses the new
                            // criteria.
                            firstPage()
                        }
                    }
                }
            }
        }
    }
}
