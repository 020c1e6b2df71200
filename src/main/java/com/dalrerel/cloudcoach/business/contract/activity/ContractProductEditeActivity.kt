/*
 * Lets the user tick products in a list passed in through the intent extras and remove them, then
 * hands the remaining rows back on leaving. getData loads the list stored under
 * Constants.PRODUCT_LIST_KEY into the adapter with editeProduct set. The reset button clears every
 * tick, and the delete button swaps in only the unticked rows. Back posts the adapter's current
 * rows as Event.OnProductDeleteSelectItem on the default EventBus before finishing, so a
 * subscriber receives whatever survived the deletes.
 */
package com.dalrerel.cloudcoach.business.contract.activity

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.business.contract.adapter.ContractProductItemAdapter
import com.dalrerel.cloudcoach.business.contract.model.DetailProjectModel
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView
import kotlinx.android.synthetic.main.ch_contract_product_edite_activity.*
import org.greenrobot.eventbus.EventBus

class ContractProductEditeActivity : BaseActivity() {
    /**
     * Lazily created once, so getData and every click handler work on the same adapter, whose
     * dataList is the screen's working list.
     */
    private val adapter: ContractProductItemAdapter by lazy {
        ContractProductItemAdapter(this)
    }

     var manager: LinearLayoutManager? = null

    override fun getLayoutId(): Int {
        return R.layout.ch_contract_product_edite_activity;
    }

    override fun initView(savedInstanceState: Bundle?) {

          findViewById<ClickImageView>(R.id.backButton).visibility = View.VISIBLE
        findViewById<NormalTextView>(R.id.titleBar).text = "产品服务"

        findViewById<ClickImageView>(R.id.backButton).setOnClickListener {
            var  dataList = adapter.dataList
            // The adapter's own list object is posted, not a copy, and the post happens before
            // finish so subscribers get it while this screen closes.
            EventBus.getDefault().post(Event.OnProductDeleteSelectItem(dataList as ArrayList<DetailProjectModel>))
            finish()
        }
        this.manager = LinearLayoutManager(this)
         manager?.orientation = LinearLayoutManager.VERTICAL
        dataListView.addItemDecoration(
            DividerItemDecoration(
                this,
                DividerItemDecoration.VERTICAL
            )
        )
        dataListView.layoutManager =  manager
         dataListView.adapter = adapter

         resetButton.setOnClickListener {
             var  dataList = adapter.dataList
             // Ticks are cleared on the existing model objects and no rows are removed, so
             // notifyDataSetChanged is needed to redraw the checkboxes.
             dataList?.forEach {
                 it.isChecked = false
             }
             adapter.editeProduct = true
             adapter.notifyDataSetChanged()
         }
         deleteBtn.setOnClickListener {
             // Keep only the items that are not checked
             var  dataList = adapter.dataList
             var mlist = ArrayList<DetailProjectModel>()
             mlist.clear()
             // With rows A (ticked), B and C (ticked), mlist becomes [B]; with nothing ticked it
             // holds every row in the same order.
             dataList?.forEach {
                 if(!it.isChecked){
                     mlist.add(it)
                 }
             }
             adapter.editeProduct = true
             adapter.setDataList(mlist)
         }

          getData()
    }

    private fun getData() {

        val bundle: Bundle? = intent.extras

        if (bundle != null) {

            var list = ArrayList<DetailProjectModel>()
            list= bundle!!.getSerializable(Constants.PRODUCT_LIST_KEY) as ArrayList<DetailProjectModel>
            adapter.editeProduct = true
             adapter.setDataList(list)
        }

    }



}
