/*
 * Shows a client's projects in a searchable list. initView builds the view model, the list styling
 * and the adapter, then wires the search box to the view model's filter. refresh puts the status
 * view into its loading state, copies the client id into the view model and asks it to reload.
 * Results come back through refreshComplete or refreshFail, which this fragment implements; it
 * passes itself to the view model's constructor. clientDetail and isClientDetail must be set
 * before initView, because the add button reads them only once, there.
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
import com.dalrerel.cloudcoach.project.adapter.DetailProjectAdapter
import com.dalrerel.cloudcoach.project.adapter.SubProjectAdapter
import com.dalrerel.cloudcoach.project.model.ProjectListSub
import com.dalrerel.cloudcoach.project.viewholder.ProjectListChildViewHolder
import com.dalrerel.cloudcoach.utils.Constants
import kotlinx.android.synthetic.main.ch_detail_project_fragment.*

open class ContactDetailProjectFragment : BaseFragment(), RefreshListView<ProjectListSub> {

    protected var projectListView: RecyclerView? = null
    protected var adapter: DetailProjectAdapter? = null
    protected var viewModel: ClientProjectViewModel? = null
    var clientDetail: ClientDetailNew? = null
    var isClientDetail = false

    override fun refreshComplete(list: List<ProjectListSub>?) {
        onProjectLoadEnd(list)
    }

    override fun refreshFail(t: String?) {
         ToastUtils.alert(activity, t)
    }

    // A null list is treated as data: noMore is false, the status view shows success and null is
    // handed to the adapter. An empty list shows the empty state and returns early, so the adapter
    // keeps the rows it held before.
    private fun onProjectLoadEnd(t: List<ProjectListSub>?) {
         val noMore = t != null && t.isEmpty()
         if(noMore){
             statusView.onEmpty()
             return
         }
         statusView.onSuccess()
         adapter?.dataList = t
    }

    override fun getLayoutId(): Int {
       return R.layout.ch_detail_project_fragment
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
       projectListView = view?.findViewById(R.id.listView)

         // The view model and adapter must exist before the adapter is attached below. Each helper
         // creates its object only when none exists yet, so a subclass can supply its own first.
         getProjectViewModel()
         setListViewStyle()
         getProjectAdapter()

        addClientProjectFunction()

        projectListView?.adapter = adapter

        // Setting empty text fires afterTextChanged with an empty string, which resets the filter.
        // The button is hidden only here and never by typing.
        deleteButton.setOnClickListener {
            editSearch.setText("")
            deleteButton.visibility = View.GONE
        }

        editSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence,
                i: Int,
                i1: Int,
                i2: Int
            ) {
            }

            override fun onTextChanged(
                charSequence: CharSequence,
                i: Int,
                i1: Int,
                i2: Int
            ) {

            }

            override fun afterTextChanged(editable: Editable) {
                if (editable.toString().isNotEmpty()){
                    deleteButton.visibility = View.VISIBLE
                }
                // Filters on the trimmed text, so "  ab " becomes "ab". An empty box passes an
                // empty string.
                viewModel?.filter(editSearch.text.toString().trim())

            }
        })
   }

    open fun getProjectViewModel() {
            if (viewModel == null) {
                viewModel = ClientProjectViewModel(this)
            }
    }

    // The button shows only in client-detail mode and when is_share_user is not "1". A null
    // clientDetail compares unequal to "1", so the button still shows and its click sends a null
    // id.
    open fun addClientProjectFunction(){
        if(isClientDetail){
             if(clientDetail?.is_share_user == "1"){
                 addButton.visibility = View.GONE
             }else{
                 addButton.visibility = View.VISIBLE
                 addButton.setOnClickListener{
                        var bundle = Bundle()
                        bundle.putSerializable(Constants.ID, clientDetail?.id )
                         ActivityUtils.startActivity(bundle, ClientProjectAddActivity::class.java, 0, 0)
                 }
             }
        }else{
            addButton.visibility = View.GONE;
        }
    }
    open fun setListViewStyle() {
        // Vertical scrolling is reported as always possible, whatever the content size.
        val mLayoutManager: LinearLayoutManager = object : LinearLayoutManager(activity) {
            override fun canScrollVertically(): Boolean {
                return true
            }
        }

        projectListView?.setLayoutManager(mLayoutManager)
        mLayoutManager.setAutoMeasureEnabled(true)

        //加载分割线
        projectListView?.addItemDecoration(
            DividerItemDecoration(
                activity,
                DividerItemDecoration.VERTICAL
            )
        )
    }

   // Takes the item at the clicked position from the adapter's data. With no adapter, project is
   // null and the detail screen opens with a null project id.
   open fun itemClickFunction(position: Int){
       val bundle = Bundle()
        val project =  adapter?.let { innerPosition ->
            adapter?.dataList?.get(position)
        }
        bundle.putString(Constants.PROJECT_ID, project?.id)
       ActivityUtils.startActivity(bundle, ProjectDetailActivity::class.java, 0, 0)
    }

    inner class ProjectAdapter(context: Context) :
        SubProjectAdapter(context) {
        override fun onBindViewHolder(holder: BaseViewHolder, t: Int) {
            // The cast requires this adapter's holders to be ProjectListChildViewHolder. If there
            // is no item at t, binding is skipped, but the click listener is still set for
            // position t.
            val holder = holder as ProjectListChildViewHolder
            dataList?.get(t)?.let { it ->
                 holder.bindView(holder, it)
            }

            holder.itemView.setOnClickListener {
                itemClickFunction(t)
            }
        }
    }

    open fun getProjectAdapter() {
        if (adapter == null) {
            adapter = DetailProjectAdapter(requireActivity())
        }
    }

    private var list: List<ProjectListSub>? = null
    // Unlike onProjectLoadEnd, an empty list marks the status view empty and is still handed to
    // the adapter. A non-empty list here does not call onSuccess.
    open fun setList(list: List<ProjectListSub>?) {
        if (list!=null && list.isEmpty()){
             statusView.onEmpty()
        }
        this.list = list
        adapter?.dataList = list
    }

    // Reloads each time the fragment is shown again; becoming hidden does nothing.
    override fun onHiddenChanged(hidden: Boolean) {
        if (!hidden){
             refresh()
        }
    }

    // clientId is copied on every call, so if clientDetail is replaced after creation, the next
    // refresh uses the new id.
    fun refresh() {
        statusView.onLoad()
        viewModel?.clientId = clientDetail?.id
        viewModel?.refresh()
    }

}
