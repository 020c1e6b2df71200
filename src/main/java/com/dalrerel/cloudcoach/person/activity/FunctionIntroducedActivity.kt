/*
 * Lists function introduction items in a vertical RecyclerView that is filled by
 * FunctionIntroducedViewModel. The activity is passed to the view model as both the refresh and
 * the load listener. Success from either path goes to the same adapter update, and failure from
 * either path shows the message as a toast. The adapter must be attached before loadData is called
 * so that a result arriving later finds a list to fill.
 */
package com.dalrerel.cloudcoach.person.activity

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.view.LoadListView
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.person.adapter.FunctionIntroducedAdapter
import com.dalrerel.cloudcoach.person.model.FunctionIntroducedItem
import com.dalrerel.cloudcoach.person.viewmodel.FunctionIntroducedViewModel
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView

/*
*
* 功能介绍*
* */
class FunctionIntroducedActivity : BaseActivity(), RefreshListView<FunctionIntroducedItem>, LoadListView<FunctionIntroducedItem>{
    private var functionIntroducedList: RecyclerView? = null
    private var functionIntroducedAdapter: FunctionIntroducedAdapter? = null
    private var functionIntroducedViewModel: FunctionIntroducedViewModel? = null

    override fun getLayoutId(): Int = R.layout.ch_activity_function_introduced


    /**
     * Load and refresh success share onLoadComplete, so the adapter cannot tell a first page from
     * a refreshed one.
     */
    override fun loadComplete(list: MutableList<FunctionIntroducedItem>?) {
        onLoadComplete(list)
    }

    override fun refreshComplete(list: MutableList<FunctionIntroducedItem>?) {
        onLoadComplete(list)
    }

    override fun loadFail(t: String?) {
        ToastUtils.alert(this, t)
    }

    override fun refreshFail(t: String?) {
        ToastUtils.alert(this, t)
    }

    /**
     * A null list is passed straight to the adapter, which decides how to treat it.
     */
    private fun onLoadComplete(data: List<FunctionIntroducedItem>?) {
        functionIntroducedAdapter?.setDataList(data)
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<NormalTextView>(R.id.titleBar).text = "功能介绍"
        findViewById<ClickImageView>(R.id.backButton).visibility = View.VISIBLE
        findViewById<ClickImageView>(R.id.backButton).setOnClickListener {
            finish()
        }

        functionIntroducedList = findViewById(R.id.functionIntroducedList)
        // The adapter is created before the view model so that completion callbacks always find a
        // non-null adapter.
        functionIntroducedAdapter = FunctionIntroducedAdapter(this)
        val mLayoutManager = LinearLayoutManager(this)
        functionIntroducedList?.layoutManager = mLayoutManager


        functionIntroducedList?.adapter = functionIntroducedAdapter
        // Passing this registers the activity for both the refresh and the load callbacks it
        // implements.
        functionIntroducedViewModel = FunctionIntroducedViewModel(this)
        // Starts the first fetch, whose result arrives through loadComplete or refreshComplete.
        functionIntroducedViewModel?.loadData()

        // The divider is added after loading starts, which only affects drawing and not the data
        // that is shown.
        functionIntroducedList?.addItemDecoration(DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL))
    }
}
