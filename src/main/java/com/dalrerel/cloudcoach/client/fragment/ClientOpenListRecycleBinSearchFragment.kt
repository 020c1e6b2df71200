/*
 * Shows search results from the recycle-bin client list and lets the user recover clients, acting
 * as the search and update callback for a ClientOpenListViewModel created with this fragment.
 * loadSearch records the key and puts the status view into its loading state. Results reach
 * onLoadListSuccess and then bindData, which fills the adapter and chooses the empty or success
 * state. Load and update failures both go to failDialog, and a successful recovery shows a toast
 * without reloading the list.
 */
package com.dalrerel.cloudcoach.client.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.adapter.ClientOpenListAdapter
import com.dalrerel.cloudcoach.client.model.ClientOpenItem
import com.dalrerel.cloudcoach.client.view.ClientSearchView
import com.dalrerel.cloudcoach.client.viewmodel.ClientOpenListViewModel
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.view.UpdateView
import com.dalrerel.cloudcoach.widget.StatusView
import com.dalrerel.cloudcoach.widget.ToastUtil

open class ClientOpenListRecycleBinSearchFragment : BaseFragment(), UpdateView,
    ClientSearchView {

    private var adapter: ClientOpenListAdapter? = null


    protected var clientOpenListViewModel: ClientOpenListViewModel? = null

    /**
     * Holds the last key passed to loadSearch and stays null until the first call.
     */
    var serachKey:String? = null

    override fun onLoadListSuccess(list: List<ClientOpenItem>?) {
        bindData(list)
    }

    override fun onUpdateSuccess(t: Any?) {
        ToastUtil.showShortToast("恢复操作成功")
    }


    /**
     * An empty list shows the empty state, while a null or non-empty list shows success. For
     * example, two items give two rows and onSuccess. No refresh layout is involved here.
     */
    private fun bindData(list: List<ClientOpenItem>?) {
        adapter?.setDataList(list?.map { it.toListRow() })
        if (list != null && list.isEmpty()) {
            view!!.findViewById<StatusView>(R.id.statusView).onEmpty()
        } else {
            view?.findViewById<StatusView>(R.id.statusView)?.onSuccess()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_client_open_list_recycle_bin_search_fragment
    }

    override fun onLoadListFail(t: String?) {
        failDialog(t)
    }

    override fun onUpdateFail(t: String?) {
        failDialog(t)
    }

    /**
     * Shared by list failures and update failures. The status view shows failure, and a dialog
     * carrying the message t is built only while the fragment is attached to an activity.
     */
    private fun failDialog(t: String?){
        view!!.findViewById<StatusView>(R.id.statusView).onFail()
        activity?.let { ac->
            val mDialog = MaterialDialog.Builder(ac)
                .title("提示信息").content("领取失败：${t}").positiveText("我知道了").build()
            mDialog.show()
        }
    }


    /**
     * Unlike the recycle-bin list fragment, this one sets up no EventBus subscription and no
     * initial load, so content appears only after results arrive.
     */
    override fun initView(view: View?, savedInstanceState: Bundle?) {
        this.view!!.findViewById<StatusView>(R.id.statusView).bindView(this)
        clientOpenListViewModel = getViewModelMethod()
        adapter = ClientOpenListAdapter(requireActivity())
        this.view?.findViewById<RecyclerView>(R.id.listView)?.layoutManager = LinearLayoutManager(activity)
        this.view?.findViewById<RecyclerView>(R.id.listView)?.adapter = adapter
        this.view?.findViewById<RecyclerView>(R.id.listView)
            ?.addItemDecoration(DividerItemDecoration(activity, DividerItemDecoration.VERTICAL))
        adapter?.setOnItemClick(object :BaseAdapter.OnItemClick{
            override fun onItemClick(view: View, position: Int) {
            }
        })
        this.view!!.findViewById<TextView>(R.id.recoverButton).setOnClickListener{
            clientOpenListViewModel?.recoverClient(getDelClientIds())
        }
    }

    /**
     * Stores the key and switches the status view to loading, but this method issues no request
     * itself.
     */
    fun loadSearch(serachKey: String?) {
        this.serachKey = serachKey
        view!!.findViewById<StatusView>(R.id.statusView).onLoad()
    }

    /**
     * Creates the view model once and caches it in the field. It is open so subclasses can supply
     * another one.
     */
    open fun getViewModelMethod(): ClientOpenListViewModel {
        if (clientOpenListViewModel == null) {
            clientOpenListViewModel = ClientOpenListViewModel(this)
        }
        return clientOpenListViewModel ?: ClientOpenListViewModel(this)
    }

    private fun getDelClientIds():String{
        val clientIds = StringBuilder()
        return clientIds.toString()
    }


}
