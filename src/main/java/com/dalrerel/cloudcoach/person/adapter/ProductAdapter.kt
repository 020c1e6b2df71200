/*
 * Shows product rows and turns taps into screen changes or a delete request. Each bind picks
 * controls by is_cate: for "0" the delete control is shown and the right arrow hidden, and any
 * other value, null included, gets the reverse. A row tap goes through the open onClickItem. The
 * edit control opens ProductAddActivity with the item's fields in a Bundle. Delete asks for
 * confirmation and then hands the item to the host's onDeleteItem.
 */
package com.dalrerel.cloudcoach.person.adapter

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.person.activity.ProductAddActivity
import com.dalrerel.cloudcoach.person.activity.ProductInfoActivity
import com.dalrerel.cloudcoach.person.model.ProductItem
import com.dalrerel.cloudcoach.person.view.ProductInfoView
import com.dalrerel.cloudcoach.person.viewholder.ProductViewHolder
import com.dalrerel.cloudcoach.utils.Constants

/**
 * description: 编辑产品
 */
open class ProductAdapter(context: Context) : BaseAdapter<ProductItem>(context) {

    override fun getViewHolder(itemView: View): BaseViewHolder = ProductViewHolder(itemView)

    override fun getLayoutId(): Int = R.layout.ch_product_list_item

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val productHolder: ProductViewHolder = holder as ProductViewHolder
        val productItem: ProductItem? = dataList?.get(position)
        productHolder.productName?.text = productItem?.name
        // Only the exact string "0" matches, so a null item also falls to the else branch.
        if (productItem?.is_cate == "0") {
            productHolder.imageRightView?.visibility = View.GONE
            productHolder.deleteProduct?.visibility = View.VISIBLE
        } else {
            productHolder.imageRightView?.visibility = View.VISIBLE
            productHolder.deleteProduct?.visibility = View.GONE
        }
        // Listeners are reattached on every bind, so a recycled holder acts on the item now at
        // this position.
        productHolder.productLayout?.setOnClickListener { onClickItem(productItem) }

        productHolder.productEdit?.setOnClickListener {
            val bundle = Bundle()
            // PRODUCT_TAG and TOP_PROJECT are always "1" here, whatever the item holds; if the
            // item is null the other fields are put as null.
            bundle.putString(Constants.PRODUCT_TAG, "1")
            bundle.putString(Constants.TOP_PROJECT, "1")
            bundle.putString(Constants.PRODUCT_ID, productItem?.id)
            bundle.putString(Constants.PRODUCT_NAME, productItem?.name)
            bundle.putString(Constants.PARENT_ID, productItem?.parentid)
            bundle.putString(Constants.PRODUCT_IS_CATE, productItem?.is_cate)
            bundle.putString(Constants.PRODUCT_PRICE, productItem?.unit_price)
            // The adapter must be built with an Activity context, or this cast throws when edit is
            // tapped.
            ActivityUtils.startActivity(bundle, context as Activity, ProductAddActivity::class.java, 0, 0)
        }

        productHolder.deleteProduct?.setOnClickListener {
            // The host from getView() must implement ProductInfoView, or the cast throws when "是"
            // is pressed; "否" only closes the dialog.
            AlertDialog.Builder(context).setTitle("确认").setMessage("确定删除？").setPositiveButton("是") { dialog: DialogInterface?, which: Int ->
                (getView() as ProductInfoView).onDeleteItem(productItem)
            }.setNegativeButton("否", null).show()
        }
    }

    /**
     * For a null item or any is_cate other than "1", a tap does nothing; subclasses can replace
     * this whole rule.
     */
    open fun onClickItem(productItem: ProductItem?) {
        if (productItem?.is_cate == "1") {
            val bundle = Bundle()
            bundle.putString(Constants.PRODUCT_ID, productItem.id)
            bundle.putString(Constants.PRODUCT_NAME, productItem.name)
            bundle.putString(Constants.PRODUCT_PRICE, productItem.unit_price)
            ActivityUtils.startActivity(bundle, context as Activity, ProductInfoActivity::class.java, 0, 0)
        }
    }
}
