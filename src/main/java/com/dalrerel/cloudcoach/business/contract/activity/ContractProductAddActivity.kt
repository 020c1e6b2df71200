/*
 * Lets the user tick products from a list passed in the launching intent and returns the ticked
 * ones. The list arrives as an ArrayList of DetailProjectModel under PRODUCT_LIST_KEY and is
 * handed to ContractProductItemAdapter with editeProduct set. On confirm, the checked items are
 * posted as an OnProductSelectItem EventBus event and the screen closes, so subscribers receive
 * the selection rather than a result intent.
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

import kotlinx.android.synthetic.main.ch_contract_product_add_activity.*

import org.greenrobot.eventbus.EventBus

class ContractProductAddActivity : BaseActivity() {


    private val adapter by lazy { ContractProductItemAdapter(this) }
    var manager: LinearLayoutManager? = null


    override fun getLayoutId(): Int = R.layout.ch_contract_product_add_activity

    override fun initView(savedInstanceState: Bundle?) {
        backButton.visibility = View.VISIBLE
        titleBar.text = "产品服务"
        rightButton.visibility = View.VISIBLE
        // Clears all four compound drawables, so the button shows only its text.
        rightButton.setCompoundDrawables(null, null, null, null)
        rightButton.text = "确定"
        rightButton.setOnClickListener {
            // Items keep the adapter's order; if none is checked, an empty list is still posted.
            val returnValue: ArrayList<DetailProjectModel> = arrayListOf()
            val list = adapter.dataList
            for (item in list.orEmpty()) {
                if (item.isChecked) {
                    returnValue.add(item)
                }
            }
            EventBus.getDefault().post(Event.OnProductSelectItem(returnValue))
            finish()
        }
        // 后退
        backButton.setOnClickListener {
            finish()
        }

        manager = LinearLayoutManager(this)
        manager?.orientation = LinearLayoutManager.VERTICAL
        dataListView.addItemDecoration(
            DividerItemDecoration(
                this,
                DividerItemDecoration.VERTICAL
            )
        )
        dataListView.layoutManager = manager
        dataListView.adapter = adapter
        getData()
    }

    private fun getData() {

        // With no extras at all, the adapter is left without data.
        intent.extras?.apply {
            val list =
                getSerializable(Constants.PRODUCT_LIST_KEY) as ArrayList<DetailProjectModel>
            adapter.editeProduct = true
            adapter.dataList = list
        }
    }


}
