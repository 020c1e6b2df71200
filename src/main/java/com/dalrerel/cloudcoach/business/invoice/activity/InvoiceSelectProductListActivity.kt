/*
 * Shows the products selected for an invoice and lets the user open screens to edit them or to add
 * more from a full product list. getData reads the selected list and the full list from the intent
 * extras after the RecyclerView is set up, and from then on the adapter's dataList is the working
 * selection. The add button passes only the products not yet selected, and the edit button passes
 * the current selection. Two EventBus subscribers take posted lists and either replace or extend
 * the adapter's list. Pressing back posts the current selection as an event before finishing.
 */
package com.dalrerel.cloudcoach.business.invoice.activity

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.business.invoice.adapter.InvoiceSelectProductItemAdapter
import com.dalrerel.cloudcoach.business.invoice.model.InvoiceSelectProductModel
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView
import kotlinx.android.synthetic.main.ch_invoice_product_list_activity.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 发票产品服务列表Activity
 */
class InvoiceSelectProductListActivity : BaseActivity() {
    /**
     * Created on first access, which is the first click or the list setup in initView, so every
     * handler works on this one adapter.
     */
    private val adapter by lazy { InvoiceSelectProductItemAdapter(this) }
    var manager: LinearLayoutManager? = null
    /**
     * getData replaces this with the list from the extras and gives the same instance to the
     * adapter.
     */
    var cellList = ArrayList<InvoiceSelectProductModel>()
    /**
     * Full set of products, used only to work out which ones can still be added; it stays empty if
     * the activity starts without extras.
     */
    var totalProductList = ArrayList<InvoiceSelectProductModel>()

    override fun initView(savedInstanceState: Bundle?) {
        backButton.visibility = View.VISIBLE
        titleBar.setText("产品服务")

        backButton.setOnClickListener {
            // Subscribers get the selection as it stands, including any changes delivered by the
            // two event handlers below.
            EventBus.getDefault()
                    .post(Event.InvoiceOnBackProductSelectItem(list = adapter.dataList as ArrayList<InvoiceSelectProductModel>))
            finish()
        }

        rightButton.visibility = View.VISIBLE
        filterImageView.visibility = View.VISIBLE
        filterImageView.setImageResource(R.mipmap.ch_client_add)
            rightButton.visibility = View.VISIBLE
        val rightdrawable: Drawable? = resources.getDrawable(R.mipmap.ch_client_detail_edit)
        rightdrawable?.setBounds(0, 0, rightdrawable.minimumWidth, rightdrawable.minimumHeight) //设置边界

        rightButton.setCompoundDrawables(rightdrawable, null, null, null)
        rightButton.setOnClickListener {
            val bundle = Bundle()
            bundle.putSerializable(Constants.PRODUCT_LIST_KEY, adapter.dataList as ArrayList<InvoiceSelectProductModel>)
            ActivityUtils.startActivity(bundle, InvoiceEditeProductListActivity::class.java, 0, 0)
        }
        filterImageView.setOnClickListener {
            // Only the counts are compared: with 5 products in total and 5 selected, the alert
            // shows and the add screen does not open.
            var hasProduct = false
            val dataList = adapter.dataList
            val total = totalProductList.size
            val subTotal = dataList?.size
            if (subTotal != null && subTotal == total) {
                hasProduct = true
            }
            if (hasProduct) {
                ToastUtils.alert(this, "没有可添加的产品！")

                return@setOnClickListener
            }

            // 从全部产品中去掉已选中的产品
            val copyList = ArrayList<InvoiceSelectProductModel>()
            copyList.clear()
            // The copy starts with every product, and each product whose product_id matches any
            // selected item is removed. For example, all [A, B, C] with selected [B] leaves [A,
            // C].
            copyList.addAll(totalProductList)
            if (total > 0) {
                var i = 0
                while (i < total) {
                    val product = totalProductList[i]
                    if (subTotal != null && subTotal > 0) {
                        var j = 0
                        while (j < subTotal) {
                            val item = dataList?.get(j)
                            if (product.product_id == item?.product_id) {
                                copyList.remove(product)
                            }
                            j++
                        }
                    }

                    i++
                }
            }


            val bundle = Bundle()
            bundle.putSerializable(Constants.PRODUCT_LIST_KEY, copyList)
            ActivityUtils.startActivity(bundle, InvoiceAddProductListActivity::class.java, 0, 0)
        }

        // Vertical list with dividers; the adapter must be attached before getData sets its data.
        manager = LinearLayoutManager(this)
        manager?.orientation = LinearLayoutManager.VERTICAL
        dataListView.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        dataListView.layoutManager = manager
        dataListView.adapter = adapter
        getData()
    }


    private fun getData() {
        val bundle: Bundle? = intent.extras
        if (bundle != null) {
            val list = bundle.getSerializable(Constants.PRODUCT_LIST_KEY)
            val totalList = bundle.getSerializable(Constants.TOTAL_PRODUCT_LIST_KEY)
            // When extras are present, both lists are cast without checks, so both must be
            // serializable ArrayLists of InvoiceSelectProductModel.
            totalProductList = totalList as ArrayList<InvoiceSelectProductModel>
            val origin = bundle.getString(Constants.IS_EDITE_INVOICE)
            cellList.clear()
            cellList = list as ArrayList<InvoiceSelectProductModel>
            adapter.dataList = cellList

            // When the value is "yes", the add and edit buttons are hidden, so the list can only
            // be viewed.
            if (origin == "yes") {
                rightButton.visibility = View.GONE
                filterImageView.visibility = View.GONE
            }
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.ch_invoice_product_list_activity
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun InvoiceEditeOnBackProductSelectItem(event: Event.InvoiceEditeOnBackProductSelectItem) {
        // Replaces the whole selection with the edited list.
        val list = event.list
        adapter.dataList = list
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun InvoiceAddOnBackProductSelectItem(event: Event.InvoiceAddOnBackProductSelectItem) {
        // The current selection is appended after the newly added products, so the new ones come
        // first. For example, new [D] with current [A, B] gives [D, A, B]. If the event's list is
        // null, nothing is appended and the adapter receives null.
        val list = event.list
        val dataList = adapter.dataList
        val subTotal = dataList?.size ?: 0
        if (subTotal > 0) {
            var i = 0
            while (i < subTotal) {
                var item = dataList?.get(i)
                list?.add(item as InvoiceSelectProductModel)
                i++
            }

        }
        adapter.dataList = list
    }
}
