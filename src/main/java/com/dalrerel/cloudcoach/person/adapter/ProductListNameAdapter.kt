/*
 * Shows ProductList entries as an indented name tree, where the prefix depends on level, and
 * passes a tapped entry to the host's onSelectItem.
 */
package com.dalrerel.cloudcoach.person.adapter

import android.content.Context
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.person.model.ProductList
import com.dalrerel.cloudcoach.person.view.ProductSelectView
import com.dalrerel.cloudcoach.person.viewholder.ProductListNameViewHolder

class ProductListNameAdapter(context: Context) : BaseAdapter<ProductList>(context) {

    override fun getViewHolder(itemView: View): BaseViewHolder  = ProductListNameViewHolder(itemView)

    override fun getLayoutId(): Int  = R.layout.ch_product_list_name_item

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val productHolder: ProductListNameViewHolder = holder as ProductListNameViewHolder
        val productList: ProductList? = dataList?.get(position)
        // Level is compared as text, so a null item or level becomes "null" and gets the deepest
        // prefix. For example, level 1 and name "A" give "    -〉A", and level 2 gives "
        // -〉〉A".
        if(productList?.level.toString() == "0") {
            productHolder.productName?.text = productList?.name
        } else if (productList?.level.toString() == "1") {
            productHolder.productName?.text = "    -〉${productList?.name}"
        } else {
            productHolder.productName?.text = "          -〉〉${productList?.name}"
        }
        // The host from getView() must implement ProductSelectView, or this cast throws on tap.
        productHolder.productLayout?.setOnClickListener {
            (getView() as ProductSelectView).onSelectItem(productList)
        }
    }
}
