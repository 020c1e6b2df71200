/*
 * Shows a plan's update notes in a vertical list. initView builds the adapter and a
 * ClientBusinessPlanModel bound to this fragment. loadFirst then puts the status view into its
 * loading state and asks the model for the notes of planId. The model reports back through
 * refreshComplete or refreshFail, which switch the status view to content, empty or failure.
 * planId must be set before initView runs, because loadFirst reads it only once there.
 */
package com.dalrerel.cloudcoach.client.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.adapter.ClientBusinessUpdateNoteListAdapter
import com.dalrerel.cloudcoach.client.model.ClientPlanUpteNoteItem
import com.dalrerel.cloudcoach.client.viewmodel.ClientBusinessPlanModel
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import kotlinx.android.synthetic.main.ch_client_business_update_note_fragment.*

class ClientPlanUpdateListFragment :BaseFragment(),RefreshListView<ClientPlanUpteNoteItem>{
    /** planID */
    var planId : String = ""

    private var adapter: ClientBusinessUpdateNoteListAdapter?= null
    private var clientBusinessPlanViewModel: ClientBusinessPlanModel?= null

    override fun getLayoutId(): Int {
        return R.layout.ch_client_business_update_note_fragment
    }

    override fun refreshComplete(list: MutableList<ClientPlanUpteNoteItem>?) {
        onLoadListEnd(list)
    }

    override fun refreshFail(t: String?) {
        statusView?.onFail()
    }

    // An empty list shows the empty state and leaves the adapter untouched. A non-empty or null
    // list shows success and is passed to the adapter as it is.
    private fun onLoadListEnd(list: MutableList<ClientPlanUpteNoteItem>?){
        if (null != list && list.isEmpty()) {
            statusView.onEmpty()
            return
        }
        statusView?.onSuccess()
        adapter?.setDataList(list)
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        statusView.bindView(this)

        adapter = ClientBusinessUpdateNoteListAdapter(requireActivity())

        val layoutManager = LinearLayoutManager(activity)

        listView?.layoutManager = layoutManager
        listView?.adapter = adapter
        clientBusinessPlanViewModel = ClientBusinessPlanModel(this)

        loadFirst()

    }

    private fun loadFirst(){
        statusView?.onLoad()
        clientBusinessPlanViewModel?.loadPlanUpdateNoteListWithPlanID(planId)
    }
}
