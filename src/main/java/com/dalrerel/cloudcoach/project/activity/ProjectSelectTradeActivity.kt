/*
 * Two-level industry picker, with a group list of top-level entries and an item list holding the
 * chosen group's children. startLoad requests the top level with id "0"; onLoadIndustryDetail
 * fills the groups and then asks the child view model for one group's children, which arrive in
 * onLoadIndustryChildDetail. tradeParentId and tradeId, read by getData before the first load,
 * decide which group and item start checked. Tapping an item posts it on the default EventBus and
 * finishes, without setting an activity result.
 */
package com.dalrerel.cloudcoach.project.activity

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.model.IndustryItem
import com.dalrerel.cloudcoach.project.adapter.ProjectSelectedTradeAdapter
import com.dalrerel.cloudcoach.project.adapter.ProjectSelectedTradeChildAdapter
import com.dalrerel.cloudcoach.project.view.ProjectTradeSelectView
import com.dalrerel.cloudcoach.project.viewmodel.ProjectTradeChildSelectViewModel
import com.dalrerel.cloudcoach.project.viewmodel.ProjectTradeSelectViewModel
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.StatusView

import org.greenrobot.eventbus.EventBus

class ProjectSelectTradeActivity : BaseActivity(), ProjectTradeSelectView {

    /**
     * A null, empty or "0" value means nothing is preselected.
     */
    private var tradeParentId: String? = null
    private var tradeId: String? = null
    private var projectTradeSelectViewModel: ProjectTradeSelectViewModel? = null
    private var projectTradeChildSelectViewModel: ProjectTradeChildSelectViewModel? = null
    private var groupAdapter: ProjectSelectedTradeAdapter? = null
    private var itemAdapter: ProjectSelectedTradeChildAdapter? = null
    /**
     * A failure at either level shows the shared failure state, and the message t is not used.
     */
    override fun onLoadIndustryDetailFail(t: String?) {
        findViewById<StatusView>(R.id.statusView)?.onFail()
    }

    override fun onLoadIndustryChildDetailFail(t: String?) {
        findViewById<StatusView>(R.id.statusView)?.onFail()
    }

    override fun onLoadIndustryDetail(t: MutableList<IndustryItem>?) {
        findViewById<StatusView>(R.id.statusView)!!.onSuccess()
        // Example: with tradeParentId "0" the groups are shown unchecked and the first group's
        // children are loaded. With "12" the group whose index_id is "12" is checked, and children
        // for "12" are requested even if no group matched.
        if (this.tradeParentId.isNullOrEmpty() || "0" == this.tradeParentId) {
            groupAdapter?.setDataList(t)
            // Skips the child request when the list is null or empty, so get(0) is never reached
            // on an empty list.
            if (t?.isNotEmpty() == true) {
                projectTradeChildSelectViewModel?.loadDetail(t?.get(0)?.index_id)
            }

        } else {
            t?.forEach {
                if (it?.index_id == this.tradeParentId) {
                    it?.isChecked = true
                }
            }
            groupAdapter?.setDataList(t)
            projectTradeChildSelectViewModel?.loadDetail(this.tradeParentId)
        }
    }

    override fun onLoadIndustryChildDetail(t: MutableList<IndustryItem>?) {
        findViewById<StatusView>(R.id.statusView)!!.onSuccess()
        // Checks only the item whose index_id equals tradeId; with no preselection every item
        // keeps the isChecked value it arrived with.
        if (!this.tradeId.isNullOrEmpty() && "0" != this.tradeId) {
            t?.forEach {
                if (it?.index_id == this.tradeId) {
                    it?.isChecked = true
                }
            }
        }
        itemAdapter?.setDataList(t)
    }

    override fun initView(savedInstanceState: Bundle?) {

        findViewById<ClickImageView>(R.id.backButton)?.visibility = View.VISIBLE
        findViewById<NormalTextView>(R.id.titleBar)?.text = "选择行业"
        findViewById<ClickImageView>(R.id.backButton)?.setOnClickListener {
            finish()
        }
        findViewById<StatusView>(R.id.statusView)?.bindView(this)

        projectTradeSelectViewModel = ProjectTradeSelectViewModel(this)
        projectTradeChildSelectViewModel = ProjectTradeChildSelectViewModel(this)

        groupAdapter = ProjectSelectedTradeAdapter(this)
        itemAdapter = ProjectSelectedTradeChildAdapter(this)

        val manager1 = LinearLayoutManager(this)
        val manager2 = LinearLayoutManager(this)

        findViewById<RecyclerView>(R.id.groupList)?.layoutManager = manager1
        findViewById<RecyclerView>(R.id.itemList)?.layoutManager = manager2
        findViewById<RecyclerView>(R.id.groupList)?.adapter = groupAdapter
        findViewById<RecyclerView>(R.id.itemList)?.adapter = itemAdapter

        findViewById<RecyclerView>(R.id.groupList)?.addItemDecoration(
            DividerItemDecoration(
                this,
                DividerItemDecoration.VERTICAL
            )
        )
        findViewById<RecyclerView>(R.id.itemList)?.addItemDecoration(
            DividerItemDecoration(
                this,
                DividerItemDecoration.VERTICAL
            )
        )

        findViewById<RecyclerView>(R.id.groupList)?.isSelected = true
        findViewById<RecyclerView>(R.id.groupList)?.setFocusable(true)
        // Must run before startLoad at the end of this method, because the load callbacks read
        // tradeParentId and tradeId.
        getData()

        groupAdapter?.setOnItemClick(object : BaseAdapter.OnItemClick {
            override fun onItemClick(view: View, position: Int) {

                // Clears every group's check before checking the tapped one, so at most one group
                // is checked; notifyDataSetChanged then redraws all rows with the new state.
                groupAdapter?.getDataList()?.forEach {
                    it.isChecked = false
                }
                groupAdapter?.getDataList()?.get(position)?.isChecked = true
                val bean = groupAdapter?.getDataList()?.get(position)
                projectTradeChildSelectViewModel?.loadDetail(bean?.index_id)
                groupAdapter?.notifyDataSetChanged()
            }
        })
        itemAdapter?.setOnItemClick(object : BaseAdapter.OnItemClick {
            override fun onItemClick(view: View, position: Int) {
                // Item checks are cleared but none is set, since the activity finishes right after
                // posting the event.
                itemAdapter?.getDataList()?.forEach {
                    it.isChecked = false
                }
                val bean = itemAdapter?.getDataList()?.get(position)
                val event: Event.OnTradeItemBean = Event.OnTradeItemBean(bean as IndustryItem)
                // The selected item leaves this screen only through this event, so only a
                // subscriber on the default EventBus receives it.
                EventBus.getDefault().post(event)
                finish()
            }
        })
        startLoad()
    }

    override fun startLoad() {
        findViewById<StatusView>(R.id.statusView)?.onLoad()
        projectTradeSelectViewModel?.loadDetail("0")
    }

    private fun getData() {
        val bundle = intent.extras
        if (bundle != null) {
            // getString with a default returns "0" when the key is absent or maps to null. If the
            // intent has no extras at all, both fields stay null, which the load callbacks treat
            // the same as "0".
            tradeId = bundle.getString(Constants.TRADE_ID, "0")
            tradeParentId = bundle.getString(Constants.TRADE_PARENT_ID, "0")
        }
    }

    override fun getLayoutId() = R.layout.ch_project_select_industry_layout
}
