/*
 * Callbacks that deliver a ProductList list or a failure text, and report a single selected
 * ProductList entry, which may be null.
 */
package com.dalrerel.cloudcoach.person.view

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.person.model.ProductList

interface ProductSelectView : BaseView {

    fun onLoadComplete(productList: List<ProductList>?)

    fun onLoadFail(t: String?)

    fun onSelectItem(productItem: ProductList?)
}
