/*
 * Lets the user pick a product from the whole product tree and returns its id and name to the
 * caller. initView asks ProductSelectViewModel for all products. The result arrives through
 * onLoadComplete, is flattened depth-first into listData and is handed to ProductListNameAdapter.
 * A tap arrives through onSelectItem, which closes the activity with RESULT_OK and the extras
 * "parentid" and "name".
 */
package com.dalrerel.cloudcoach.person.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.person.adapter.ProductListNameAdapter
import com.dalrerel.cloudcoach.person.model.ProductList
import com.dalrerel.cloudcoach.person.view.ProductSelectView
import com.dalrerel.cloudcoach.person.viewmodel.ProductSelectViewModel
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView

class ProductSelectActivity : BaseActivity(), ProductSelectView {



    var productAddViewModel:ProductSelectViewModel?=null
    /**
     * Holds the flattened tree. fList appends to it and never clears it.
     */
    var listData= mutableListOf<ProductList>()
    private var productListNameAdapter: ProductListNameAdapter?=null

    override fun getLayoutId(): Int {
        return R.layout.ch_activity_product_select
    }

    override fun onLoadFail(t: String?) {
        ToastUtils.alert(this,t)
    }

    override fun initView(savedInstanceState: Bundle?) {

        findViewById<NormalTextView>(R.id.titleBar).text="新增产品"

        findViewById<ClickImageView>(R.id.backButton).visibility = View.VISIBLE
        findViewById<ClickImageView>(R.id.backButton).setOnClickListener { finish() }


        productAddViewModel= ProductSelectViewModel(this)
        // Starts the load. Results come back through onLoadComplete or onLoadFail, which this
        // activity implements as ProductSelectView.
        productAddViewModel?.allProductsDate()


        productListNameAdapter= ProductListNameAdapter(this)
        // Registers this activity so the adapter can report taps through onSelectItem.
        productListNameAdapter?.setView(this)
        val layoutManager= LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.productNameList)?.layoutManager=layoutManager
        findViewById<RecyclerView>(R.id.productNameList)?.adapter=productListNameAdapter
        findViewById<RecyclerView>(R.id.productNameList)?.addItemDecoration(DividerItemDecoration(this,DividerItemDecoration.VERTICAL))

    }


    override fun onLoadComplete(productList: List<ProductList>?) {

        val p=fList(productList)

     productListNameAdapter?.setDataList(p)

    }

    override fun onSelectItem(productItem: ProductList?) {

        // The chosen item's id goes back to the caller under the key parentid.
        setData(productItem?.id as String, productItem?.name as String)
    }


    /**
     * Flattens the tree depth-first: each item is added before its children. Recursive calls add
     * into the same listData, so the top-level call returns every node. For example, A with
     * children A1 and A2, followed by B, gives A, A1, A2, B. A null list adds nothing and returns
     * listData unchanged.
     */
    private fun fList(productList: List<ProductList>?): List<ProductList> {
        if(productList!=null) {

            for (p in 0..productList.size-1) {

                (listData).add(productList[p])

                if((productList as MutableList<ProductList>)[p].child!=null) {
                    fList(productList[p].child)
                }
            }
        }
        return listData
    }



    private fun setData(parentid: String, name: String) {
        val intent = Intent()
        //把返回数据存入Intent
        intent.putExtra("parentid", parentid)
        intent.putExtra("name", name)
        //设置返回数据
        setResult(Activity.RESULT_OK, intent)
        // Finishing right after setResult delivers the extras to the activity that started this
        // one for a result.
        finish()
    }
}
