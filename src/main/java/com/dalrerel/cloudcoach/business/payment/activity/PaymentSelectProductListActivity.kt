/*
 * Shows the products handed in through the intent extras and lets the user open screens to edit
 * them or to add more from the full product list. The adapter's data list is the shared state:
 * getData fills it once initView has wired the list view, the click handlers read it, and the two
 * event handlers at the end replace it. Going back posts the current list as an event before the
 * screen finishes.
 */
package com.dalrerel.cloudcoach.business.payment.activity

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager

import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.business.invoice.model.InvoiceSelectProductModel
import com.dalrerel.cloudcoach.business.payment.adapter.PaymentSelectProductItemAdapter
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView

import kotlinx.android.synthetic.main.ch_payment_product_list_activity.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PaymentSelectProductListActivity : BaseActivity() {

    /**
     * Built lazily on first use. Its dataList is what every handler reads and replaces, and
     * cellList and totalProductList stay separate from it.
     */
    private val adapter: PaymentSelectProductItemAdapter by lazy {
        PaymentSelectProductItemAdapter(this)
    }
    var manager: LinearLayoutManager? = null
    var cellList = ArrayList<InvoiceSelectProductModel>()
    var totalProductList = ArrayList<InvoiceSelectProductModel>()
    /**
     * Picks the key used to match products: "yes" compares productid, any other value, including
     * null from a missing extra, compares product_id.
     */
    var isPayment:String?="no"

    override fun getLayoutId(): Int {
        return R.layout.ch_payment_product_list_activity
    }

    override fun initView(savedInstanceState: Bundle?) {
        (backButton as ClickImageView).visibility = View.VISIBLE
        (titleBar as NormalTextView).text = "产品服务"
        backButton.setOnClickListener {
            val list = adapter.dataList
            EventBus.getDefault().post(Event.InvoiceOnBackProductSelectItem(list as ArrayList<InvoiceSelectProductModel>))
            finish()
        }
        rightButton.visibility = View.VISIBLE
        filterImageView.visibility = View.VISIBLE
        filterImageView.setImageResource(R.mipmap.ch_client_add)

        rightButton.visibility = View.VISIBLE
        val  drawable=resources.getDrawable(R.mipmap.ch_client_detail_edit)
        // setCompoundDrawables draws a drawable only with the bounds already set on it, so the
        // bounds are set to its own minimum size first.
        drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        rightButton.setCompoundDrawables(drawable, null, null, null)
        // Sends the list currently shown to the edit screen. An
        // InvoiceEditeOnBackProductSelectItem event later replaces the adapter's list as a whole.
        rightButton.setOnClickListener {
            val bundle = Bundle()
            val list = adapter.dataList
            bundle.putSerializable(Constants.PRODUCT_LIST_KEY,list as ArrayList<InvoiceSelectProductModel>)
            ActivityUtils.startActivity(
                bundle,
                PaymentEditeProductListActivity::class.java,
                0,
                0
            )
        }

        // Offer only the products that are not selected yet
        filterImageView.setOnClickListener {
            val addList = adapter.dataList
            var totalProductListsize=totalProductList.size
            var addListSize= addList?.size
            // Equal counts are taken to mean every product is already selected, so a toast is
            // shown instead. A null adapter list still leads to the add screen, offering the full
            // list.
            if(addListSize==null||addListSize!= totalProductListsize)
            {
                val list = ArrayList<InvoiceSelectProductModel>()
                list.clear()
                // Works on a copy so removals never change totalProductList. For example, total
                // [A, B, C] with [B] selected leaves [A, C] to send.
                list.addAll(totalProductList)
                if (totalProductListsize > 0) {
                    for (j in 0 until totalProductListsize) {
                        val   model=totalProductList[j]
                        val size = addListSize?:0
                        if (size > 0) {
                            for (i in 0 until size) {
                                val   addModel=if(addList==null)null else addList[i]
                                // Only the matching field differs between the two branches; remove
                                // drops the first element equal to model.
                                if(isPayment=="yes")
                                {
                                    if (model.productid == addModel?.productid) {
                                        list.remove(model)
                                    }

                                }else
                                {
                                    if (model.product_id == addModel?.product_id) {
                                        list.remove(model)
                                    }
                                }
                            }

                        }

                    }
                }
                val bundle = Bundle()
                bundle.putSerializable(Constants.PRODUCT_LIST_KEY, list)
                ActivityUtils.startActivity(
                    bundle,
                    PaymentAddProductListActivity::class.java,
                    0,
                    0
                )
            }else
            {
                ToastUtils.alert(this, "没有可添加的产品！")
            }

        }

        manager = LinearLayoutManager(this).apply {
            orientation = LinearLayoutManager.VERTICAL
        }
        dataListView.addItemDecoration(DividerItemDecoration(this,DividerItemDecoration.VERTICAL))
        dataListView.layoutManager = manager
        dataListView.adapter = adapter

        getData()
    }

    /**
     * Reads the extras. If the intent has none, nothing is loaded and both lists stay empty.
     */
    private fun getData() {
        val extras = intent.extras
        extras?.apply {
            val list =
                this.getSerializable(Constants.PRODUCT_LIST_KEY)
            val totalProductList =
                this.getSerializable(Constants.TOTAL_PRODUCT_LIST_KEY)
            this@PaymentSelectProductListActivity.totalProductList = (totalProductList as java.util.ArrayList<InvoiceSelectProductModel>?)!!
            val isEdit = this.getString(Constants.IS_EDITE_INVOICE_PAYMENT)
            isPayment = this.getString(Constants.IS_PAYMENT_KEY)
            this@PaymentSelectProductListActivity.cellList.clear()
            this@PaymentSelectProductListActivity.cellList =
                list as java.util.ArrayList<InvoiceSelectProductModel>
            adapter.dataList = (this@PaymentSelectProductListActivity.cellList )
            // In edit mode both the edit and add buttons are hidden, but the back button still
            // posts the list.
            if (isEdit == "yes") {
                rightButton.visibility = View.GONE
                filterImageView.visibility = View.GONE
            }
        }
    }

    /**
     * Runs on the main thread because it changes the adapter. The received list replaces the
     * current one entirely.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun InvoiceEditeOnBackProductSelectItem(bean:
                                            Event.InvoiceEditeOnBackProductSelectItem) {
        val list = bean.list

        adapter.dataList = list
    }

    /**
     * Appends the entries already shown after the received ones, so new products come first:
     * received [X] with current [A, B] gives [X, A, B]. If the event's list is null, nothing is
     * appended and the adapter gets null.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun InvoiceAddOnBackProductSelectItem(bean:
                                          Event.InvoiceAddOnBackProductSelectItem) {
        val list = bean.list
        val mainDataList =adapter.dataList
         val size = mainDataList?.size ?:0
            if (size > 0) {
                for (i in 0 until size) {
                    val mainModel = if(mainDataList==null)null else mainDataList[i]
                    list?.add(mainModel!!)
                }
            }

        adapter.dataList=list
    }
}
