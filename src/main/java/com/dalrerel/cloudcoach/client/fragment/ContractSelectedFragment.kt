/*
 * Shows a searchable list of contracts for one client and hands the tapped contract back through
 * the event bus. initView builds the adapter and a ContractSelectListViewModel bound to this
 * fragment, copies clientId and contract_ID into it, then starts a refresh. Results return through
 * refreshComplete or loadComplete, which both go to onLoadListEnd, while failures switch the
 * status view to its fail state. Typing in the search box forwards the text to the view model's
 * filter, and tapping a row posts that item and closes the host activity.
 */
package com.dalrerel.cloudcoach.client.fragment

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
import com.dalrerel.cloudcoach.client.adapter.ContractSelectAdapter
import com.dalrerel.cloudcoach.client.model.ContractSelectItem
import com.dalrerel.cloudcoach.client.viewmodel.ContractSelectListViewModel
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.LoadListView
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.widget.StatusView
import org.greenrobot.eventbus.EventBus

class ContractSelectedFragment : BaseFragment(), RefreshListView<ContractSelectItem>, LoadListView<ContractSelectItem> {
    private var adapter: ContractSelectAdapter? = null
    private var contractListViewModel: ContractSelectListViewModel? = null
    /**
     * Copied into the view model only in initView, so it must be set before the view is created;
     * changes after that do not reach the list.
     */
    var clientId: String? = ""
    /**
     * Passed to the view model as contract_id in initView, with the same timing rule as clientId.
     */
    var contract_ID: String? = ""
    override fun loadComplete(list: List<ContractSelectItem>?) {
        onLoadListEnd(list)
    }

    override fun loadFail(msg: String?) {
        view?.findViewById<StatusView>(R.id.statusView)?.onFail()
    }

    override fun refreshComplete(list: List<ContractSelectItem>?) {
        onLoadListEnd(list)
    }

    override fun refreshFail(msg: String?) {
        view?.findViewById<StatusView>(R.id.statusView)?.onFail()
    }

    /**
     * A non-null empty list shows the empty state and returns before the adapter is touched, so
     * old rows stay; anything else, null included, shows success and goes to the adapter.
     */
    private fun onLoadListEnd(list: List<ContractSelectItem>?) {
        if (list != null && list.isEmpty()) {
            view?.findViewById<StatusView>(R.id.statusView)!!.onEmpty()
            return
        }
        view?.findViewById<StatusView>(R.id.statusView)?.onSuccess()
        adapter?.setDataList(list)
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_contract_selected_fragment
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        getView()?.findViewById<StatusView>(R.id.statusView)!!.bindView(this)
        adapter = ContractSelectAdapter(requireActivity())
        val manager = LinearLayoutManager(activity)
        getView()?.findViewById<RecyclerView>(R.id.listView)?.layoutManager = manager
        getView()?.findViewById<RecyclerView>(R.id.listView)?.adapter = adapter
        // The view model answers through the BaseView callbacks above, so its ids and list method
        // are set here before loadFirst starts the refresh at the end of initView.
        contractListViewModel = ContractSelectListViewModel(this as BaseView)
        contractListViewModel?.client_id = clientId.toString()
        contractListViewModel?.contract_id = contract_ID
        contractListViewModel?.setSelectedListMethod()
        getView()?.findViewById<RecyclerView>(R.id.listView)
            ?.addItemDecoration(DividerItemDecoration(activity, DividerItemDecoration.VERTICAL))
        adapter?.setOnItemClick(object : BaseAdapter.OnItemClick {
            override fun onItemClick(view: View, position: Int) {
                // The cast relies on the adapter holding ContractSelectItem rows, as set by
                // onLoadListEnd.
                val item = adapter?.dataList?.get(position)
                EventBus.getDefault().post(Event.OnSelectContractItem(item as ContractSelectItem))
                // Finishing the activity ends selection after one tap; the chosen item reaches the
                // receiver only through the posted event.
                activity?.finish()
            }

        })
        getView()?.findViewById<EditText>(R.id.editSearch)!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Runs on every edit, including the clear from the delete button, so clearing also
            // calls filter with an empty string and hides the button again.
            override fun afterTextChanged(s: Editable?) {
                val name = s.toString()
                contractListViewModel?.filter(name)
                val isEmpty = TextUtils.isEmpty(name)
                if (!isEmpty) {
                    getView()?.findViewById<ImageView>(R.id.deleteButton)!!.visibility = View.VISIBLE
                } else {
                    getView()?.findViewById<ImageView>(R.id.deleteButton)!!.visibility = View.GONE
                }
            }
        })
        getView()?.findViewById<ImageView>(R.id.deleteButton)!!.setOnClickListener {
            getView()?.findViewById<EditText>(R.id.editSearch)!!.text
                .clear()
        }
        loadFirst()
    }

    /**
     * Puts the status view into its loading state before asking the view model to refresh, whose
     * result arrives in refreshComplete or refreshFail.
     */
    private fun loadFirst() {
        view?.findViewById<StatusView>(R.id.statusView)?.onLoad()
        contractListViewModel?.refresh()
    }

    /**
     * Repeats the first load: loading state, then refresh.
     */
    override fun startLoad() {
        loadFirst()
    }
}
