/*
 * Shows a client's contacts in a divided, vertically scrolling list, with a search box that
 * filters through a ClientOtherListViewModel handed in by bindViewModel instead of created here.
 * Until that model is bound, typing filters nothing. Rows arrive from outside: bindData sets the
 * rows and records clientId for item clicks, while setDataList replaces only the rows. Each change
 * to the search text calls filter and toggles a delete button; that button empties the box, which
 * triggers filter again with an empty string.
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
import com.dalrerel.cloudcoach.client.adapter.ClientContactListAdapter
import com.dalrerel.cloudcoach.client.model.ClientContactList
import com.dalrerel.cloudcoach.client.viewmodel.ClientOtherListViewModel
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.widget.StatusView

class ClientContactFragment : BaseFragment(){
    private var adapter: ClientContactListAdapter? = null
    private var clientOtherListViewModel: ClientOtherListViewModel? = null
    private var layoutManger: LinearLayoutManager? = null
    var clientId: String? = null

    fun bindViewModel(viewModel: ClientOtherListViewModel) {
        this.clientOtherListViewModel = viewModel
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<StatusView>(R.id.statusView).bindView(this)
        adapter = ClientContactListAdapter(requireActivity())
        // Overrides canScrollVertically so that it always returns true.
        layoutManger = object : LinearLayoutManager(requireActivity()) {
            override fun canScrollVertically(): Boolean {
                return true
            }
        }
        this.view?.findViewById<RecyclerView>(R.id.listView)?.layoutManager = layoutManger
        this.view?.findViewById<RecyclerView>(R.id.listView)?.adapter = adapter
        this.view?.findViewById<RecyclerView>(R.id.listView)
            ?.addItemDecoration(DividerItemDecoration(activity, DividerItemDecoration.VERTICAL))
        adapter?.setOnItemClick(object : BaseAdapter.OnItemClick {
            override fun onItemClick(view: View, position: Int) {
                // Position indexes the adapter's current dataList, which may be a list passed in
                // through setDataList.
                val item: ClientContactList.ContactItem? =
                    adapter?.dataList?.get(position)
                // clientId comes from the last bindData call and stays null if that was never
                // called.
                AppManager.gotoContactDetail(item?.contact_id, clientId)
            }
        })


        requireView().findViewById<EditText>(R.id.editSearch).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Only this callback acts; the other two are required by TextWatcher and left empty.
            override fun afterTextChanged(s: Editable?) {
                // A null Editable becomes the string "null" through Kotlin's nullable toString.
                var text = s.toString()
                clientOtherListViewModel?.filter(text)
                // The delete button shows only while the text is non-empty.
                if(!TextUtils.isEmpty(text)){
                    requireView().findViewById<ImageView>(R.id.deleteButton).visibility = View.VISIBLE

                }else{
                    requireView().findViewById<ImageView>(R.id.deleteButton).visibility = View.GONE
                }
            }
        })

        requireView().findViewById<ImageView>(R.id.deleteButton).setOnClickListener {
            // Clearing fires afterTextChanged, which filters with "" and hides the delete button.
            requireView().findViewById<EditText>(R.id.editSearch).text.clear()
        }
    }

    /**
     * If called before initView, the adapter is null and the rows are dropped, but clientId is
     * still stored.
     */
    fun bindData(t: ClientContactList?) {
        clientId = t?.client_id
        adapter?.setDataList(t?.list)
    }

    fun setDataList(list: List<ClientContactList.ContactItem>?) {
        adapter?.setDataList(list)
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_client_contact_fragment
    }

}
