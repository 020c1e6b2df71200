/*
 * Callbacks that deliver a ProductItem list, an item passed to onDeleteItem, and the delete
 * outcome. Both loading and deleting have failure messages.
 */
package com.dalrerel.cloudcoach.person.view

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.person.model.ProductItem

interface ProductInfoView : BaseView {

    fun onLoadComplete(list: List<ProductItem>?)

    fun onLoadFail(msg: String?)

    fun onDeleteItem(item: ProductItem?)

    fun onDeleteComplete()

    fun onDeleteFail(msg: String?)
}
