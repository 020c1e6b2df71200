/*
 * Shows the members a client has been shared with, in a list with a search box. Tapping a row
 * opens that member's detail page. Text typed into the search box goes to the externally supplied
 * ClientOtherListViewModel through filterP. Rows arrive from outside through bindData or
 * setDataList. bindViewModel has to be called before the user types, because otherwise the safe
 * call does nothing and no filtering happens.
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
import com.dalrerel.cloudcoach.client.adapter.ClientParticipantListAdapter
import com.dalrerel.cloudcoach.client.model.ClientParticipantList
import com.dalrerel.cloudcoach.client.viewmodel.ClientOtherListViewModel
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.model.ShareMemberModel
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.widget.StatusView

/**
 * 客户分享页面
 */
class ClientParticipantFragment : BaseFragment() {

    /**
     * Stored and returned for callers; nothing in this fragment reads it.
     */
    private var clientId: String? = null
    private var adapter: ClientParticipantListAdapter? = null
    private var clientOtherListViewModel: ClientOtherListViewModel? = null
    private var layoutManger: LinearLayoutManager? = null
    /**
     * Supplies the view model that receives the search text. The fragment never creates one
     * itself.
     */
    fun bindViewModel(viewModel: ClientOtherListViewModel) {
        this.clientOtherListViewModel = viewModel
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_client_participant_fragment
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        this.requireView().findViewById<StatusView>(R.id.statusView).bindView(this)

        adapter = ClientParticipantListAdapter(requireActivity())
        // canScrollVertically always returns true, so vertical scrolling is allowed whatever the
        // layout manager's settings are.
        layoutManger = object : LinearLayoutManager(this.activity) {
            override fun canScrollVertically(): Boolean {
                return true
            }
        }
        getView()?.findViewById<RecyclerView>(R.id.listView)?.layoutManager = layoutManger
        getView()?.findViewById<RecyclerView>(R.id.listView)?.adapter = adapter
        getView()?.findViewById<RecyclerView>(R.id.listView)
            ?.addItemDecoration(DividerItemDecoration(activity, DividerItemDecoration.VERTICAL))

        adapter?.setOnItemClick(object : BaseAdapter.OnItemClick {
            override fun onItemClick(view: View, position: Int) {
                // The position indexes the adapter's current data list. If the adapter or its list
                // is null, model is null and gotoMemberDetail receives a null user id.
                val model = adapter?.dataList?.get(position)

                AppManager.gotoMemberDetail(model?.userid)
            }
        })
        requireView().findViewById<EditText>(R.id.editSearch).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Every edit, including clearing the box, sends the whole current text to filterP. The
            // delete button is shown only while the text is non-empty.
            override fun afterTextChanged(s: Editable?) {
                val textData: String = s.toString()
                clientOtherListViewModel?.filterP(textData)
                val hasFocus: Boolean = !TextUtils.isEmpty(textData)
                requireView().findViewById<ImageView>(R.id.deleteButton).visibility =
                    if (hasFocus) View.VISIBLE else View.GONE
            }
        })
        
        requireView().findViewById<ImageView>(R.id.deleteButton).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                // Clearing the text fires afterTextChanged, which filters with an empty string and
                // hides this button again.
                requireView().findViewById<EditText>(R.id.editSearch).text.clear()
            }
        })

    }

    fun getClientId(): String? {
        return clientId
    }

    fun setClientId(clientId: String?) {
        this.clientId = clientId
    }


    /**
     * A null argument passes a null list to the adapter.
     */
    fun bindData(t: ClientParticipantList?) {
        adapter?.setDataList(t?.list)
    }

    /**
     * Replaces the adapter's rows with the given list directly, without going through the view
     * model.
     */
    fun setDataList(list: MutableList<ShareMemberModel>?) {
        adapter?.setDataList(list)
    }
}
