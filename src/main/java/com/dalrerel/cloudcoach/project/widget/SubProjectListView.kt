/*
 * Shows a paged list of sub-project rows in a vertical layout, using a view model that takes this
 * view as its page callback target. A caller sets sortField and sortType, then calls loadData.
 * loadData copies those values and the ids into the view model and asks for the first page. The
 * view model replies through onFirstPageSuccess, onNextPageSuccess or onFail. These callbacks pass
 * the rows to the adapter, set the status view to loading, empty, success or fail, and show the
 * load-more button only while another page is reported.
 */
package com.dalrerel.cloudcoach.project.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.NewPageView
import com.dalrerel.cloudcoach.im.widget.LoadingDialog
import com.dalrerel.cloudcoach.project.adapter.NewSubProjectAdapter
import com.dalrerel.cloudcoach.project.model.ProjectListEntity
import com.dalrerel.cloudcoach.project.viewmodel.ProjectSubListViewModel
import com.dalrerel.cloudcoach.widget.RecycleViewDivider
import com.dalrerel.cloudcoach.widget.StatusView
import com.dalrerel.cloudcoach.widget.WrapContentLinearLayoutManager

class SubProjectListView : LinearLayout, NewPageView<ProjectListEntity.DataDTO.ListDTO> {

    private var viewModel: ProjectSubListViewModel? = null
    private var adapter: NewSubProjectAdapter? = null
    private var statusView: StatusView? = null
    private var hasLoadData = false
    private var loadMoreButton: TextView? = null

    /**
     * Read only when loadData runs, so a change affects the next loadData call, not pages already
     * requested.
     */
    var sortField: String = "edit_date"
    var sortType: String = "desc"
    constructor(context: Context) : super(context){
        init()
    }
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs){
        init()
    }
    constructor(context: Context, attrs: AttributeSet,
                defStyleAttr: Int) : super(context, attrs, defStyleAttr){
        init()
    }

    /**
     * Each of the three constructors calls this, so each instance inflates its own list layout and
     * builds its own view model once.
     */
    fun init(){
        viewModel = ProjectSubListViewModel(this)

        // Added as a child so that the lookups below find the inner list, not this view, which
        // carries the same id in its row layout.
        val view = inflate(context, R.layout.ch_sub_project_list_view, null)
        addView(view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        val listView = view.findViewById<RecyclerView>(R.id.subProjectListView)
        statusView = view.findViewById<StatusView>(R.id.statusView)
        loadMoreButton = view.findViewById<TextView>(R.id.loadMoreButton)
        // Shows the shared loading dialog, then asks the view model for the next page; the button
        // is visible only after setLoadMore has seen a further page.
        loadMoreButton?.setOnClickListener{
            LoadingDialog.getInstance(context).show()
            viewModel?.nextPage(true)
        }
        adapter = NewSubProjectAdapter(context)
        listView.adapter = adapter
        listView?.addItemDecoration(
            RecycleViewDivider(
                context,
                LinearLayoutManager.HORIZONTAL, 1, ContextCompat.getColor(context, R.color.line_color)
            )
        )
        val layoutManager = WrapContentLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        listView?.layoutManager = layoutManager
    }

    fun setOnItemClick(listener: BaseAdapter.OnItemClick) {
        adapter?.setOnItemClick(listener)
    }

    fun loadData(ids: String?) {
        statusView?.onLoad()
        // A null ids argument is passed to the view model as an empty string.
        viewModel?.ids = ids ?: ""
        viewModel?.sortField = sortField
        viewModel?.sortType = sortType
        viewModel?.firstPage(false)
    }

    override fun onNextPageSuccess(t: MutableList<ProjectListEntity.DataDTO.ListDTO>?) {
        adapter?.setDataList(t)
        setLoadMore()
    }

    override fun onFirstPageSuccess(t: MutableList<ProjectListEntity.DataDTO.ListDTO>?) {
        hasLoadData = true
        adapter?.setDataList(t)
        // A null list fails this check because null == 0 is false, so it shows the success state,
        // not the empty state.
        if (t?.size == 0){
            statusView?.onEmpty()
        } else {
            statusView?.onSuccess()
        }
        setLoadMore()
        // When the view model reports readCacheData, the first page is requested again with true,
        // so this callback can run twice for one loadData call.
        if (viewModel?.readCacheData == true){
            viewModel?.firstPage(true)
        }
    }

    override fun onFail(t: String) {
        statusView?.onFail()
    }

    private fun setLoadMore(){
        // Any value other than 1 hides the button, and so does a missing view model.
        if (viewModel?.hasNextPage == 1){
            loadMoreButton?.visibility = View.VISIBLE
        } else {
            loadMoreButton?.visibility = View.GONE
        }
    }
}
