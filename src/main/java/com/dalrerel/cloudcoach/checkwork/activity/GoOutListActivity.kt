/*
 * Shows a paged list of business-trip records, and its "申请" button opens GoOutEditActivity to
 * start a new one. The activity is the PageView of the GoOutListViewModel it creates. initView
 * sets up the list and gestures, then loads the first page. A first page replaces the adapter's
 * list and each next page is appended to it. An Event.OnUpdateGoOut event reloads the first page.
 */
package com.dalrerel.cloudcoach.checkwork.activity

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.checkwork.adapter.GoOutListAdapter
import com.dalrerel.cloudcoach.checkwork.model.GoOutListEntity
import com.dalrerel.cloudcoach.checkwork.viewmodel.GoOutListViewModel
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.PageView
import com.dalrerel.cloudcoach.im.utils.IntentUtils
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import kotlinx.android.synthetic.main.ch_go_out_list_activity.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class GoOutListActivity : BaseActivity(), PageView<GoOutListEntity.ListDTO> {
    private val viewModel : GoOutListViewModel by lazy { GoOutListViewModel(this) }
    private val adapter : GoOutListAdapter by lazy { GoOutListAdapter(this) }
    /**
     * Runs on the main thread, so the reload and the callbacks it triggers can touch views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateSuccess(event: Event.OnUpdateGoOut) {
        loadFirst()
    }

    override fun initView(savedInstanceState: Bundle?) {
        backButton.visibility = View.VISIBLE
        backButton.setOnClickListener {
            finish()
        }
        titleBar.setText("出差列表")
        rightButton.text = "申请"
        rightButton.visibility = View.VISIBLE
        // The button's compound drawables are cleared, so only its text shows.
        rightButton?.setCompoundDrawables(null,null,null,null)
        rightButton.setOnClickListener {
            // The edit screen gets an empty Bundle, so it opens with no existing record.
            IntentUtils.startActivity(this,Bundle(),GoOutEditActivity::class.java)
        }
        backButton.setOnClickListener {
            finish()
        }
        val layoutManager = LinearLayoutManager(this)
        listView?.layoutManager = layoutManager
        listView?.adapter = adapter
        listView?.addItemDecoration(DividerItemDecoration(this,DividerItemDecoration.VERTICAL))
        // A pull reloads page one, and a swipe past the end asks the view model for the next page.
        refreshLayout.setOnRefreshListener {
            loadFirst()
        }
        refreshLayout.setOnLoadMoreListener {
            viewModel.nextPage()
        }
        startLoad()
    }

    override fun startLoad() {
        loadFirst()
    }

    private fun loadFirst() {
        viewModel.firstPage()
    }


    override fun onFail(t: String?) {
        // Both spinners are finished as successful, and statusView switches to failed even when
        // rows are already loaded.
        refreshLayout.finishRefresh(true)
        refreshLayout.finishLoadMore(true)
        statusView.onFail()
    }

    override fun onUpPageSuccess(t: List<GoOutListEntity.ListDTO>?) {

    }

    override fun onFirstPageSuccess(t: List<GoOutListEntity.ListDTO>?) {
        // Success is set first and then replaced by the empty state for an empty page; a null page
        // is not counted as empty, because null?.isEmpty() == true is false.
        statusView.onSuccess()
        refreshLayout.finishRefresh(true)
        adapter.dataList = t
        if (t?.isEmpty() == true)
        statusView.onEmpty()
    }

    override fun onNextPageSuccess(t: List<GoOutListEntity.ListDTO>?) {
        refreshLayout.finishLoadMore(true)
        // An empty next page only shows a toast and leaves the list as it is; a null page does
        // nothing at all.
        if (t?.isEmpty() == true){
            ToastUtils.alert(this,"没有更多数据")
        }else{
            t?.let {
                // Skipped if the adapter's list is null, for example after a null first page.
                adapter.dataList?.addAll(it)
                adapter.notifyDataSetChanged()
            }
        }
    }

    override fun onLoadFail(t: String?) {
    }

    override fun loadDepartSuccess(t: List<GoOutListEntity.ListDTO>?) {
    }
    override fun getLayoutId(): Int {
        return R.layout.ch_go_out_list_activity
    }
}
