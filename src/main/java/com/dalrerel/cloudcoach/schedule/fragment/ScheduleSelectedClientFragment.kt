/*
 * Shows a list of clients that the user picks from, with a search box and an OK button that asks
 * the hosting activity to commit the choice. ClientWeekListViewModel is built with this fragment
 * as its listener, and its results come back through the RefreshListView and LoadListView
 * callbacks. Both success callbacks funnel into onLoadListEnd, which updates the StatusView and
 * hands the list to the adapter. Clients given earlier through setCheckedData are kept in
 * checkedList and reapplied to each loaded list, so that call must happen before a load finishes
 * for the earlier choice to show.
 */
package com.dalrerel.cloudcoach.schedule.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.model.ClientItem
import com.dalrerel.cloudcoach.client.viewmodel.ClientWeekListViewModel
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.view.LoadListView
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.schedule.activity.ScheduleSelectedClientActivity
import com.dalrerel.cloudcoach.schedule.adapter.ScheduleSelectedClientAdapter
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.StatusView

class ScheduleSelectedClientFragment : BaseFragment(), RefreshListView<ClientItem>, LoadListView<ClientItem> {
    override fun loadComplete(list: List<ClientItem>?) {
        onLoadListEnd(list)
    }
    override fun loadFail(t: String?) {
        (view?.findViewById<StatusView>(R.id.statusView))?.apply { onFail() }
    }
    override fun refreshComplete(list: List<ClientItem>?) {
        onLoadListEnd(list)
    }
    override fun refreshFail(t: String?) {
        (view?.findViewById<StatusView>(R.id.statusView))?.apply { onFail() }
    }

    private fun onLoadListEnd(list: List<ClientItem>?) {
        // A null list is not treated as empty: it falls through to onSuccess and
        // setDataList(null).
        if (list?.isEmpty() == true) {
            (view?.findViewById<StatusView>(R.id.statusView))?.onEmpty()
            return
        }
        (view?.findViewById<StatusView>(R.id.statusView))?.onSuccess()
        // Restore the previously checked clients in the freshly loaded list
        if (isSetHavedData && list != null) {
            // Each saved client is compared with every item, and each comparison writes checked,
            // so the last saved entry decides. With one saved client of id 7, item 7 takes its
            // flag and all others become false. A match also shows the name and scrolls to that
            // row. An empty checkedList leaves flags as loaded.
            list.forEachIndexed { index, item ->
                checkedList.forEach { subItem ->
                    if (subItem.id == item.id) {
                        item.checked = subItem.checked
                        (view?.findViewById<NormalTextView>(R.id.clientName))?.apply {
                            text = item.name
                        }
                        (view?.findViewById<RecyclerView>(R.id.listView))?.apply {
                            scrollToPosition(index)
                        }
                    }else{
                        item.checked = false
                    }
                }

            }
        }

        // Flags are set before the list reaches the adapter, so the rows draw already restored.
        adapter?.setDataList(list)
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_schedule_selected_cilent_fragment
    }
    private var clientListViewModel: ClientWeekListViewModel? = null
    private var adapter: ScheduleSelectedClientAdapter? = null
    /**
     * Set only by setCheckedData and never reset, so every later refresh or load reapplies
     * checkedList.
     */
    var isSetHavedData = false
    /**
     * Emptied and refilled on each setCheckedData call.
     */
    protected val checkedList:ArrayList<ClientItem> = ArrayList<ClientItem>()

