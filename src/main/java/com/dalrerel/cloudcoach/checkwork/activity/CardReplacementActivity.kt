/*
 * Shows the user's attendance records so one can be picked for a card-replacement request, using
 * CheckWorkHistoryViewModel and WorkHistoryAdapter. initView sets up the title and list, then
 * loadFirst shows the loading state and requests one page. On success the records go to the
 * adapter, and on failure the status view switches. The next-page and other paging callbacks have
 * empty bodies, so only the first page is displayed.
 */
package com.dalrerel.cloudcoach.checkwork.activity

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.checkwork.adapter.WorkHistoryAdapter
import com.dalrerel.cloudcoach.checkwork.model.WorkData
import com.dalrerel.cloudcoach.checkwork.viewmodel.CheckWorkHistoryViewModel
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.view.PageView
import kotlinx.android.synthetic.main.ch_activity_card_replacement.*

/**
 * Describe:  补卡申请
 */
class CardReplacementActivity : BaseActivity(), PageView<Any> {
    private val viewModel: CheckWorkHistoryViewModel by lazy {
        CheckWorkHistoryViewModel(this)
    }
    private val adapter: WorkHistoryAdapter by lazy {
        WorkHistoryAdapter(this)
    }

    override fun initView(savedInstanceState: Bundle?) {
        backButton.visibility=View.VISIBLE
        backButton.setOnClickListener {
            finish()
        }
        titleBar.text = "补卡申请"
        backButton.setOnClickListener {
            finish()
        }
        listView.layoutManager = LinearLayoutManager(this)
        listView.adapter = adapter
        // There is no refresh layout on this screen, so this is the only load and it runs once per
        // initView.
        loadFirst()
    }
    private fun loadFirst() {
        // Shows the loading state before the request; onFirstPageSuccess or onFail replaces it.
        statusView?.onLoad()
        viewModel.firstPage()
    }
    override fun getLayoutId(): Int {
        return R.layout.ch_activity_card_replacement
    }

    override fun onFirstPageSuccess(t: List<Any>?) {
        statusView.onSuccess()
        // The view is declared as PageView<Any>, so the list is cast to WorkData.ListDTO items
        // before it goes to the adapter.
        adapter.setDataList(t as List<WorkData.ListDTO>?)
    }

    override fun onNextPageSuccess(t: List<Any>?) {
    }

    override fun onUpPageSuccess(t: List<Any>?) {
    }

    override fun onFail(t: String?) {
        // Only the status view changes here because no refresh or load-more indicator needs to be
        // closed.
        statusView.onFail()
    }

    override fun onLoadFail(t: String?) {
    }

    override fun loadDepartSuccess(t: List<Any>?) {
    }
}
