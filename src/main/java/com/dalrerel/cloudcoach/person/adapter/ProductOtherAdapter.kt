/*
 * Read-only form of ProductAdapter: it keeps the parent's row binding but hides editing and
 * deleting, and every row tap opens ProductInfoOtherActivity.
 */
package com.dalrerel.cloudcoach.person.adapter

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.person.activity.ProductInfoOtherActivity
import com.dalrerel.cloudcoach.person.model.ProductItem
import com.dalrerel.cloudcoach.person.viewholder.ProductViewHolder
import com.dalrerel.cloudcoach.utils.Constants

class ProductOtherAdapter(context: Context): ProductAdapter(context) {
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // The parent runs first because it shows delete when is_cate is "0"; hiding the controls
        // afterwards overrides that.
        super.onBindViewHolder(holder, position)
        val productHolder: ProductViewHolder = holder as ProductViewHolder
        productHolder.productEdit?.visibility =View.GONE
        productHolder.deleteProduct?.visibility = View.GONE

    }
    /**
     * Unlike the parent, there is no is_cate check and no price is passed; the context must still
     * be an Activity.
     */
    override fun onClickItem(productItem: ProductItem?) {
        val bundle = Bundle()
        bundle.putString(Constants.PRODUCT_ID, productItem?.id)
        bundle.putString(Constants.PRODUCT_NAME, productItem?.name)
        ActivityUtils.startActivity(bundle, context as Activity, ProductInfoOtherActivity::class.java, 0, 0)
    }
}