    override fun initView(view: View, savedInstanceState: Bundle?) {
        view.findViewById<StatusView>(R.id.statusView)?.apply {
            bindView(this@ScheduleSelectedClientFragment)
        }
        val act = requireActivity()
        adapter = ScheduleSelectedClientAdapter(act)
        val layoutManager = LinearLayoutManager(act)
        (view.findViewById<RecyclerView>(R.id.listView))?.apply {
            this.layoutManager = layoutManager
            adapter = this@ScheduleSelectedClientFragment.adapter
        }
        // The view model reports back to this fragment, and setSelectedListMethod runs before the
        // first refresh that loadFirst starts at the end of initView.
        clientListViewModel = ClientWeekListViewModel(this)
        clientListViewModel?.setSelectedListMethod();
        (view.findViewById<RecyclerView>(R.id.listView))?.addItemDecoration(DividerItemDecoration(act, DividerItemDecoration.VERTICAL))

        // Tapping a checked row unchecks it and clears the label. Tapping an unchecked row first
        // unchecks every row, then checks the tapped one and shows its name, so taps leave at most
        // one row checked. For example, with A checked, tapping B leaves A false and B true, and
        // the label reads B.
        adapter?.setOnItemClick(object : BaseAdapter.OnItemClick {
            override fun onItemClick(view: View, position: Int) {
                adapter?.dataList?.get(position)?.apply {
                    if (this.checked) {
                        this.checked = false
                        (this@ScheduleSelectedClientFragment.view?.findViewById<NormalTextView>(R.id.clientName))?.apply {
                            text = ""
                        }
                    } else {
                        adapter?.dataList?.get(position)?.apply {
                            adapter?.dataList?.forEach {
                                it.checked = false
                            }
                        }
                        adapter?.dataList?.get(position)?.apply {
                            checked = true
                            (this@ScheduleSelectedClientFragment.view?.findViewById<NormalTextView>(R.id.clientName))?.apply {
                                text = adapter?.dataList?.get(position)?.name
                            }
                        }
                    }
                }

                // A full notify is used because a tap can change two rows at once.
                adapter?.notifyDataSetChanged()
            }
        })
        view.findViewById<EditText>(R.id.editSearch)?.addTextChangedListener(object:TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
            // This watcher only toggles the delete button: it is visible while the search text is
            // non-empty and gone once it is empty.
            override fun afterTextChanged(s: Editable?) {
                val tel = s.toString()
                val isEmail = TextUtils.isEmpty(tel)
                if(!isEmail){
                    view.findViewById<ImageView>(R.id.deleteButton).visibility = View.VISIBLE
                }else{
                    view.findViewById<ImageView>(R.id.deleteButton).visibility = View.GONE
                }
            }
        })
        view.findViewById<ImageView>(R.id.deleteButton).setOnClickListener {
            // Clearing the text fires afterTextChanged, which hides the button again.
            view.findViewById<EditText>(R.id.editSearch).text.clear()
        }
        view.findViewById<TextView>(R.id.okButton)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
               (activity as? ScheduleSelectedClientActivity)?.commitData()
            }
        })
        loadFirst()
    }
    /**
     * Builds a new list on each call, in adapter order, holding only checked rows. It is empty
     * when the adapter has no data. The local name hides the checkedList field.
     */
    fun getSelected():ArrayList<ClientItem> {
        val checkedList:ArrayList<ClientItem> = ArrayList<ClientItem>()
        adapter?.dataList?.apply {
            forEach{
                if(it.checked){
                    checkedList.add(it)
                }

            }
        }
        return checkedList
    }
    fun getList(): List<ClientItem>? {
        return adapter?.dataList
    }
    /**
     * A null argument leaves checkedList empty but still sets isSetHavedData.
     */
    fun setCheckedData(t:List<ClientItem>?) {
        checkedList.clear()
        t?.apply {
            checkedList.addAll(this)
        }
        isSetHavedData = true
    }

    /**
     * Shows the loading state, then refreshes; the result arrives in refreshComplete or
     * refreshFail.
     */
    private fun loadFirst() {
        view?.findViewById<StatusView>(R.id.statusView)?.apply {
            onLoad()
        }
        clientListViewModel?.refresh()
    }

    /**
     * Restarts from the first page by reusing loadFirst.
     */
    override fun startLoad() {
        loadFirst()
    }
}
