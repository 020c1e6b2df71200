/*
 * Lists clients so that one can be picked. initView wires a ClientListViewModel to this fragment,
 * calls setSelectedListMethod on it and triggers a first refresh. Results come back through the
 * refresh and load callbacks, which only move the status view between loading, empty, success and
 * failure. Tapping a row posts the chosen ClientItem on the default EventBus and closes the
 * hosting activity. The search field here only shows or hides its clear button.
 */
package com.dalrerel.cloudcoach.client.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.adapter.ClientSelectedAdapter
import com.dalrerel.cloudcoach.client.model.ClientItem
import com.dalrerel.cloudcoach.client.viewmodel.ClientListViewModel
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.LoadListView
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import kotlinx.android.synthetic.main.ch_client_selected_fragment.*
import org.greenrobot.eventbus.EventBus

class ClientSelectedFragment :BaseFragment(), RefreshListView<ClientItem>,LoadListView<ClientItem>{

    private var adapter: ClientSelectedAdapter?= null
    private var clientListViewModel: ClientListViewModel?= null

    override fun getLayoutId(): Int {
        return R.layout.ch_client_selected_fragment
    }

    override fun loadFail(t: String?) {
        statusView?.onFail()
    }

    override fun loadComplete(list: MutableList<ClientItem>?) {
        onLoadListEnd(list)
    }

    override fun refreshComplete(list: MutableList<ClientItem>?) {
        onLoadListEnd(list)
    }

    override fun refreshFail(t: String?) {
        statusView?.onFail()
    }

    /**
     * Shared by refresh and load: an empty list shows the empty state, while anything else, null
     * included, shows success.
     */
    private fun onLoadListEnd(list: MutableList<ClientItem>?){
        if (null != list && list.isEmpty()) {
            statusView.onEmpty()
            return
        }
        statusView?.onSuccess()
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        statusView.bindView(this)

        adapter = ClientSelectedAdapter(requireActivity())

        val layoutManager = LinearLayoutManager(activity)

        listView?.layoutManager = layoutManager
        listView?.adapter = adapter
        clientListViewModel = ClientListViewModel(this)
        // This runs before loadFirst, so whatever it configures on the model is in place before
        // the first refresh.
        clientListViewModel?.setSelectedListMethod()

        listView?.addItemDecoration(
            DividerItemDecoration(activity,
                DividerItemDecoration.VERTICAL))

        adapter?.setOnItemClick(object : BaseAdapter.OnItemClick {
            override fun onItemClick(view: View, position: Int) {
                // The position indexes the adapter's dataList, and the element is cast to
                // ClientItem before it is posted.
                val item = adapter?.dataList?.get(position) as ClientItem
                // The chosen client leaves this screen only as an Event.OnClientItem on the
                // default bus. The activity is finished right after posting.
                EventBus.getDefault().post(Event.OnClientItem(item))
                activity?.finish()
            }
        })

        editSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // The clear button is visible only while the search text is non-empty: typing one
            // character shows it, and deleting that character hides it again.
            override fun afterTextChanged(s: Editable?) {
                val empty = TextUtils.isEmpty(s.toString())
                if (!empty){
                    deleteButton.visibility = View.VISIBLE
                } else {
                    deleteButton.visibility = View.GONE
                }
            }
        })

        deleteButton.setOnClickListener {
            // Clearing the Editable fires afterTextChanged, which then hides this button.
            editSearch.text.clear()
        }

        loadFirst()
    }

    private fun loadFirst(){
        statusView?.onLoad()
        clientListViewModel?.refresh()
    }

    /**
     * Takes the same path as the initial load: the status view goes to loading, then the model
     * refreshes.
     */
    override fun startLoad() {
        loadFirst()
    }
}
