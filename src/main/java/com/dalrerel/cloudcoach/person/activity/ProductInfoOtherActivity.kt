/*
 * Shows another user's product details by reusing the parent product screen. It hides that
 * screen's menu button and supplies a ProductOtherAdapter instead of the parent's adapter.
 */
package com.dalrerel.cloudcoach.person.activity

import android.os.Bundle
import android.view.View

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.person.adapter.ProductAdapter
import com.dalrerel.cloudcoach.person.adapter.ProductOtherAdapter
import com.dalrerel.cloudcoach.widget.ClickImageView

//查看他人产品
class ProductInfoOtherActivity :ProductInfoActivity() {
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)

        // The menu is hidden only after the parent's setup has run, so a viewer of someone else's
        // product gets no menu action.
        findViewById<ClickImageView>(R.id.menu).visibility= View.GONE

    }

    /**
     * Creates the adapter on the first call and keeps it in productAdapter, so later calls return
     * that same instance.
     */
    override fun getProAdapter(): ProductAdapter {
        if(productAdapter==null){
            productAdapter= ProductOtherAdapter(this)

        }
        if(productAdapter!=null){
            return productAdapter!!

        }else{
            return ProductOtherAdapter(this)

        }


    }


}
