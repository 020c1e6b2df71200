/*
 * Lists the products under one parent id, where "0" stands for the top level, and lets the user
 * add or delete entries. initView reads the intent, wires up the RecyclerView and adapter, and
 * creates ProductInfoViewModel. onResume then asks the view model to load the list, and the
 * results arrive through the ProductInfoView callbacks. Deleting starts from the adapter calling
 * onDeleteItem and ends with a reload through onDeleteComplete. Adding opens ProductAddActivity,
 * and the reload in onResume picks up the new entry when the user returns.
 */
package com.dalrerel.cloudcoach.person.activity

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.person.adapter.ProductAdapter
import com.dalrerel.cloudcoach.person.model.ProductItem
import com.dalrerel.cloudcoach.person.view.ProductInfoView
import com.dalrerel.cloudcoach.person.viewmodel.ProductInfoViewModel
import com.dalrerel.cloudcoach.utils.Constants
import kotlinx.android.synthetic.main.ch_activity_product_info.*

open class ProductInfoActivity: BaseActivity(), ProductInfoView {
    // "0" means the top level and also drives the TOP_PROJECT flag sent to the add screen.
    var productId = "0"
    var productName:String? = null
    var unitPrice:String? = ""
    var productInfoViewModel: ProductInfoViewModel? = null
    var productAdapter: ProductAdapter? = null
    var productList: RecyclerView? = null
    override fun getLayoutId(): Int {
        return R.layout.ch_activity_product_info
    }

    override fun initView(savedInstanceState: Bundle?) {
        // This title is a default; getDate runs next and replaces it with productName when a
        // specific product is shown.
        titleBar.text = "产品信息"
        getDate()
        backButton.visibility = View.VISIBLE
        backButton.setOnClickListener{finish()}
        menu.visibility = View.VISIBLE
        menu.setImageResource(R.mipmap.ch_client_add)
        menu.setOnClickListener {
            var bun = Bundle()
            // At the top level the add screen gets TOP_PROJECT "0" and hides the price row; below
            // it, it gets "1".
            if (productId == "0"){
                bun.putString(Constants.TOP_PROJECT, "0")
            }else{
                bun.putString(Constants.TOP_PROJECT, "1")
            }
            // A tag of "0" opens ProductAddActivity in add mode.
            bun.putString(Constants.PRODUCT_TAG, "0")
            bun.putString(Constants.PRODUCT_ID, productId)
            bun.putString(Constants.PRODUCT_NAME, productName)
            ActivityUtils.startActivity(bun, this, ProductAddActivity::class.java,0,0)
        }
        productList = findViewById(R.id.productList)
        productAdapter = getProAdapter()
        productList?.layoutManager = LinearLayoutManager(this)
        productList?.adapter = productAdapter
        // Registering the activity lets the adapter call onDeleteItem.
        productAdapter?.setView(this)
        productList?.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        productInfoViewModel = ProductInfoViewModel(this)
    }

    // Subclasses can override this to supply a different adapter. It creates the adapter once and
    // keeps reusing it; the elvis operator only exists to satisfy the non-null return type.
    open fun getProAdapter(): ProductAdapter {
        if (productAdapter == null) {
            productAdapter = ProductAdapter(this)
        }
        return productAdapter ?: ProductAdapter(this)
    }

    override fun onResume() {
        super.onResume()
        // The list is reloaded on every resume, so it also refreshes after the user returns from
        // the add screen.
        productInfoViewModel?.productsDate(productId)
    }

    private fun getDate(){
        intent.extras?.let {
            productId = it.getString(Constants.PRODUCT_ID, "0")
            productName = it.getString(Constants.PRODUCT_NAME)
            unitPrice = it.getString(Constants.PRODUCT_PRICE)
        }
        // Both branches hide productLevelName; only a nonzero id sets the title to the product
        // name.
        if(productId == "0"){
            productLevelName.visibility = View.GONE
            titleLine.visibility = View.GONE
        }else{
            productLevelName.visibility = View.GONE
            productLevelName.text = productName
            titleBar.text = productName
        }
    }

    override fun onDeleteItem(item: ProductItem?) {
        // The item's id is converted with toString before it is sent as the delete key.
        productInfoViewModel?.delProducts(item?.id.toString())
    }

    override fun onDeleteComplete() {
        // After a delete, the list for the same parent is fetched again instead of removing the
        // row locally.
        productInfoViewModel?.productsDate(productId)
    }

    override fun onLoadComplete(list: List<ProductItem>?) {
        // Only a non-null empty list shows the empty text; a null list takes the else branch and
        // is passed to the adapter.
        if(list?.isEmpty() == true){
            productList?.visibility = View.GONE
            emptyText.visibility = View.VISIBLE
        }else{
            productList?.visibility = View.VISIBLE
            emptyText.visibility = View.GONE
            productAdapter?.setDataList(list)
        }
    }

    override fun onLoadFail(msg: String?) {
        ToastUtils.alert(this, msg)
    }

    override fun onDeleteFail(msg: String?) {
        ToastUtils.alert(this, msg)
    }
}
