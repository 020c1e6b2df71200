/*
 * Shows a searchable, pull-to-refresh list of projects, optionally tied to one client, and opens a
 * project's detail screen when a row is tapped. initView sets things up in order: view model, list
 * layout, adapter, add button, then listeners. Each refresh passes the client id from clientDetail
 * to ClientProjectViewModel. The view model reports back through refreshComplete or refreshFail,
 * so results reach the adapter and status view via onProjectLoadEnd. Every change to the search
 * text is sent, trimmed, to the view model's filter.
 */
package com.dalrerel.cloudcoach.project.fragment

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.activity.ClientProjectAddActivity
import com.dalrerel.cloudcoach.client.model.ClientDetailNew
import com.dalrerel.cloudcoach.client.viewmodel.ClientProjectViewModel
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.project.activity.ProjectDetailActivity
import com.dalrerel.cloudcoach.project.adapter.SubProjectAdapter
import com.dalrerel.cloudcoach.project.model.ProjectListSub
import com.dalrerel.cloudcoach.project.viewholder.ProjectListChildViewHolder
import com.dalrerel.cloudcoach.utils.Constants
import kotlinx.android.synthetic.main.ch_detail_project_fragment.*

open class DetailProjectFragment :BaseFragment(),RefreshListView<ProjectListSub>{
    // Bound in initView and null until then, so the safe calls on it do nothing before the view
    // exists.
    protected var projectListView:RecyclerView?=null

    // Created once by getProjectAdapter. setList and onProjectLoadEnd push rows into it, and row
    // clicks read project ids back from its dataList.
    protected var adapter: ProjectAdapter? = null

    /**客户数据*/
    var clientDetail: ClientDetailNew? = null

    // Read only by addClientProjectFunction during initView, so it and clientDetail must be set
    // before the view is created for the add button to reflect them.
    var isClientDetail:Boolean=false

    // Receives this fragment as its RefreshListView, so its results come back through
    // refreshComplete and refreshFail.
    protected var viewModel: ClientProjectViewModel? = null
    override fun getLayoutId()=R.layout.ch_detail_project_fragment

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        projectListView=view?.findViewById(R.id.projectListView)
        getProjectViewModel()
        setListViewStyle()
        getProjectAdapter()
        addClientProjectFunction()
        projectListView?.setAdapter(adapter)
        // Pull-to-refresh and every autoRefresh call end up in refresh(), which re-sends the
        // client id before asking the view model.
        refreshLayout.setOnRefreshListener { refresh() }

        // Clearing the text fires afterTextChanged, so the filter runs again with an empty query.
        deleteButton.setOnClickListener {
            editSearch.setText("")
            deleteButton.visibility=View.GONE
        }

        editSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            override fun afterTextChanged(s: Editable) {
                if (s.toString().length>0){
                    deleteButton.visibility=View.VISIBLE
                }
                // The query is trimmed, so "  abc " and "abc" filter the same way.
                if (viewModel != null) viewModel!!.filter(editSearch.text.toString().trim())
            }
        })
    }

    open fun getProjectViewModel() {
        if (viewModel == null) viewModel =
            ClientProjectViewModel(this)
    }

    override fun refreshComplete(list: List<ProjectListSub>?) {
        onProjectLoadEnd(list)
    }

    // Stops the refresh indicator as failed and shows the message from the view model.
    override fun refreshFail(t: String?) {
        refreshLayout.finishRefresh(false)
        ToastUtils.alert(activity, t)
    }


    /**添加客户项目千万效果*/
    open fun addClientProjectFunction() {
        // The button shows when there is no client data, no jurisdiction, or add_project is
        // anything but 0. For example, add_project = 1 shows it and add_project = 0 hides it.
        // Outside client detail it is always hidden.
        if (isClientDetail) {
            val jurisdiction = if (clientDetail != null) clientDetail!!.jurisdiction else null
            if (clientDetail == null || jurisdiction == null || jurisdiction.add_project != 0) {
                addButton.visibility=View.VISIBLE
                addButton.setOnClickListener {
                    val bundle = Bundle()
                    // When clientDetail is missing, the add screen receives a null ID extra.
                    bundle.putSerializable(Constants.ID, if (clientDetail != null) clientDetail!!.id else null)
                    ActivityUtils.startActivity(
                        bundle,
                        ClientProjectAddActivity::class.java,
                        0,
                        0
                    )
                }
            } else {
                addButton.visibility=View.GONE
            }
        } else {
            addButton.visibility=View.GONE
        }
    }

    /**设置列表样式*/
    open fun setListViewStyle() {
        val layoutManager: LinearLayoutManager =
            object : LinearLayoutManager(activity) {
                override fun canScrollVertically(): Boolean {
                    return true
                }
            }

        projectListView?.setLayoutManager(layoutManager)

        layoutManager.setAutoMeasureEnabled(true)

        projectListView?.addItemDecoration(
                DividerItemDecoration(activity,DividerItemDecoration.VERTICAL)
        )
    }

    /**列表项点击：打开项目详情*/
    open fun itemClickFunction(position:Int) {
        val bundle=Bundle()
        // Reads the adapter's current row at position. A missing adapter or row puts a null
        // PROJECT_ID.
        bundle.putString(Constants.PROJECT_ID,adapter?.dataList?.get(position)?.id)
        ActivityUtils.startActivity(bundle, ProjectDetailActivity::class.java, 0, 0)
    }

    fun refresh() {
        if (viewModel != null) {
            // clientId is set on each call, so a clientDetail assigned after initView still
            // reaches the request.
            viewModel!!.clientId = if (clientDetail != null) clientDetail!!.id else null
            viewModel!!.refresh()
        }
    }

    fun loadData() {
        statusView.onLoad()
        viewModel?.clientId = if (clientDetail != null) clientDetail!!.id else null
        viewModel?.loadData()
    }

    open fun getProjectAdapter() {
        // requireActivity throws if the fragment is not attached, so this must run after
        // attachment, as it does from initView.
        if (adapter == null) adapter = ProjectAdapter(
            requireActivity())
    }

    open fun setList(list: List<ProjectListSub>?) {
        // Only a non-null empty list shows the empty state. A null list goes to the adapter
        // without changing the status view.
        if (list != null && list.isEmpty()) {
            statusView.onEmpty()
        }
        this.list = list
        if (adapter != null) {
                adapter!!.setDataList(list)
        }
    }

    private var list: List<ProjectListSub>? = null
    /**项目加载完毕*/
    private fun onProjectLoadEnd(t: List<ProjectListSub>?) {
        refreshLayout.finishRefresh(true)
        // When the view model reports readCacheData, a further refresh is started right away.
        if (viewModel?.readCacheData == true) {
            refreshLayout.autoRefresh()
        }
        // An empty result shows the empty state and returns before touching the adapter, so the
        // previous rows stay in it.
        if (t != null && t.isEmpty()) {
            statusView.onEmpty()
            return
        }
        statusView.onSuccess()
        adapter?.setDataList(t)
    }

    override fun onHiddenChanged(hidden:Boolean) {
        // Coming back into view fires the refresh listener, and therefore refresh().
        if (!hidden) {
            refreshLayout.autoRefresh()
        }
    }

    inner class ProjectAdapter(context: Context):SubProjectAdapter(context){
        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            // Assumes SubProjectAdapter creates ProjectListChildViewHolder instances. Any other
            // holder type makes this cast throw.
            val item=holder as ProjectListChildViewHolder
            if (dataList?.get(position)!=null){
                item.bindView(item, dataList!!.get(position)!!)
            }
            holder.itemView.setOnClickListener {
                val bundle=Bundle()
                // The position is fixed at bind time, while the id is read from the outer
                // adapter's data when the click happens.
                bundle.putString(Constants.PROJECT_ID,this@DetailProjectFragment.adapter?.dataList?.get(position)?.id)
                ActivityUtils.startActivity(bundle, ProjectDetailActivity::class.java, 0, 0)
            }
        }
    }
}
