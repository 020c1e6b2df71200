/*
 * Lets the user pick competitors for a project and returns them to the caller. initView sets up a
 * vertical list with dividers backed by CompetitorListAdapter. It then reads the project ID and
 * asks SelectProjectCompetitorViewModel, which receives this activity as its RefreshListView, for
 * the list. refreshComplete fills the adapter, refreshFail shows the message as a toast, and the
 * confirm button returns the checked items.
 */
package com.dalrerel.cloudcoach.project.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.project.adapter.CompetitorListAdapter
import com.dalrerel.cloudcoach.project.model.Competitor
import com.dalrerel.cloudcoach.project.viewmodel.SelectProjectCompetitorViewModel
import com.dalrerel.cloudcoach.utils.Constants

import java.io.Serializable

import kotlinx.android.synthetic.main.ch_select_project_compepitor_dialog.*

class SelectProjectCompetitor : BaseActivity(), RefreshListView<Competitor.ListDTO> {
    private var projectId: String? = null
    override fun initView(savedInstanceState: Bundle?) {
        backButton.visibility = View.VISIBLE
        backButton.setOnClickListener { finish() }
        titleBar.text = "选择竞争对手"
        rightButton.visibility = View.VISIBLE
        rightButton.text = "确定"
        rightButton.setCompoundDrawables(null, null, null, null)

        val manager = LinearLayoutManager(this)
        listView?.let {
            it.layoutManager = manager
        }

        listView?.let {
            it.adapter = adapter
        }

        listView?.let {
            it.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        }

        // Confirming with nothing checked only shows a toast and keeps the screen open; otherwise
        // the checked items go back under the "data" key with RESULT_OK and the activity finishes.
        rightButton.setOnClickListener { v ->
            val data = adapter.checkData
            if (data.isEmpty()) {
                ToastUtils.alert(this, "请选择竞争对手")
                return@setOnClickListener
            }
            val intent = Intent()
            val bundle = Bundle()
            bundle.putSerializable("data", data as Serializable)
            intent.putExtras(bundle)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
        // Loading starts only after the list, adapter and confirm button are set up.
        getData()
    }

    private fun getData() {
        projectId = intent.extras?.getString(Constants.ID)
        viewModel.getList(projectId)
    }

    private val viewModel: SelectProjectCompetitorViewModel by lazy {
        SelectProjectCompetitorViewModel(this)
    }

    // This is created on first access during the listView setup above; the same instance later
    // receives the loaded list and supplies the checked items.
    private val adapter: CompetitorListAdapter by lazy {
        CompetitorListAdapter(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_select_project_compepitor_dialog
    }

    override fun refreshComplete(list: List<Competitor.ListDTO>?) {
        // A null list leaves the adapter's current data in place.
        list?.let {
            adapter.dataList = it
        }
    }

    override fun refreshFail(t: String?) {
        ToastUtils.alert(this, t)
    }
}
