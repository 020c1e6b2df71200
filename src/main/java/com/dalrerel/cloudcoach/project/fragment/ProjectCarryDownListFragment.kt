/*
 * Shows a searchable, refreshable list of project items for carry-down, lets the user tick items
 * and submits the ticked ids. The view model is given this fragment as its callback target, and
 * results arrive through the RefreshListView, LoadListView and AddView methods here. Load and
 * refresh results both end in onLoadListEnd, which hands the list to the adapter and sets the
 * status view. Failures stop any running pull-to-refresh and show the fail state. Expand and
 * collapse rebuild the adapter list from its parent items, and a successful submit closes the host
 * activity.
 */
package com.dalrerel.cloudcoach.project.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.view.AddView
import com.dalrerel.cloudcoach.comm.view.LoadListView
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.project.adapter.ProjectCarryDownSelectedAdapter
import com.dalrerel.cloudcoach.project.model.ProjectCarryDownList
import com.dalrerel.cloudcoach.project.viewmodel.ProjectCarryDownListViewModel
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.StatusView
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class ProjectCarryDownListFragment:BaseFragment(), RefreshListView<ProjectCarryDownList.Item>, LoadListView<ProjectCarryDownList.Item>, AddView {
    private var adapter: ProjectCarryDownSelectedAdapter? = null;
    private var projectCarryDownListViewModel:ProjectCarryDownListViewModel?=null
    /**
     * True while children are listed under their parents. The expand/collapse button flips it, and
     * the list starts in the expanded state.
     */
    private var listStateTag = true
    private var dataList = ArrayList<ProjectCarryDownList.Item>()

    /**
     * Runs after addCarryDown succeeds. Finishing the activity ends the screen, so nothing is
     * reloaded here.
     */
    override fun onAddSuccess(t: Any?) {
        ToastUtils.alert(activity, "结转成功")
        activity?.finish()
    }

    override fun onAddFail(t: String?) {
        ToastUtils.alert(activity, "结转失败")
    }

    override fun loadComplete(tList: List<ProjectCarryDownList.Item>?) {
       onLoadListEnd(tList)
    }

    override fun loadFail(message: String?) {
        // Stops the pull-to-refresh only if one is running, and marks it unsuccessful. The status
        // view shows the fail state either way.
        if (view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.isRefreshing == true){
            view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh(false)
        }
        view?.findViewById<StatusView>(R.id.statusView)?.onFail()
    }

    override fun refreshComplete(tList: List<ProjectCarryDownList.Item>?) {
        onLoadListEnd(tList)
    }

    override fun refreshFail(message: String?) {
        if (view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.isRefreshing == true){
            view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh(false)
        }
        view?.findViewById<StatusView>(R.id.statusView)?.onFail()
    }

    /**
     * Shared end of both load and refresh, so first loads, pull-to-refresh and startLoad all land
     * here.
     */
    private fun onLoadListEnd(tList: List<ProjectCarryDownList.Item>?){
        if (view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.isRefreshing == true){
            view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh(true)
        }

        dataList.clear()
        tList?.let { dataList.addAll(it) }
        // The adapter gets the given list object, not the copy in dataList. Select-all,
        // expand/collapse and submit all read the adapter's list.
        adapter?.dataList=tList

        // A non-null empty result shows the empty state. A null result, like a non-empty one,
        // shows the content.
        if (tList!=null && tList.isEmpty()){
            requireView().findViewById<StatusView>(R.id.statusView).onEmpty()
        } else {
            view?.findViewById<StatusView>(R.id.statusView)?.onSuccess()
        }

    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<StatusView>(R.id.statusView).bindView(this)
        val edit = requireActivity()

        adapter = ProjectCarryDownSelectedAdapter(edit);
        val lm = LinearLayoutManager(edit)
        requireView().findViewById<RecyclerView>(R.id.listView)?.layoutManager = lm
        requireView().findViewById<RecyclerView>(R.id.listView)?.adapter = adapter
        // The view model must exist before loadFirst runs at the end of initView. While it is
        // null, its safe calls do nothing.
        projectCarryDownListViewModel=ProjectCarryDownListViewModel(this)

        requireView().findViewById<RecyclerView>(R.id.listView)
            ?.addItemDecoration(DividerItemDecoration(edit,DividerItemDecoration.VERTICAL));

        requireView().findViewById<EditText>(R.id.editSearch).hint="搜索项目名/状态/公司名"
        requireView().findViewById<EditText>(R.id.editSearch).addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
            // Filters on every edit, including when the text is cleared. The delete button is
            // visible only while the keyword is non-empty.
            override fun afterTextChanged(s: Editable?) {
                val keyword = s.toString()
                projectCarryDownListViewModel?.filter(keyword)
                if (!TextUtils.isEmpty(keyword)){
                    requireView().findViewById<ImageView>(R.id.deleteButton).visibility=View.VISIBLE
                }else{
                    requireView().findViewById<ImageView>(R.id.deleteButton).visibility=View.GONE
                }
            }
        })

        //删除关键词
        requireView().findViewById<ImageView>(R.id.deleteButton).setOnClickListener {
            // Clearing the text fires afterTextChanged with an empty keyword, which filters again
            // and hides this button.
            requireView().findViewById<EditText>(R.id.editSearch).text.clear()
        }
        //全选
        requireView().findViewById<NormalTextView>(R.id.allSelectedButton).setOnClickListener {
            // Ticks only the rows now in the adapter list. When collapsed, children held inside
            // parent lists keep their own state.
            adapter?.dataList?.forEach { item->
                item.isCheck=true
            }
            adapter?.notifyDataSetChanged()
        }
        //取消全选
        requireView().findViewById<NormalTextView>(R.id.cancelSelectedButton).setOnClickListener {
            adapter?.dataList?.forEach { item->
                item.isCheck=false
            }
            adapter?.notifyDataSetChanged()
        }

        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            projectCarryDownListViewModel?.refresh()
        }
        //展开收起
        requireView().findViewById<ImageView>(R.id.expandOrClosedButton)?.setOnClickListener {
            // In the expanded state, a press collapses the list and shows the expand icon. The
            // next press reverses both.
            if (listStateTag) {
                getView()?.findViewById<ImageView>(R.id.expandOrClosedButton)
                    ?.setImageResource(R.mipmap.ch_project_list_expand);
                listStateTag = !listStateTag;
                expandOrClosedBindDate(false);
            } else {
                getView()?.findViewById<ImageView>(R.id.expandOrClosedButton)
                    ?.setImageResource(R.mipmap.ch_project_list_closed);
                listStateTag = !listStateTag;
                expandOrClosedBindDate(true);
            }
        }
        loadFirst()
    }
    /**
     * Shows the loading state before asking the view model to refresh. The result then arrives
     * through refreshComplete or refreshFail.
     */
    private fun loadFirst(){
        view?.findViewById<StatusView>(R.id.statusView)?.onLoad()
        projectCarryDownListViewModel?.refresh()
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_project_carry_down_selected_fragment
    }

    override fun startLoad() {
        loadFirst()
    }

    /**
     * Rebuilds the adapter list from its parent rows. Example: with P1 holding [c1, c2] and P2
     * holding [c3], collapsing gives [P1, P2], and expanding gives [P1, c1, c2, P2, c3]. Children
     * survive a collapse because each new parent shares the old parent's list.
     */
    private fun expandOrClosedBindDate(isExpand:Boolean){
        val sendList=ArrayList<ProjectCarryDownList.Item>()
        adapter?.dataList?.forEach { item->
            if (item.isParent!!){
                 val itemParent= item as ProjectCarryDownList.ItemParent
                 val parent= ProjectCarryDownList.ItemParent()
                 parent?.id=item.id
                 parent?.name=item.name
                 parent?.realname=itemParent.realname
                 parent?.client_id=item.client_id
                 parent?.client_name=item.client_name
                 parent?.close_status=item.close_status
                 parent?.close_status_name=item.close_status_name
                 parent?.count=itemParent.count
                 parent?.isParent=true
                 parent?.key=item.key
                sendList.add(parent!!)
                parent?.list= ArrayList()
                parent?.list=itemParent.list
                // After this loop the parent carries the key and check state of its last child.
                // With no children, it keeps the key copied above and the check state of a new
                // ItemParent.
                parent?.list?.forEach {itemChild->
                    parent.key=itemChild.key
                    parent.isCheck=itemChild.isCheck
                }
                parent.isExpand=isExpand
                if (isExpand){
                    parent?.list?.let { sendList.addAll(it) }
                }
            }
        }
        adapter?.dataList=sendList
    }

    /**
     * An empty selection stops with a prompt. A null selection goes on, and no ids are joined.
     */
    fun addCarryDownProject(){
        val selectList=adapter?.getSelectedList()
        if (selectList!=null && selectList.isEmpty()){
            ToastUtils.alert(activity,"请选择要结转的项目")
            return
        }
        projectCarryDownListViewModel?.addCarryDown(getContactIds(selectList),"0")
    }

    /**
     * Joins ids with a comma before every id but the first. For example, ids 3, 7 and 9 give
     * "3,7,9".
     */
    private fun getContactIds(userList:ArrayList<ProjectCarryDownList.Item>?):String{
        val userIdsStr = StringBuilder();
        userList?.forEach {
            user-> if (userIdsStr.isNotEmpty()) {
            userIdsStr.append(",")
        };
            userIdsStr.append(user.id);
        }
        return userIdsStr.toString();
    }
}
