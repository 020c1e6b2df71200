/*
 * Callbacks for deleting, which hands back a nullable ProductList list, and for adding. Each
 * operation has a failure counterpart that carries a message.
 */
package com.dalrerel.cloudcoach.person.view

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.person.model.ProductList

interface ProductAddView : BaseView {

    fun onDelComplete(productsDate: List<ProductList>?)

    fun onDelFail(msg: String?)

    fun onAddComplete()

    fun onAddFail(msg: String?)
}
