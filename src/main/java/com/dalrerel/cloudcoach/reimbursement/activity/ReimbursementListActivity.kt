/*
 * Shows a pull-to-refresh, load-more list of reimbursement records for one form. The form key and
 * title come from the launching intent. Refresh calls the view model's firstPage and load-more
 * calls nextPage; results come back through loadComplete or loadFail. The response's column
 * definitions, minus the "id" column, and its rows are handed to the adapter. Tapping a row opens
 * the detail screen for that row's id, the right button opens ReimbursementActivity for the same
 * form, and a refresh-list event reloads the first page.
 */
package com.dalrerel.cloudcoach.reimbursement.activity

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.adapter.BaseMapAdapter
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.ReimbursementListView
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.reimbursement.adapter.ReimbursementListAdapter
import com.dalrerel.cloudcoach.reimbursement.viewmodel.ReimbursementListViewModel
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ReimbursementListActivity: BaseActivity(), ReimbursementListView<Any?> {

    /**
     * Built lazily with this activity as its view, so its page requests report back through
     * loadComplete and loadFail.
     */
    private val viewModel: ReimbursementListViewModel by lazy { ReimbursementListViewModel(this) }
    private val adapter: ReimbursementListAdapter by lazy { ReimbursementListAdapter(this) }
    private var form_key: String = ""
    private var title_name: String = ""

    /**
     * Both finish calls run because the same callback ends either a pull-to-refresh or a
     * load-more, and only the active one needs stopping.
     */
    override fun loadComplete(map: HashMap<String, Any>?) {
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(true)
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(true)
        // The response must hold a "data" map containing "list" and a top-level "cols" list; a
        // null map or another shape throws here.
        val data = map!!["data"] as HashMap<*, *>
        @Suppress("UNCHECKED_CAST")
        val list: ArrayList<HashMap<String, Any>> =
            data["list"] as ArrayList<HashMap<String, Any>>
        @Suppress("UNCHECKED_CAST")
        val cols: ArrayList<HashMap<String, Any>> =
            map["cols"] as ArrayList<HashMap<String, Any>>
        // The "id" column is dropped only from display; rows keep their "id" value, which the item
        // click reads.
        val filteredCols = ArrayList<HashMap<String, Any>>()
        for (col in cols) {
            if(col["field"] as? String == "id") {
                continue
            }
            filteredCols.add(col)
        }
        adapter.cols = filteredCols
        // An empty result still replaces the adapter's data, so a refresh that returns nothing
        // clears the old rows.
        if (list.isNotEmpty()) {
            adapter.setMapDataList(list)
        } else {
            adapter.setMapDataList(ArrayList())
        }
    }

    /**
     * Shows the failure text, then stops whichever loading indicator is running so the list does
     * not stay stuck.
     */
    override fun loadFail(t: String?) {
        ToastUtils.alert(this, t)
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(true)
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(true)
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ClickImageView>(R.id.backButton).visibility = View.VISIBLE
        findViewById<ClickImageView>(R.id.backButton).setOnClickListener {
            finish()
        }
        findViewById<NormalTextView>(R.id.rightButton).visibility = View.VISIBLE
        findViewById<ClickImageView>(R.id.filterImageView).visibility = View.GONE
        findViewById<NormalTextView>(R.id.rightButton).setOnClickListener {
            val bundle = Bundle()
            bundle.putString(Constants.FORM_KEY, form_key)
            bundle.putString(Constants.SEND_NAME, title_name)
            ActivityUtils.startActivity(bundle, ReimbursementActivity::class.java, 0, 0)
        }
        findViewById<ClickImageView>(R.id.backButton).setOnClickListener { finish() }

        val layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.listView)?.layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.listView)?.adapter = adapter
        findViewById<RecyclerView>(R.id.listView)?.addItemDecoration(
            DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        )
        adapter.setOnItemClick(object : BaseMapAdapter.OnItemClick {
            override fun onItemClick(v: View, position: Int) {
                // If the row has no "id", toString turns null into the text "null" for the detail
                // screen.
                val item: HashMap<String, Any>? = adapter.mapDataList?.get(position)
                val b = Bundle()
                b.putString(Constants.ID, item?.get("id").toString())
                b.putString(Constants.FORM_KEY, form_key)
                b.putString(Constants.SEND_NAME, title_name)
                ActivityUtils.startActivity(
                    b,
                    ReimbursementDetailActivity::class.java,
                    0,
                    0
                )

            }
        })

        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            loadFirst()
        }
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            viewModel.nextPage()
        }
        // getData must run before startLoad so the view model has form_key before the first page
        // is requested.
        getData()
        startLoad()
    }

    private fun getData() {
        val intentObj = intent
        val intent = intentObj.extras
        // A missing extra becomes the string "null" through Any?.toString, not an empty string.
        form_key = intent?.getString(Constants.FORM_KEY).toString()
        title_name = intent?.getString(Constants.SEND_NAME).toString()
        findViewById<NormalTextView>(R.id.titleBar).text = title_name
        viewModel.form_key = form_key
    }

    override fun getLayoutId(): Int =
        R.layout.ch_reimbursement_list

    override fun startLoad() {
        loadFirst()
    }

    private fun loadFirst() {
        viewModel.firstPage()
    }

    //  刷新列表
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun ReimbursementDetailRefreshList(e: Event.ReimbursementDetailRefreshList) {
        // Runs on the main thread when a refresh-list event arrives and reloads the list from page
        // one.
        loadFirst()
    }
}
